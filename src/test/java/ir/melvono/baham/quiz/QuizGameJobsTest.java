package ir.melvono.baham.quiz;

import static ir.melvono.baham.quiz.QuizApi.alertAfter;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.quiz.QuizApi.lastToast;
import static ir.melvono.baham.quiz.QuizApi.pass;
import static ir.melvono.baham.quiz.QuizApi.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.game.QuestionsActivity;
import ir.melvono.baham.game.QuizPublic_Data;
import ir.melvono.baham.game.QuizZoneActivity;
import ir.melvono.baham.game.SelectPlayerActivity;
import ir.melvono.baham.game.SelectQuizCategory;
import ir.melvono.baham.game.tools.QuizAlertDialog;

/** The game's jobs through the app's screens, from MainActivity's menu, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuizGameJobsTest {
    static {
        // The question timer ticks every millisecond; the tests end it by hand (QuizApi.timeout).
        System.setProperty("robolectric.useRealCountDownTimer", "false");
    }

    static View quizPage(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_quiz);
        until("the quiz page", () -> main.findViewById(R.id.txtCoins) != null && !text(main.findViewById(R.id.content_main), R.id.txtCoins).isEmpty());
        return main.findViewById(R.id.content_main);
    }

    static RecyclerView games(View page) {
        RecyclerView list = page.findViewById(R.id.rOpenGames);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    @Test
    public void playAStepFromANewRandomGame() throws Exception {
        QuizApi me = QuizApi.player("Quiz_step").signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = quizPage(main);
        page.findViewById(R.id.btnNewGame).performClick();
        SelectPlayerActivity select = next(main);
        select.findViewById(R.id.btnRandomPlayer).performClick();
        until("a new game", select::isFinishing);
        SelectQuizCategory category = next(select);
        until("three categories", () -> !((TextView) category.findViewById(R.id.Option3)).getText().toString().isEmpty());
        category.findViewById(R.id.Option2).performClick();
        pass(1600);
        until("the questions", category::isFinishing);
        QuestionsActivity questions = next(category);
        // Answers the three questions with the right option.
        for (int i = 0; i < 3; i++) {
            clickRight(page(questions, i));
            pass(1100);
        }
        until("the step is sent", questions::isFinishing);
        QuizZoneActivity zone = next(questions);
        JsonObject game = me.steps(QuizPublic_Data.OpenGameID);
        assertEquals("3", game.get("score1").getAsString());
        assertEquals("waiting1", game.get("status").getAsString());
        until("the game", () -> zone.findViewById(R.id.CParent).getVisibility() == View.VISIBLE);
        assertEquals(zone.getString(R.string.WitingForPlay), text(zone.getWindow().getDecorView(), R.id.btnStart));
    }

    /** The view of the question page with this number, once it is the current one. */
    static View page(QuestionsActivity questions, int section) throws Exception {
        android.support.v4.view.ViewPager pager = questions.findViewById(R.id.container);
        until("question " + section, () -> pager.getCurrentItem() == section);
        for (android.support.v4.app.Fragment f : questions.getSupportFragmentManager().getFragments())
            if (f.getArguments() != null && f.getArguments().getInt("section_number") == section && f.getView() != null)
                return f.getView();
        throw new AssertionError("no page " + section);
    }

    /** Clicks the option whose tag is the question's answer (option id 1 in the seed). */
    static void clickRight(View fragment) {
        for (int id : new int[]{R.id.Option1, R.id.Option2, R.id.Option3, R.id.Option4}) {
            View option = fragment.findViewById(id);
            if (Integer.valueOf(1).equals(option.getTag())) option.performClick();
        }
    }
}
