/*
 * Shows one quiz game between the signed-in user and an opponent. It fetches the game's steps from
 * the server, shows both players' pictures, levels and scores, lists the steps, and sets the
 * bottom button's text and action from the game status. loadSteps starts every refresh. Its reply
 * handler stores the parsed data in zoneInfo and then runs bindPlayerViews, setupStepsList and
 * setupStartButton in that order. The last of these shows the content again and closes the
 * progress dialog. A local broadcast on NoticeMe also reloads the screen, and isUser1 decides
 * which server-side user fills the right side, since the left side is always the signed-in user.
 */
package ir.melvono.baham.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.enums.ToastType;
import ir.melvono.baham.game.adapters.GameStatusAdapter;
import ir.melvono.baham.game.enums.GameStatus;
import ir.melvono.baham.game.enums.OfflineManagerStatus;
import ir.melvono.baham.game.models.QuizCatRequiredData;
import ir.melvono.baham.game.models.QuizInfoPack;
import ir.melvono.baham.game.models.QuizZoneInfo;
import ir.melvono.baham.game.models.Steps;
import ir.melvono.baham.game.tools.QuizAlertDialog;
import ir.melvono.baham.game.tools.QuizProgressDialog;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.tools.ItemClickSupport;

public class QuizZoneActivity extends AppCompatActivity {
    /**
     * Action string of the local broadcast that makes an open zone screen reload; senders must use
     * exactly this value to reach the receiver registered in onCreate.
     */
    public static String NoticeMe = "RefreshQuizZoneActivity";
    View contentParent;
    QuizProgressDialog progressDialog;
    /**
     * if this value is true, then user1 is the signed-in user, else user2 data shown in left side
     */
    boolean isUser1;
    SwipeRefreshLayout swipeRefresh;
    private String gameId;
    private String myUserId;
    /**
     * Last parsed server reply, replaced on every reload and read by the binding code and by the
     * click handlers.
     */
    private QuizZoneInfo zoneInfo;
    /**
     * Circular rounding shared by both profile pictures, built once in onCreate.
     */
    RoundingParams roundingParams;
    /**
     * Reloads the steps on every broadcast it receives, then offers to review answers when the
     * extras say the questions were answered.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadSteps();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Only the AnsweredQuestions status opens the review dialog; any other status just
                // reloads.
                if (bundle.getSerializable("Status").equals(OfflineManagerStatus.AnsweredQuestions)) {
                    QuizAlertDialog dialog = new QuizAlertDialog(QuizZoneActivity.this);
                    dialog.setMessage(getString(R.string.DoYouWantCheckAnsweredQuestions));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), v -> openAnsweredQuestionsSurvey(dialog, bundle, v));
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), v -> dismissAnswerDialog(dialog, v));
                    dialog.show();
                }

            }
        }

        // Builds a Steps holding the user's answers in answer1 and the questions from the Data
        // extra, the same shape onStepClicked passes to SurveyActivity.
        private void openAnsweredQuestionsSurvey(QuizAlertDialog dialog, Bundle bundle, View view) {
            dialog.dismiss();
            QuizInfoPack data = (QuizInfoPack) bundle.getSerializable("Data");
            Steps steps = new Steps();
            steps.setAnswer1(data.getQuizAnswers());
            steps.setQuestion(data.getQuizCatRequiredData().getQuizData());
            startActivity(new Intent(QuizZoneActivity.this, SurveyActivity.class).putExtra("Data", steps));
        }

        private void dismissAnswerDialog(QuizAlertDialog dialog, View view) {
            dialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_zone);
        contentParent = findViewById(R.id.CParent);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        // The GameID extra is required here; every request and local status lookup on this screen
        // uses it.
        gameId = getIntent().getExtras().getString("GameID");
        // Records the shown game in shared state so other code can tell which game is open.
        QuizPublic_Data.OpenGameID = gameId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            findViewById(R.id.llBottom).setElevation(10);
        // Trimmed so the equals checks against user1 and the answer owners' ids match.
        myUserId = Public_Function.MyUserID(this).trim();
        progressDialog = QuizProgressDialog.DefinePD(this);
        // Set true here and back to false in onDestroy.
        QuizPublic_Data.isQuizZoneOpen = true;
        if (Public_Data.IsDeveloper) {
            ((TextView) findViewById(R.id.gameID)).setText(gameId);
        }
        // First load; later loads come from the swipe gesture and from the broadcast receiver.
        loadSteps();
        swipeRefresh.setColorSchemeResources(R.color.ActionBarColor, R.color.Blue, R.color.Material_Green, R.color.MaterialRed);
        swipeRefresh.setOnRefreshListener(this::loadSteps);
        // Stays registered for the activity's lifetime and is removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter(NoticeMe));
        roundingParams = RoundingParams.fromCornersRadius(0f);
        roundingParams.setRoundAsCircle(true);
    }

    /**
     * Shows the progress dialog, stops the swipe spinner at once and hides the content until
     * setupStartButton makes it visible again; request errors go to ignoreVolleyError, which does
     * nothing.
     */
    private void loadSteps() {
        progressDialog.show();
        swipeRefresh.setRefreshing(false);
        contentParent.setVisibility(View.INVISIBLE);
        MainNetwork.Quiz_Get_Steps(this, this::onZoneInfoLoaded, QuizZoneActivity::ignoreVolleyError, String.valueOf(gameId));
    }

