/*
 * Drives the quiz question screens end to end under Robolectric. Each test signs a player in
 * through QuizApi and opens activities by clicking buttons on the quiz page, picking up each
 * started activity with Screens.next. Lists are polled with until, and each poll runs them through
 * list so their rows exist as child views. Results are checked both on screen and by calling
 * QuizApi JSON endpoints directly. The supervisor test depends on its steps running in order: it
 * sends a question, accepts it, reports it and then removes it.
 */
package ir.melvono.baham.quiz;

import static ir.melvono.baham.quiz.QuizApi.alertAfter;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.type;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.quiz.QuizApi.lastToast;
import static ir.melvono.baham.quiz.QuizApi.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.melvono.baham.AllCatsActivityForConfirmQuestions;
import ir.melvono.baham.MainActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.game.AnsweredQuestionsActivity;
import ir.melvono.baham.game.ConfirmReportedQuizActivity;
import ir.melvono.baham.game.QuizQuestionsManager;
import ir.melvono.baham.game.SurveyActivity;
import ir.melvono.baham.game.models.Steps;

/** Questions from users (send, my questions, supervisors), the step review and the answered-questions screen. */
@RunWith(RobolectricTestRunner.class)
public class QuizQuestionsJobsTest {

    /**
     * Returns the RecyclerView with the given id after a manual measure and a layout into a 1000
     * by 5000 box. Without a layout pass no rows are attached, so getChildCount stays zero and
     * getChildAt has nothing to return. It is called afresh inside each until poll so that rows
     * arriving later get laid out too.
     */
    static RecyclerView list(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    @Test
    public void sendAQuestionAndSeeItsState() throws Exception {
        QuizApi.player("Writer").signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = QuizGameJobsTest.quizPage(main);
        // The supervisors' lists are not offered to other players.
        assertEquals(View.GONE, page.findViewById(R.id.btnConfirmQuestions).getVisibility());
        page.findViewById(R.id.btnQuestions).performClick();
        Activity hub = next(main);
        assertTrue(hub instanceof QuizQuestionsManager);
        hub.findViewById(R.id.btnSendQuestion).performClick();
        Activity cats = next(hub);
        // Waits for five category rows. The row at index 1 is then expected to open the send
        // screen with the CatID extra "2".
        until("the categories", () -> list(cats, R.id.mRecyclerView).getChildCount() == 5);
        list(cats, R.id.mRecyclerView).getChildAt(1).performClick();
        Activity send = next(cats);
        assertEquals("2", send.getIntent().getStringExtra("CatID"));
        String[] options = {"Hydrogen", "Oxygen", "Helium", "Carbon"};
        int[] ids = {R.id.Option1, R.id.Option2, R.id.Option3, R.id.Option4};
        // The fourth option is filled with "C" rather than "Carbon", so the first send is expected
        // to be refused with the PleaseFillAll toast. The option is then filled in full and the
        // question sent again.
        for (int i = 0; i < 4; i++)
            ((android.widget.EditText) send.findViewById(ids[i]).findViewById(R.id.edtOption)).setText(i == 3 ? "C" : options[i]);
        type(send, R.id.edtQuestion, "Which element is lightest?");
        send.findViewById(R.id.btnSend).performClick();
        assertEquals(send.getString(R.string.PleaseFillAll), lastToast());
        ((android.widget.EditText) send.findViewById(R.id.Option4).findViewById(R.id.edtOption)).setText(options[3]);
        send.findViewById(R.id.btnSend).performClick();
        // alertAfter(null) fetches the dialog opened by the second send. Its positive button has
        // to be pressed before the send activity is expected to be finishing.
        press(alertAfter(null), DialogInterface.BUTTON_POSITIVE);
        assertTrue(send.isFinishing());

        // The hub is still alive under the finished send screen. Its my-questions button opens a
        // list where the new question is its only row and shows the waiting status.
        hub.findViewById(R.id.btnCheckQuestions).performClick();
        Activity mine = next(hub);
        until("my question", () -> list(mine, R.id.my_recycler_view).getChildCount() == 1);
        View row = list(mine, R.id.my_recycler_view).getChildAt(0);
        assertEquals("Which element is lightest?", text(row, R.id.txtQuestion));
        assertEquals(mine.getString(R.string.QStatusWaiting), text(row, R.id.txtStatus));
    }

    @Test
    public void aSupervisorAcceptsNewQuestionsAndRemovesReportedOnes() throws Exception {
        QuizApi writer = QuizApi.player("Writer2");
        String q = "{\"question\":\"Which is a mammal?\",\"options\":[{\"id\":1,\"title\":\"Whale\"},{\"id\":2,\"title\":\"Shark\"},{\"id\":3,\"title\":\"Trout\"},{\"id\":4,\"title\":\"Eel\"}],\"answer\":1}";
        // The question is sent straight through the JSON endpoint with cat_id 5, so the supervisor
        // has a new question to review. The UI steps below then look for it under the category
        // titled Art.
        writer.json("SendQuestion", "question", q, "cat_id", "5");
        MainActivity main = QuizGameJobsTest.supportSupervisor();
        View page = QuizGameJobsTest.quizPage(main);
        page.findViewById(R.id.btnConfirmQuestions).performClick();
        Activity cats = next(main);
        assertTrue(cats instanceof AllCatsActivityForConfirmQuestions);
        until("categories with new questions", () -> list(cats, R.id.mRecyclerView).getChildCount() > 0);
        RecyclerView catList = list(cats, R.id.mRecyclerView);
        // Scans the laid-out rows for the category titled Art and clicks it, which opens the
        // confirm screen picked up by next(cats).
        for (int i = 0; i < catList.getChildCount(); i++)
            if (text(catList.getChildAt(i), R.id.txtTitle).equals("Art")) catList.getChildAt(i).performClick();
        Activity confirm = next(cats);
        assertEquals("Art", text(confirm.getWindow().getDecorView(), R.id.txtTitle));
        until("the new questions", () -> list(confirm, R.id.my_recycler_view).getChildCount() > 0);
        RecyclerView questions = list(confirm, R.id.my_recycler_view);
        // The adapter's item count is taken before accepting, so the later check can expect
        // exactly one item fewer once the accepted question leaves the list.
        int before = questions.getAdapter().getItemCount();
        View row = null;
        for (int i = 0; i < questions.getChildCount(); i++)
            if (text(questions.getChildAt(i), R.id.txtQuestion).equals("Which is a mammal?")) row = questions.getChildAt(i);
        // btnFirst followed by a positive confirmation accepts the question. The writer's own list
        // then reports QStatus 1 for it.
        row.findViewById(R.id.btnFirst).performClick();
        press(alertAfter(null), DialogInterface.BUTTON_POSITIVE);
        assertEquals(before - 1, questions.getAdapter().getItemCount());
        JsonObject mine = writer.json("Quiz_Get_MyQuestions", "offset", "0").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(1, mine.get("QStatus").getAsInt());

        // The writer reports the accepted question with reason Wrong_Answer, which the reported
        // screen is expected to show as "Wrong answer". btnSecond with a positive confirmation
        // then removes the question, so the writer's list reports QStatus 2.
        writer.json("Quiz_Report_Question", "qid", mine.get("Qid").getAsString(), "reason", "Wrong_Answer");
        page.findViewById(R.id.btnReportedQuestions).performClick();
        Activity reported = next(main);
        assertTrue(reported instanceof ConfirmReportedQuizActivity);
        until("the reports", () -> list(reported, R.id.my_recycler_view).getChildCount() > 0);
        RecyclerView reports = list(reported, R.id.my_recycler_view);
        View report = null;
        for (int i = 0; i < reports.getChildCount(); i++)
            if (text(reports.getChildAt(i), R.id.txtQuestion).equals("Which is a mammal?")) report = reports.getChildAt(i);
        assertEquals("Wrong answer", text(report, R.id.txtReason));
        report.findViewById(R.id.btnSecond).performClick();
        press(alertAfter(null), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, writer.json("Quiz_Get_MyQuestions", "offset", "0").getAsJsonArray().get(0).getAsJsonObject().get("QStatus").getAsInt());
    }

    @Test
    public void reviewAStepAndReportOneOfItsQuestions() throws Exception {
        QuizApi me = QuizApi.player("Survey").signIn(), other = QuizApi.player("Survey_o");
        String game = me.create(other.id).get("gameid").getAsString();
        // The first step of a fresh game is parsed from the steps reply into a Steps object. It is
        // handed to SurveyActivity as the Data extra, and the activity is expected to show three
        // question rows.
        me.newStep(game, 2, 0);
        Steps step = new Gson().fromJson(me.steps(game).getAsJsonArray("steps").get(0), Steps.class);
        Activity survey = Robolectric.buildActivity(SurveyActivity.class, new Intent().putExtra("Data", step)).setup().get();
        assertEquals(survey.getString(R.string.ShowQuestions), text(survey.getWindow().getDecorView(), R.id.txtTitle));
        RecyclerView rows = list(survey, R.id.my_recycler_view);
        assertEquals(3, rows.getChildCount());
        // The row at index 2 is the one held as wrong. The assertions expect its option 1 text in
        // green and its option 4 text in red.
        View wrong = rows.getChildAt(2);
        int red = survey.getResources().getColor(R.color.MaterialRed), green = survey.getResources().getColor(R.color.Material_Green);
        assertEquals(green, ((android.widget.TextView) wrong.findViewById(R.id.txtOption1)).getCurrentTextColor());
        assertEquals(red, ((android.widget.TextView) wrong.findViewById(R.id.txtOption4)).getCurrentTextColor());
        wrong.findViewById(R.id.btnFirst).performClick();
        // btnFirst opens a list dialog of reasons, and clicking item 1 picks one. The next alert
        // after that list must carry the Success title.
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(reasons).clickOnItem(1);
        AlertDialog done = (AlertDialog) alertAfter(reasons);
        assertEquals(survey.getString(R.string.Success), shadowOf(done).getTitle().toString());
    }

    @Test
    public void theAnsweredQuestionsScreenOpens() throws Exception {
        QuizApi.player("Answered").signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only checks that the answered button opens AnsweredQuestionsActivity with its title set.
        // No answered rows are created first.
        QuizGameJobsTest.quizPage(main).findViewById(R.id.btnAnswered).performClick();
        Activity a = next(main);
        assertTrue(a instanceof AnsweredQuestionsActivity);
        assertEquals(a.getString(R.string.AnsweredQuestions), text(a.getWindow().getDecorView(), R.id.txtTitle));
    }
}
