/*
 * Runs a timed multiple-choice quiz round, with one pager page per question, a single shared
 * countdown and the answers gathered into one list that is finally sent to the server. The
 * activity and every page fragment share static state: quizInfo holds the question data, answers,
 * correct count and coins spent, and offlineManager saves quizInfo under the game ID so an
 * interrupted round is resumed and submitted. onCreate must run before any page view is built,
 * because the fragments read quizInfo, offlineManager, progressDialog and pager. Page 0 starts the
 * timer, and each tap or timeout records an answer and then moves to the next page or submits. The
 * server reply either shows a dialog or clears the saved status and hands the result to
 * QuizZoneActivity.
 */
package ir.melvono.baham.game;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.ServerJson;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.enums.HelpType;
import ir.melvono.baham.enums.ToastType;
import ir.melvono.baham.game.enums.OfflineManagerStatus;
import ir.melvono.baham.game.models.Answers;
import ir.melvono.baham.game.models.Option;
import ir.melvono.baham.game.models.Question;
import ir.melvono.baham.game.models.QuizAnswer;
import ir.melvono.baham.game.models.QuizCat;
import ir.melvono.baham.game.models.QuizCatRequiredData;
import ir.melvono.baham.game.models.QuizInfoPack;
import ir.melvono.baham.game.models.QuizObject;
import ir.melvono.baham.game.tools.QuizProgressDialog;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.tools.ShuffleList;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QuestionsActivity extends AppCompatActivity {

    /**
     * Counts down from questionTime in the same units as the CountDownTimer, which is
     * milliseconds; startTimer writes the remaining time into it on every tick.
     */
    private RoundCornerProgressBar progressBar;
    private static ViewPager pager;
    /**
     * The single countdown for the current question. startTimer replaces it, and it is cancelled
     * when an option is chosen or any page fragment is destroyed.
     */
    private static CountDownTimer timer;
    private static QuizProgressDialog progressDialog;
    /**
     * Set by the x2 help. While it is true, a wrong tap only turns red and neither stops the timer
     * nor records an answer, so the player can tap again.
     */
    private static boolean answerLocked;
    private static QuizInfoPack quizInfo;
    private static OfflineManagement offlineManager;
    /**
     * True when onCreate loaded a saved round; the first page view built clears it and submits at
     * once.
     */
    private static boolean restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);

        // Starts as a fresh pack, but a saved pack for the same game may replace it below,
        // including the scores read from the extras.
        quizInfo = new QuizInfoPack();
        // The "Data" extra must be present; the game ID and questions all come from it.
        quizInfo.setQuizCatRequiredData((QuizCatRequiredData) getIntent().getExtras().getSerializable("Data"));
        progressBar = (RoundCornerProgressBar) findViewById(R.id.Progress);
        progressBar.setMax(QuizPublic_Data.questionTime);
        // The bar starts full.
        progressBar.setProgress(QuizPublic_Data.questionTime);

        progressDialog = QuizProgressDialog.DefinePD(QuestionsActivity.this);

        quizInfo.setQuizAnswers(new Answers());
        quizInfo.getQuizAnswers().setUserID(Public_Function.MyUserID(QuestionsActivity.this));
        Bundle extras = getIntent().getExtras();
        quizInfo.setScore1(extras.getString("S1"));
        quizInfo.setScore2(extras.getString("S2"));

        offlineManager = new OfflineManagement(QuestionsActivity.this);
        // A saved status of SeenQuestions or AnsweredQuestions means this round's questions were
        // already shown, so the saved pack is used instead of starting again.
        QuizInfoPack quizInfoPack = offlineManager.getStatus(quizInfo.getQuizCatRequiredData().getGameID());
        if (quizInfoPack != null && (quizInfoPack.getOfflineManagerStatus() == OfflineManagerStatus.SeenQuestions || quizInfoPack.getOfflineManagerStatus() == OfflineManagerStatus.AnsweredQuestions)) {
            quizInfo = quizInfoPack;
            restored = true;
        } else {
            // Saving before any page is shown means that leaving the app now still leads to a
            // resume-and-submit on the next launch.
            quizInfo.setOfflineManagerStatus(OfflineManagerStatus.SeenQuestions);
            offlineManager.saveStatus(quizInfo.getQuizCatRequiredData().getGameID(), quizInfo);
        }

        // Create the adapter that will return a fragment for each of the
        // questions of the activity.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        pager = (ViewPager) findViewById(R.id.container);
        pager.setAdapter(mSectionsPagerAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_questions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back does nothing, so the round ends only through submission or a network error.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Clears the static references to this activity's pager and dialog so they are not held
        // after it is gone.
        pager = null;
        progressDialog = null;
        super.onDestroy();
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // One page per question; the count comes from QuizPublic_Data, not from the size of
            // the quiz data.
            return QuizPublic_Data.questionCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles exist only for the first three positions; any other position gets null.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            return null;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Per page, so each question allows at most one help of any kind.
         */
        boolean helpUsed = false;

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // The position is kept in the arguments so it is still there if the fragment is
            // re-created.
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public void onDestroy() {
            // Because the timer is static, destroying any page fragment stops whichever countdown
            // is running.
            try {
                if (timer != null)
                    timer.cancel();
                timer = null;
            } catch (Exception e) {
            }
            super.onDestroy();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            final int sectionNumber = getArguments().getInt("section_number");
            // Only the first page starts the timer here; later pages get theirs from
            // advanceQuestion or the timer's onFinish before the pager moves.
            if (sectionNumber == 0)
                startTimer(QuizPublic_Data.questionTime);

            if (restored) {
                restored = false;
                // Pads the resumed answers with -1 (unanswered) up to three, each for the question
                // at the current list size. For example, one saved answer gets padding for
                // questions 1 and 2, and the full list is then submitted.
                for (int i = quizInfo.getQuizAnswers().getAnswers().size(); i < 3; i++)
                    quizInfo.getQuizAnswers().getAnswers().add(new QuizAnswer(quizInfo.getQuizCatRequiredData().getQuizData().get(quizInfo.getQuizAnswers().getAnswers().size()).getQid(), -1));
                submitAnswers();
            }
            final View rootView = inflater.inflate(R.layout.fragment_question, container, false);
            bindHelpPrices(rootView);
            TextView question = (TextView) rootView.findViewById(R.id.textQuestion);
            TextView designer = (TextView) rootView.findViewById(R.id.textDesigner);

            ((TextView) rootView.findViewById(R.id.txtMyScore)).setText(Public_Function.convertEngNumToFa(quizInfo.getScore1()));
            ((TextView) rootView.findViewById(R.id.txtCompetitorScore)).setText(Public_Function.convertEngNumToFa(quizInfo.getScore2()));

            // The category comes as a JSON string and is parsed only for its title.
            QuizCat quizCat = new GsonBuilder().create().fromJson((quizInfo.getQuizCatRequiredData().getCatInfo()), new TypeToken<QuizCat>() {
            }.getType());
            TextView Cat = rootView.findViewById(R.id.txtCat);
            Cat.setText(quizCat.getTitle());

            final View option1 = rootView.findViewById(R.id.Option1);
            final View option2 = rootView.findViewById(R.id.Option2);
            final View option3 = rootView.findViewById(R.id.Option3);
            final View option4 = rootView.findViewById(R.id.Option4);
            final Question quiz = quizInfo.getQuizCatRequiredData().getQuizData().get(sectionNumber).getJsonquiz();
            question.setText(quiz.getQuestion());
            designer.setText(quiz.getDesigner());
            // The four option views get a shuffled order of this question's options.
            fillOptions(quiz.getOptions(), option1, option2, option3, option4);
            // All four options share one handler that is given the tapped view.
            setClickListeners(view -> handleAnswer(quiz, option1, option2, option3, option4, sectionNumber, rootView, view), option1, option2, option3, option4);
            bindHelpClicks(rootView, quiz, option1, option2, option3, option4);
            return rootView;
        }

        /**
         * Colours the tapped option, records it unless the x2 lock holds, and schedules the move
         * to the next question.
         */
        void handleAnswer(Question quiz, View option1, View option2, View option3, View option4, int sectionNumber, View rootView, View view) {
            // The tag holds the option's id set by fillOptions, so answers are compared by id and
            // not by position.
            int selectedAnswerId = Integer.valueOf(String.valueOf(view.getTag()));
            if (selectedAnswerId == quiz.getAnswer()) {
                if (timer != null) {
                    timer.cancel();
                    // The correct count goes up only while a timer exists.
                    quizInfo.setAnsCounter(quizInfo.getAnsCounter() + 1);
                    answerLocked = false;
                    ((ImageView) view.findViewById(R.id.img)).setImageResource(R.drawable.q_btn_opt_green);
                }
            } else {
                ((ImageView) view.findViewById(R.id.img)).setImageResource(R.drawable.q_btn_opt_red);
                if (!answerLocked && timer != null) {
                    // After a wrong tap without the lock, the correct option is shown and the
                    // countdown stops.
                    highlightCorrect(quiz.getAnswer(), option1, option2, option3, option4);
                    timer.cancel();
                }
            }
            if (!answerLocked) {
                // Removing the listeners stops a second answer for this question.
                setClickListeners(null, option1, option2, option3, option4);
                quizInfo.getQuizAnswers().getAnswers().add(new QuizAnswer(quizInfo.getQuizCatRequiredData().getQuizData().get(sectionNumber).getQid(), selectedAnswerId));
                // refreshOptionIcons also saves quizInfo, so each recorded answer is saved at
                // once.
                refreshOptionIcons(rootView);
                PlaceholderFragment placeholderFragment = PlaceholderFragment.this;
                // The one-second delay keeps the red and green colours on screen before the page
                // changes.
                new Handler().postDelayed(() -> placeholderFragment.advanceQuestion(sectionNumber), 1000);
            }
            // The lock is cleared after every tap, so x2 covers only one wrong tap.
            answerLocked = false;
        }

        private void advanceQuestion(int sectionNumber) {
            // The last page submits; any other page restarts the full timer and moves on by one.
            if (sectionNumber == QuizPublic_Data.questionCount - 1)
                submitAnswers();
            else {
                startTimer(QuizPublic_Data.questionTime);
                pager.setCurrentItem(sectionNumber + 1);
            }
        }

        private void bindHelpPrices(View rootView) {
            ((TextView) rootView.findViewById(R.id.hx2Price)).setText(QuizPublic_Data.getHelpPriceText(getActivity(), HelpType.X2));
            ((TextView) rootView.findViewById(R.id.hAddTimePrice)).setText(QuizPublic_Data.getHelpPriceText(getActivity(), HelpType.AddTime));
            ((TextView) rootView.findViewById(R.id.hBombPrice)).setText(QuizPublic_Data.getHelpPriceText(getActivity(), HelpType.Bomb));
        }

        private void bindHelpClicks(View rootView, Question quiz, View... options) {
            rootView.findViewById(R.id.hx2).setOnClickListener(x2View -> useX2Help(rootView, x2View));
            rootView.findViewById(R.id.hBomb).setOnClickListener(bombView -> useBomb(rootView, options, quiz, bombView));
            rootView.findViewById(R.id.hAddTime).setOnClickListener(addTimeView -> useAddTime(rootView, addTimeView));
        }

        /**
         * Checks the stored coins against the cost, takes the cost off locally and adds it to
         * quizInfo's coin total, which is sent with the answers. For example, 100 coins and a cost
         * of 20 leave 80, and quizInfo coins rise by 20.
         */
        private void useX2Help(View rootView, View x2View) {
            int coin = Public_Function.GetCoins(getActivity());
            if (coin >= QuizPublic_Data.getHelpCost(getActivity(), HelpType.X2)) {
                if (!helpUsed) {
                    helpUsed = true;
                    markHelpsUsed(rootView);
                    Public_Function.SetCoin(getActivity(), coin - QuizPublic_Data.getHelpCost(getActivity(), HelpType.X2));
                    quizInfo.setCoins(quizInfo.getCoins() + QuizPublic_Data.getHelpCost(getActivity(), HelpType.X2));
                    answerLocked = true;
                } else {
                    mToast.ShowQuizToast(getActivity(), ToastType.Alert, getActivity().getString(R.string.OneHelpOneQuestion));
                }
            } else
                mToast.ShowQuizToast(getActivity(), ToastType.Alert, getActivity().getString(R.string.NoMoney));
        }

        /**
         * Removes two wrong options. It picks options at random, skips the correct one and any
         * whose tag is already -1, marks each choice -1, and animates it away before hiding it.
         * With four options and one correct answer there are three candidates, so the loop always
         * finds two.
         */
        private void useBomb(View rootView, View[] options, Question quiz, View bombView) {
            int coin = Public_Function.GetCoins(getActivity());
            if (coin >= QuizPublic_Data.getHelpCost(getActivity(), HelpType.Bomb)) {
                if (!helpUsed) {
                    helpUsed = true;
                    markHelpsUsed(rootView);
                    Public_Function.SetCoin(getActivity(), coin - QuizPublic_Data.getHelpCost(getActivity(), HelpType.Bomb));
                    quizInfo.setCoins(quizInfo.getCoins() + QuizPublic_Data.getHelpCost(getActivity(), HelpType.Bomb));
                    int counter = 0;
                    do {
                        int rand = new Random().nextInt(options.length);
                        if (quiz.getAnswer() != (Integer) (options[rand].getTag()) && (Integer) (options[rand].getTag()) != -1) {
                            options[rand].setTag(-1);
                            YoYo.with(Techniques.TakingOff)
                                    .duration(1500)
                                    .repeat(0)
                                    .onEnd(v -> hideView(options, rand, v))
                                    .playOn(options[rand]);
                            counter++;
                        }
                    } while (counter != 2);
                } else {
                    mToast.ShowQuizToast(getActivity(), ToastType.Alert, getActivity().getString(R.string.OneHelpOneQuestion));
                }
            } else
                mToast.ShowQuizToast(getActivity(), ToastType.Alert, getActivity().getString(R.string.NoMoney));
        }

        /**
         * Runs when the take-off animation ends; INVISIBLE keeps the option's space in the layout.
         */
        private static void hideView(View[] options, int rand, Animator v) {
            options[rand].setVisibility(View.INVISIBLE);
        }

        /**
         * Needs a running timer. The bar's current value is taken as the remaining time and the
         * countdown restarts with timeBonus added; for example, 4000 remaining and a bonus of 5000
         * restart it at 9000.
         */
        private void useAddTime(View rootView, View addTimeView) {
            int coin = Public_Function.GetCoins(getActivity());
            if (coin >= QuizPublic_Data.getHelpCost(getActivity(), HelpType.AddTime)) {
                // With no timer, the one-help message is shown even if no help was used.
                if (!helpUsed && timer != null) {
                    helpUsed = true;
                    markHelpsUsed(rootView);
                    Public_Function.SetCoin(getActivity(), coin - QuizPublic_Data.getHelpCost(getActivity(), HelpType.AddTime));
                    quizInfo.setCoins(quizInfo.getCoins() + QuizPublic_Data.getHelpCost(getActivity(), HelpType.AddTime));
                    float current = ((QuestionsActivity) getActivity()).progressBar.getProgress();
                    timer.cancel();
                    startTimer((long) current + QuizPublic_Data.timeBonus);
                } else {
                    mToast.ShowQuizToast(getActivity(), ToastType.Alert, getActivity().getString(R.string.OneHelpOneQuestion));
                }
            } else
                mToast.ShowQuizToast(getActivity(), ToastType.Alert, getActivity().getString(R.string.NoMoney));
        }

        /**
         * Greys out all three helps after one is used, matching the per-question helpUsed flag.
         */
        private void markHelpsUsed(View rootView) {
            ((TextView) rootView.findViewById(R.id.hx2Price)).setTextColor(getResources().getColor(R.color.DisabledHelpTextColor));
            ((ImageView) rootView.findViewById(R.id.imgHX2Price)).setImageResource(R.drawable.q_h_x2_disabled);
            ((TextView) rootView.findViewById(R.id.hBombPrice)).setTextColor(getResources().getColor(R.color.DisabledHelpTextColor));
            ((ImageView) rootView.findViewById(R.id.txtHBombPrice)).setImageResource(R.drawable.q_h_bomb_disabled);
            ((TextView) rootView.findViewById(R.id.hAddTimePrice)).setTextColor(getResources().getColor(R.color.DisabledHelpTextColor));
            ((ImageView) rootView.findViewById(R.id.txtHAddTimePrice)).setImageResource(R.drawable.q_h_time_disabled);
        }

        /**
         * Neighbouring pages are built ahead of time, so their progress icons are refreshed when
         * they become visible.
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (getView() != null)
                if (isVisibleToUser) {
                    refreshOptionIcons(getView());
                }
        }

        /**
         * Sets one of three icons per recorded answer: a check when the chosen option's id equals
         * that question's answer, otherwise an uncheck. Errors while indexing are ignored, and
         * saving quizInfo still follows.
         */
        private void refreshOptionIcons(View rootView) {
            ImageView[] opt = new ImageView[3];
            opt[0] = rootView.findViewById(R.id.opt1);
            opt[1] = rootView.findViewById(R.id.opt2);
            opt[2] = rootView.findViewById(R.id.opt3);
            try {
                for (int i = 0; i < quizInfo.getQuizAnswers().getAnswers().size(); i++)
                    opt[i].setImageResource
                            (
                                    quizInfo.getQuizAnswers().getAnswers().get(i).getSelectedOption() == quizInfo.getQuizCatRequiredData().getQuizData().get(i).getJsonquiz().getAnswer()
                                            ? R.drawable.q_check
                                            : R.drawable.q_uncheck
                            );
            } catch (Exception ignored) {
            }
            offlineManager.saveStatus(quizInfo.getQuizCatRequiredData().getGameID(), quizInfo);
        }

        /**
         * Shows the dialog, marks the round AnsweredQuestions and saves it before the request, so
         * a failed send is retried on the next launch. stepInfo carries the full quiz data only
         * when StepID is empty; otherwise it is sent empty.
         */
        private void submitAnswers() {

            progressDialog.show();
            String stepInfo = "";
            if (quizInfo.getQuizCatRequiredData().getStepID().isEmpty())
                stepInfo = new Gson().toJson(quizInfo.getQuizCatRequiredData().getQuizData());
            quizInfo.setOfflineManagerStatus(OfflineManagerStatus.AnsweredQuestions);
            offlineManager.saveStatus(quizInfo.getQuizCatRequiredData().getGameID(), quizInfo);
            Response.Listener<String> listener1 = this::onSubmitResult;
            Response.ErrorListener listener = this::onSubmitError;
            MainNetwork.Quiz_Set_Step(getActivity(), listener1, listener, quizInfo.getQuizCatRequiredData().getGameID(), stepInfo, new Gson().toJson(quizInfo.getQuizAnswers()), String.valueOf(quizInfo.getAnsCounter()), quizInfo.getQuizCatRequiredData().getCatInfo(), quizInfo.getQuizCatRequiredData().getStepID(), quizInfo.getCoins());
        }

        /**
         * An error code of -1 shows the server's dialog, and both of its buttons just finish; the
         * saved status is kept on that path. Any other code clears the saved status and either
         * opens QuizZoneActivity or, if it is already open, tells it by local broadcast. A parse
         * failure shows the HTTP error and finishes.
         */
        private void onSubmitResult(String response) {
            try {
                progressDialog.dismiss();
                final ServerJson jsonParams1 = (ServerJson) Public_Function.CreateObjectFromJson(ServerJson.class, response);
                if (jsonParams1.getError() == -1)
                    Public_Function.QuizShowJsonDialog
                            (
                                    getActivity(),
                                    response,
                                    this::onDialogConfirm,
                                    this::onDialogCancel
                            );
                else {
                    offlineManager.removeStatus(quizInfo.getQuizCatRequiredData().getGameID());
                    if (!QuizPublic_Data.isQuizZoneOpen)
                        startActivity
                                (
                                        new Intent(getActivity(), QuizZoneActivity.class)
                                                .putExtra("GameID", quizInfo.getQuizCatRequiredData().getGameID())
                                );
                    else
                        LocalBroadcastManager
                                .getInstance(getActivity())
                                .sendBroadcast
                                        (
                                                new Intent(QuizZoneActivity.NoticeMe)
                                                        .putExtra("Status", OfflineManagerStatus.AnsweredQuestions)
                                                        .putExtra("Data", quizInfo)
                                        );

                    getActivity().finish();
                }
            } catch (Exception ignored) {
                mToast.ShowQuizHttpError(getActivity());
                getActivity().finish();
            }
        }

        private void onDialogConfirm(View view) {
            getActivity().finish();
        }

        private void onDialogCancel(View view) {
            getActivity().finish();
        }

        private void onSubmitError(VolleyError volleyError) {
            // getActivity is only used while the fragment is attached; the saved AnsweredQuestions
            // status stays for a later retry.
            if (isAdded()) {
                progressDialog.dismiss();
                mToast.ShowQuizHttpError(getActivity());
                getActivity().finish();
            }
        }

        /**
         * Replaces the shared timer and ticks every millisecond, writing the remaining time into
         * the bar.
         */
        private void startTimer(long remain) {
            RoundCornerProgressBar progressBar = ((QuestionsActivity) getActivity()).progressBar;

            timer = new CountDownTimer(remain, 1) {
                @Override
                public void onTick(long l) {
                    progressBar.setProgress(l);
                }

                @Override
                public void onFinish() {
                    answerLocked = false;
                    try {
                        // A timeout records -1 for the next unanswered question, found by the
                        // answer count. For example, with one answer recorded, this adds the
                        // answer for question 1, the size becomes 2, and the pager moves to page
                        // 2.
                        quizInfo.getQuizAnswers().getAnswers().add(new QuizAnswer(quizInfo.getQuizCatRequiredData().getQuizData().get(quizInfo.getQuizAnswers().getAnswers().size()).getQid(), -1));
                        // Submits once every question has an answer; exceptions in this step are
                        // swallowed.
                        if (quizInfo.getQuizAnswers().getAnswers().size() == QuizPublic_Data.questionCount)
                            submitAnswers();
                        else {
                            startTimer(QuizPublic_Data.questionTime);
                            pager.setCurrentItem(quizInfo.getQuizAnswers().getAnswers().size());
                        }
                    } catch (Exception ignored) {
                    }
                }
            }.start();
        }

        /**
         * Passing null removes the listeners.
         */
        private void setClickListeners(View.OnClickListener clickListener, View... views) {
            for (View view : views) {
                view.setOnClickListener(clickListener);
            }
        }

        /**
         * Needs at least four options in the list. The order comes from
         * ShuffleList.ShuffleRange(4); each view's tag gets its option's id for answer checks and
         * the help actions.
         */
        private void fillOptions(ArrayList<Option> list, View... views) {
            List<Integer> shuffleRange = ShuffleList.ShuffleRange(4);
            for (int i = 0; i < views.length; i++) {
                views[i].setTag(list.get(shuffleRange.get(i)).getId());
                ((TextView) (views[i].findViewById(R.id.txtOption))).setText(list.get(shuffleRange.get(i)).getTitle());
            }
        }

        /**
         * Marks and flashes only the first option whose id matches the answer.
         */
        private void highlightCorrect(int answerID, View... views) {
            for (View option : views) {
                if ((Integer) option.getTag() == answerID) {
                    ((ImageView) option.findViewById(R.id.img)).setImageResource(R.drawable.q_btn_opt_green);
                    YoYo.with(Techniques.Flash)
                            .duration(500)
                            .repeat(0)
                            .playOn(option);
                    break;
                }
            }
        }
    }

}