    /**
     * A reply without user1 is shown as a server message, and either button closes the screen.
     * Parse errors close the progress dialog and show an error. The isFinishing check avoids
     * touching views after finish.
     */
    private void onZoneInfoLoaded(String response) {
        if (!isFinishing())
            try {
                Gson gson = new GsonBuilder().create();
                // The whole reply is parsed into one QuizZoneInfo, which the following steps treat
                // as the current state of the game.
                zoneInfo = gson.fromJson(response, new TypeToken<QuizZoneInfo>() {
                }.getType());
                if (zoneInfo.getUser1() == null) {
                    progressDialog.dismiss();
                    Public_Function.QuizShowJsonDialog(this, response,
                            this::onJsonDialogDismiss, this::onJsonDialogAccept);
                } else {
                    bindPlayerViews();
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                mToast.ShowQuizHttpError(this);
            }
    }

    private void onJsonDialogAccept(View v) {
        finish();
    }

    private void onJsonDialogDismiss(View v) {
        finish();
    }

    /**
     * Builds a new layout manager and adapter on each reload, giving the adapter myUserId, and
     * routes row clicks to onStepClicked; calling setupStartButton last completes the loading
     * chain.
     */
    private void setupStepsList() {
        RecyclerView rGameStatus = (RecyclerView) findViewById(R.id.RGameStatus);
        rGameStatus.setLayoutManager(new LinearLayoutManager(this));
        GameStatusAdapter statusAdapter = new GameStatusAdapter(zoneInfo.getSteps(), myUserId);
        rGameStatus.setAdapter(statusAdapter);
        ItemClickSupport.addTo(rGameStatus).setOnItemClickListener((recyclerView, position, v) -> onStepClicked(statusAdapter, recyclerView, position, v));
        setupStartButton();
    }

    /**
     * Copies whichever of the step's two answers belongs to the signed-in user into answer1 of a
     * fresh Steps, so SurveyActivity always finds that user's answers in answer1. For example, if
     * answer2's user id equals myUserId, answer2 is copied into answer1. A step with no answer
     * from this user opens nothing.
     */
    private void onStepClicked(GameStatusAdapter statusAdapter, RecyclerView recyclerView, int position, View v) {
        Steps item = statusAdapter.getItem(position);
        Steps steps = new Steps();
        if (item.getAnswer1() != null && item.getAnswer1().getUserID().equals(myUserId)) {
            steps.setAnswer1(item.getAnswer1());
        } else if (item.getAnswer2() != null && item.getAnswer2().getUserID().equals(myUserId)) {
            steps.setAnswer1(item.getAnswer2());
        }
        steps.setQuestion(item.getQuestion());
        if (steps.getAnswer1() != null) // if the selected game-step is a step that you are played in it
            startActivity(new Intent(this, SurveyActivity.class).putExtra("Data", steps));
    }

    private void bindPlayerViews() {
        // True when the server's user1, trimmed, equals the signed-in id; every left/right choice
        // below depends on it.
        isUser1 = zoneInfo.getUser1().trim().equals(myUserId);
        SimpleDraweeView left = (SimpleDraweeView) findViewById(R.id.ProfileLeft);

        // The left picture is the signed-in user's stored MyPic address with every "tn_" removed,
        // so ".../tn_abc.jpg" becomes ".../abc.jpg".
        left.getHierarchy().setRoundingParams(roundingParams);
        // If the image fails to load, the listener falls back to the default user_photo drawable;
        // the right picture does the same.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        left.setImageResource(R.drawable.user_photo);
                    }
                })
                .setUri(ShareData.getData(this, "MyPic", "").replace("tn_", ""))
                .build();
        left.setController(draweeController);

        SimpleDraweeView right = (SimpleDraweeView) findViewById(R.id.ProfileRight);

        right.getHierarchy().setRoundingParams(roundingParams);
        // The right picture is the opponent's: user2's picture when isUser1 is true, otherwise
        // user1's.
        DraweeController draweeControllerRight = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        right.setImageResource(R.drawable.user_photo);
                    }
                })
                .setUri(isUser1 ? zoneInfo.getUser2_picture() : zoneInfo.getUser1_picture())
                .build();
        right.setController(draweeControllerRight);

        ((TextView) findViewById(R.id.txtUserNameLeft)).setText(ShareData.getData(getBaseContext(), "uname", ""));
        // The left level belongs to the signed-in user, so when isUser1 is false user2_level is
        // shown on the left; values pass through convertEngNumToFa before display.
        String levelLeft = Public_Function.convertEngNumToFa(isUser1 ? zoneInfo.getUser1_level() : zoneInfo.getUser2_level());
        ((TextView) findViewById(R.id.txtLevelLeft)).setText(levelLeft);

        String levelRight = Public_Function.convertEngNumToFa(isUser1 ? zoneInfo.getUser2_level() : zoneInfo.getUser1_level());
        ((TextView) findViewById(R.id.txtLevelRight)).setText(levelRight);
        ((TextView) findViewById(R.id.txtUserNameRight)).setText(isUser1 ? zoneInfo.getUser2_username() : zoneInfo.getUser1_username());

        // Scores are swapped the same way: when isUser1 is true, score1 goes left and score2
        // right, otherwise the reverse.
        String scoreRight = isUser1 ? zoneInfo.getScore2() : zoneInfo.getScore1();
        ((TextView) findViewById(R.id.txtScoreRight)).setText(Public_Function.convertEngNumToFa(scoreRight));

        String scoreLeft = isUser1 ? zoneInfo.getScore1() : zoneInfo.getScore2();
        ((TextView) findViewById(R.id.txtScoreLeft)).setText(Public_Function.convertEngNumToFa(scoreLeft));

        // The steps list and the start button are set up only after the player views are filled.
        setupStepsList();
    }

    /**
     * Clears the old listener first so a reload never keeps a stale action. In waiting1 the user1
     * side sees the waiting text and the other side sees Game; waiting2 is the reverse. For
     * example, waiting2 with isUser1 true shows Game, and because the status is not creating the
     * click goes to onContinueGameClick. A status outside these four cases keeps the layout's
     * text.
     */
    private void setupStartButton() {
        Button startButton = (Button) findViewById(R.id.btnStart);
        startButton.setOnClickListener(null);
        switch (zoneInfo.getStatus()) {
            case waiting1:
                startButton.setText(isUser1 ? R.string.WitingForPlay : R.string.Game);
                break;
            case waiting2:
                startButton.setText(isUser1 ? R.string.Game : R.string.WitingForPlay);
                break;
            case finished:
                startButton.setText(R.string.Finished);
                break;
            case creating:
                startButton.setText(R.string.Game);
                break;
        }
        // The listener is chosen by comparing the shown text with the string resources, so the
        // Game, WitingForPlay and Finished texts must stay distinct for this choice to work.
        if (startButton.getText().toString().equals(getString(R.string.Game))) {
            if (zoneInfo.getStatus() == GameStatus.creating) {
                startButton.setOnClickListener(this::onStartGameClick);
            } else {
                startButton.setOnClickListener(this::onContinueGameClick);
            }
        } else if (startButton.getText().toString().equals(getString(R.string.WitingForPlay))) {
            startButton.setOnClickListener(this::showWaitingForPlayerToast);
        } else if (startButton.getText().toString().equals(getString(R.string.Finished))) {
            startButton.setOnClickListener(this::showGameFinishedToast);
        }
        // Ends the loading chain begun in loadSteps by revealing the content and closing the
        // progress dialog.
        contentParent.setVisibility(View.VISIBLE);
        progressDialog.dismiss();
    }

    /**
     * Reached only while the status is creating. If the local record for this game shows a chosen
     * category, seen questions or answered questions, QuestionsActivity resumes with the saved
     * category data. Otherwise category selection opens with CatIDs "0". S1 is always the
     * signed-in user's score and S2 the opponent's.
     */
    private void onStartGameClick(View v) {
        //start game
        OfflineManagement offlineManagement = new OfflineManagement(this);
        QuizInfoPack status = offlineManagement.getStatus(gameId);
        if (status != null &&
                (status.getOfflineManagerStatus() == OfflineManagerStatus.CatSelected ||
                        status.getOfflineManagerStatus() == OfflineManagerStatus.SeenQuestions ||
                        status.getOfflineManagerStatus() == OfflineManagerStatus.AnsweredQuestions))// opening questions page
            startActivity(new Intent(this, QuestionsActivity.class).putExtra("Data", status.getQuizCatRequiredData())
                    .putExtra("S1", isUser1 ? zoneInfo.getScore1() : zoneInfo.getScore2())
                    .putExtra("S2", isUser1 ? zoneInfo.getScore2() : zoneInfo.getScore1()));
        else // opening category selection page
            startActivity(new Intent(this,
                    SelectQuizCategory.class).putExtra("GameID", gameId)
                    .putExtra("CatIDs", "0")
                    .putExtra("S1", isUser1 ? zoneInfo.getScore1() : zoneInfo.getScore2())
                    .putExtra("S2", isUser1 ? zoneInfo.getScore2() : zoneInfo.getScore1()));
    }

    /**
     * Assumes the steps list is not empty and that the last step has an answer2 with an answers
     * list, since both are read without checks.
     */
    private void onContinueGameClick(View v) {
        //continue playing game
        OfflineManagement offlineManagement = new OfflineManagement(this);
        QuizInfoPack status = offlineManagement.getStatus(gameId);

        //check if final step should be played
        int finalAnswerCount = zoneInfo.getSteps().get(zoneInfo.getSteps().size() - 1).getAnswer2().getAnswers().size();
        if (finalAnswerCount > 1) {

            if (status != null &&
                    (status.getOfflineManagerStatus() == OfflineManagerStatus.CatSelected ||
                            status.getOfflineManagerStatus() == OfflineManagerStatus.SeenQuestions ||
                            status.getOfflineManagerStatus() == OfflineManagerStatus.AnsweredQuestions))// opening questions page
                startActivity(new Intent(this, QuestionsActivity.class)
                        .putExtra("Data", status.getQuizCatRequiredData())
                        .putExtra("S1", isUser1 ? zoneInfo.getScore1() : zoneInfo.getScore2())
                        .putExtra("S2", isUser1 ? zoneInfo.getScore2() : zoneInfo.getScore1()));
            else {
                // Each pass puts a comma before the next id, so category ids 4 and 7 give ",4,7",
                // and substring(1) drops the leading comma to give "4,7". The list is non-empty
                // here because the last step was already read above.
                String catIDs = "";
                for (Steps step : zoneInfo.getSteps()) {
                    catIDs = String.format("%s,%s", catIDs, String.valueOf(step.getCategory().getCatid()));
                }
                catIDs = catIDs.substring(1);
                startActivity(new Intent(this,
                        SelectQuizCategory.class).putExtra("GameID", gameId)
                        .putExtra("CatIDs", catIDs)
                        .putExtra("S1", isUser1 ? zoneInfo.getScore1() : zoneInfo.getScore2())
                        .putExtra("S2", isUser1 ? zoneInfo.getScore2() : zoneInfo.getScore1()));
            }
        } else {// final step
            // Builds the question-page input from the last step: its questions, its step id, its
            // category as JSON and the game id, the same type that the saved offline status
            // supplies.
            QuizCatRequiredData catRequiredData = new QuizCatRequiredData();
            Steps finalStep = zoneInfo.getSteps().get(zoneInfo.getSteps().size() - 1);
            catRequiredData.setQuizData(finalStep.getQuestion());
            catRequiredData.setStepID(finalStep.getStep_id());
            catRequiredData.setCatInfo(new Gson().toJson(finalStep.getCategory()));
            catRequiredData.setGameID(gameId);
            startActivity(new Intent(this, QuestionsActivity.class).putExtra("Data", catRequiredData).putExtra("S1", isUser1 ? zoneInfo.getScore1() : zoneInfo.getScore2()).putExtra("S2", isUser1 ? zoneInfo.getScore2() : zoneInfo.getScore1()));
        }


    }

    private void showWaitingForPlayerToast(View v) {
        mToast.ShowQuizToast(this, ToastType.Info, getString(R.string.WaitFroPlayerText));
    }

    private void showGameFinishedToast(View v) {
        mToast.ShowQuizToast(this, ToastType.Info, getString(R.string.GameIsFinished));
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration and the open-screen flag set in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        QuizPublic_Data.isQuizZoneOpen = false;
        super.onDestroy();
    }

    /**
     * Dispatches clicks by view id for the two profile pictures, back, help and the white flag.
     * Both the right profile and the white flag read zoneInfo.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ProfileLeft:
                //signed-in user's profile
                String user = ShareData.getData(getBaseContext(), "uname", "");
                Intent intent1 = new Intent(getBaseContext(), ProfileActivity.class);
                // Uses the stored MyID, defaulting to "0", as the signed-in user's id.
                intent1.putExtra("userid", ShareData.getData(getBaseContext(), "MyID", "0"));
                intent1.putExtra("User_Name", user);
                startActivity(intent1);
                break;
            case R.id.ProfileRight:
                //opponent's profile
                String userId = isUser1 ? zoneInfo.getUser2() : zoneInfo.getUser1();
                // An opponent id of "0" opens no profile.
                if (!userId.equals("0")) {
                    Intent intent2 = new Intent(getBaseContext(), ProfileActivity.class);
                    intent2.putExtra("userid", userId);
                    intent2.putExtra("User_Name", isUser1 ? zoneInfo.getUser2_username() : zoneInfo.getUser1_username());
                    startActivity(intent2);
                }
                break;
            case R.id.imgBack:
                // Go to previous activity
                finish();
                break;
            case R.id.imgQuestion:
                QuizPublic_Data.showHelp(getSupportFragmentManager(), QuizZoneActivity.class.getName());
                break;

            case R.id.imgWhiteFlag:
                // The white flag is refused when the game is finished or user2 is "0"; otherwise a
                // confirmation dialog decides.
                if (zoneInfo.getStatus() == GameStatus.finished || zoneInfo.getUser2().equals("0")) {
                    mToast.ShowQuizToast(this, ToastType.Alert, getString(R.string.CannotUseWhiteFlag));
                } else {
                    QuizAlertDialog dialog = new QuizAlertDialog(this);
                    dialog.setTitle(getString(R.string.WhiteFlag));
                    dialog.setMessage(getString(R.string.WhiteFlagAlertText));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), view1 -> sendWhiteFlag(dialog, view1));
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), view1 -> dismissAlertDialog(dialog, view1));
                    dialog.show();
                }

                break;

        }
    }

    /**
     * Closes the confirmation, shows progress and sends the white-flag request. A reply shows the
     * server's JSON dialog, and dismissing it closes this screen; a network error shows the HTTP
     * error toast instead.
     */
    private void sendWhiteFlag(QuizAlertDialog dialog, View view) {
        dialog.dismiss();
        progressDialog.show();
        MainNetwork.White_Flag(this, this::onWhiteFlagResponse, this::onWhiteFlagError, gameId);
    }

    private void onWhiteFlagResponse(String response) {
        try {
            progressDialog.dismiss();
            Public_Function.QuizShowJsonDialog(this, response, this::onWhiteFlagJsonDismiss, null);
        } catch (Exception e) {
        }
    }

    private void onWhiteFlagJsonDismiss(View v) {
        finish();
    }

    private void onWhiteFlagError(VolleyError error) {
        progressDialog.dismiss();
        mToast.ShowQuizHttpError(QuizZoneActivity.this);
    }


    private static void dismissAlertDialog(QuizAlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Used as the error listener of loadSteps.
     */
    private static void ignoreVolleyError(VolleyError error) {

    }


}
