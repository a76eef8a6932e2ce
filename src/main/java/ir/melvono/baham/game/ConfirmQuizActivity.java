/*
 * Lists the questions of one category that are awaiting confirmation. onCreate wires the back
 * button and recycler view, then calls getData. getData reads the CatTitle and CatID extras, shows
 * the progress dialog and requests the unconfirmed questions. A successful response is parsed into
 * QuestionForConfirm items and bound through ConfirmQuizAdapter. A parse failure shows a JSON
 * dialog whose buttons close the screen, while a network error only dismisses the dialog and shows
 * a toast, leaving the screen open. Fields are protected and getData is public, so a subclass can
 * override getData and reuse the views and dialog.
 */
package ir.melvono.baham.game;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.game.adapters.ConfirmQuizAdapter;
import ir.melvono.baham.game.models.QuestionForConfirm;
import ir.melvono.baham.game.tools.QuizProgressDialog;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

import java.util.List;

public class ConfirmQuizActivity extends AppCompatActivity {
    protected RecyclerView mRecyclerView;
    protected TextView txtTitle;
    protected RecyclerView.Adapter adapter;
    protected QuizProgressDialog pd;

    private void onBackClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_quiz);
        pd = QuizProgressDialog.DefinePD(this);
        findViewById(R.id.imgBack).setOnClickListener(view -> onBackClicked());
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // The layout manager is set before getData runs, so any adapter bound later, here or in a
        // subclass, already has one.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ConfirmQuizActivity.this));
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        getData();
    }

    public void getData() {
        // getExtras() must not be null: the launching intent has to carry the CatTitle and CatID
        // extras, or this line throws.
        txtTitle.setText(getIntent().getExtras().getString("CatTitle"));
        pd.show();
        MainNetwork.getUnConfirmedQuestions(this, result -> onQuestionsLoaded(result), e -> onVolleyFailure(e), getIntent().getExtras().getString("CatID"));
    }

    private void onQuestionsLoaded(String result) {
        // Dismissed before parsing so the dialog closes on both the success and the failure path.
        pd.dismiss();
        try {
            Gson gson = new GsonBuilder().create();
            List<QuestionForConfirm> questions = gson.fromJson(result, new TypeToken<List<QuestionForConfirm>>() {
            }.getType());
            adapter = new ConfirmQuizAdapter(this, questions);

            mRecyclerView.setAdapter(adapter);
        } catch (Exception e) {

            Public_Function.QuizShowJsonDialog(this, result, view -> onRetryClicked(view), view -> onCancelClicked(view));
        }
    }

    private void onRetryClicked(View view) {
        finish();
    }

    private void onCancelClicked(View view) {
        finish();
    }

    private void onVolleyFailure(VolleyError e) {
        pd.dismiss();
        mToast.ShowQuizHttpError(this);
    }

}
