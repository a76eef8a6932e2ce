/*
 * Shows three quiz categories for a game and, once one is picked, fetches its questions and opens
 * QuestionsActivity. The shown categories are saved in OfflineManagement as CategoryIsShown, so
 * reopening this screen for the same game reuses them without a server call. CatIDs collects the
 * ids of every category shown and is sent with each request, along with tryCount, which the "more"
 * button raises to ask for a new set. Picking a category stores CatSelected with the question data
 * before the next screen opens, and back presses are ignored.
 */
package ir.melvono.baham.game;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.enums.ToastType;
import ir.melvono.baham.game.enums.OfflineManagerStatus;
import ir.melvono.baham.game.models.QuizCat;
import ir.melvono.baham.game.models.QuizCatModel;
import ir.melvono.baham.game.models.QuizCatRequiredData;
import ir.melvono.baham.game.models.QuizInfoPack;
import ir.melvono.baham.game.tools.QuizProgressDialog;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

public class SelectQuizCategory extends AppCompatActivity {
    QuizProgressDialog progressDialog;
    String gameId;
    OfflineManagement offlineManager;
    private TextView priceText;
    private View moreButton;

    private int tryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_quiz_category);
        gameId = getIntent().getExtras().getString("GameID");
        progressDialog = QuizProgressDialog.DefinePD(this);

        priceText = (TextView) findViewById(R.id.txtCatCoin);
        moreButton = findViewById(R.id.btn_more_cat);
        // When the CatIDs extra is missing, the field becomes null, and showCategories then starts
        // the list with the first category id.
        CatIDs = "";
        if (getIntent().getExtras() != null) {
            CatIDs = getIntent().getExtras().getString("CatIDs");
        }

        offlineManager = new OfflineManagement(this);


        QuizInfoPack InfoPack = offlineManager.getStatus(gameId);
        // The server is asked when nothing is saved for this game or the saved state is past the
        // category stage.
        if (InfoPack == null || InfoPack.getOfflineManagerStatus() != OfflineManagerStatus.CategoryIsShown) {
            requestCategories();
        } else {
            showCategories(offlineManager.getStatus(gameId).getSeenCats());
        }
    }

    private void requestCategories() {
        progressDialog.show();
        MainNetwork.Quiz_Get_Random_Category(this, this::onCategoriesResponse, this::onCategoriesError, gameId, CatIDs, tryCount);
    }

    private void onCategoriesResponse(String response) {
        try {
            Type type = new TypeToken<QuizCatModel>() {
            }.getType();
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            QuizCatModel catModel = gson.fromJson(response, type);
            // Saved before display, so coming back to this game shows the same three categories.
            offlineManager.setStatus(gameId, new QuizInfoPack(OfflineManagerStatus.CategoryIsShown, catModel.getCategories()));
            showCategories(catModel.getCategories());
            // A price of "0" means no further change is offered; otherwise the button asks for a
            // new set at the shown price.
            if (catModel.getPrice().equals("0")) {
                disableMoreCategories();
            } else {
                moreButton.setOnClickListener(this::onMoreClick);
                priceText.setText(Public_Function.convertEngNumToFa(catModel.getPrice()));
            }
        } catch (Exception e) {
            // On the first fetch, a parse failure shows a dialog whose buttons close the screen.
            // On a "more" fetch, tryCount is rolled back (for example 1 to 0) and a plain dialog
            // leaves the current categories in place.
            if (tryCount == 0)
                Public_Function.QuizShowJsonDialog(this, response, this::onErrorCancelClick, this::onBackButtonClick);
            else {
                if (tryCount > 0)
                    tryCount--;
                Public_Function.QuizShowJsonDialog(this, response, null, null);
            }
            progressDialog.dismiss();
        }

    }

    private void onMoreClick(View view) {
        tryCount++;
        requestCategories();
    }

    private void onBackButtonClick(View view) {
        finish();
    }

    private void onErrorCancelClick(View view) {
        finish();
    }

    private void onCategoriesError(VolleyError error) {
        progressDialog.dismiss();
        mToast.ShowQuizToast(this, ToastType.Alert, getResources().getString(R.string.http_error));
        finish();
    }

    private void disableMoreCategories() {
        priceText.setText("\u06f0");
        priceText.setTextColor(Color.LTGRAY);
        ((TextView) findViewById(R.id.txtChangeCatText)).setTextColor(Color.LTGRAY);
        moreButton.setBackgroundResource(R.drawable.q_btn_more_cat_disabled);
        moreButton.setOnClickListener(this::onNoChangeClick);
    }

    private void onNoChangeClick(View view) {
        mToast.ShowQuizToast(this, ToastType.Alert, getString(R.string.NoChangeCatEmkan));
    }

    String CatIDs;
    private void showCategories(final List<QuizCat> cats) {
        // Exactly three buttons are filled, so cats must hold at least three entries.
        final Button[] buttons = new Button[3];
        buttons[0] = (Button) findViewById(R.id.Option1);
        buttons[1] = (Button) findViewById(R.id.Option2);
        buttons[2] = (Button) findViewById(R.id.Option3);
        for (int i = 0; i < buttons.length; i++) {
            final int I = i;
            final Button btn = buttons[i];
            // Ids are appended comma-separated with Locale.US digits; with CatIDs "4,7" and a
            // category id 9 the result is "4,7,9".
            CatIDs = CatIDs == null ? String.valueOf(cats.get(i).getCatid()) : String.format(Locale.US, "%s,%d", CatIDs, cats.get(i).getCatid());
            // The tag holds the category id, which separates the chosen button from the others and
            // is sent as the category when questions are requested.
            btn.setTag(cats.get(i).getCatid());
            btn.setText(cats.get(i).getTitle());
            btn.setOnClickListener(view -> onOptionClick(buttons, cats, I, view));
        }
        progressDialog.dismiss();
    }

    private void onOptionClick(Button[] buttons, List<QuizCat> cats, int i, View view) {
        // All buttons are disabled so that no second pick can start while the animations run.
        for (Button b : buttons)
            b.setEnabled(false);
        YoYo.with(Techniques.Flash)
                .duration(1000)
                .repeat(0)
                .onEnd(animator -> onOptionAnimationEnd(cats, i, view, animator))
                .playOn(view);
        for (final Button btn : buttons)
            if (!btn.getTag().equals(view.getTag()))
                YoYo.with(Techniques.TakingOff)
                        .duration(1500)
                        .repeat(0)
                        .onEnd(animator -> hideButton(btn, animator))
                        .playOn(btn);
    }

    private static void hideButton(Button btn, Animator animator) {
        btn.setVisibility(View.INVISIBLE);
    }

    /**
     * The questions request starts only after the chosen button's flash animation ends.
     */
    private void onOptionAnimationEnd(List<QuizCat> cats, int i, View view, Animator animator) {
        progressDialog.show();
        MainNetwork.Quiz_Get_Questions(this,
                response -> onQuestionsResponse(cats, i, response),
                this::onQuestionsError,
                gameId, String.valueOf(view.getTag()));
    }

    private void onQuestionsResponse(List<QuizCat> cats, int i, String response) {
        progressDialog.dismiss();
        try {
            QuizCatRequiredData data = new QuizCatRequiredData();
            data.setQuizData(response);
            data.setStepID("");
            data.setCatInfo(new Gson().toJson(cats.get(i)));
            data.setGameID(gameId);
            // Stores CatSelected with the incoming S1 and S2 and the question data for this game,
            // and the same S1 and S2 are forwarded to QuestionsActivity.
            offlineManager.setStatus(gameId, new QuizInfoPack(OfflineManagerStatus.CatSelected, getIntent().getExtras().getString("S1"), getIntent().getExtras().getString("S2"), data));
            startActivity(new Intent(this, QuestionsActivity.class).putExtra("Data", data).putExtra("S1", getIntent().getExtras().getString("S1")).putExtra("S2", getIntent().getExtras().getString("S2")));
            finish();
        } catch (Exception e) {
            finish();
        }
    }

    private void onQuestionsError(VolleyError error) {
        progressDialog.dismiss();
        mToast.ShowQuizHttpError(this);
        finish();
    }

    /**
     * The empty body blocks back navigation while a category is being chosen.
     */
    @Override
    public void onBackPressed() {

    }
}
