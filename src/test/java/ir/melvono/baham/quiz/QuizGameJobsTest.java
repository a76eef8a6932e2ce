/*
 * Robolectric tests that play the quiz through the app's screens, starting from MainActivity's
 * quiz menu. QuizApi sets up accounts and moves made by other players straight through the web
 * API. Each test first arranges the server state (games, steps, coins), then signs the app in as
 * one player with signedIn. It then walks the screens with next, until and pass, and finally
 * checks the screens against the server's view of the game from Quiz_Get_Steps or Quiz_Get_Status.
 * Helpers such as page, clickRight, clickWrong and timeout drive the question pager.
 * QuizPublic_Data holds static state, such as the open game id and the open-zone flag, that is
 * shared between the screens and these tests.
 */
package ir.melvono.baham.quiz;

import static ir.melvono.baham.quiz.QuizApi.alertAfter;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.quiz.QuizApi.lastToast;
import static ir.melvono.baham.quiz.QuizApi.pass;
import static ir.melvono.baham.quiz.QuizApi.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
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

    /** Screens of earlier tests stay open in this JVM: forget them (their receivers and the open-zone flag). */
    @org.junit.Before
    public void forgetEarlierScreens() throws Exception {
        // This static flag outlives the activity that set it, so it must be cleared before each
        // test.
        QuizPublic_Data.isQuizZoneOpen = false;
        // The LocalBroadcastManager singleton is cleared by reflection. Without this, receivers
        // registered by activities from earlier tests stay registered and would react to this
        // test's broadcasts.
        java.lang.reflect.Field f = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    static View quizPage(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_quiz);
        // The coins text is filled only after the page's data arrives. Waiting for it to be
        // non-empty means the open games list is loaded too.
        until("the quiz page", () -> main.findViewById(R.id.txtCoins) != null && !text(main.findViewById(R.id.content_main), R.id.txtCoins).isEmpty());
        return main.findViewById(R.id.content_main);
    }

    static RecyclerView games(View page) {
        RecyclerView list = page.findViewById(R.id.rOpenGames);
        // Measuring and laying out the list creates its row views, so that getChildAt and clicks
        // on them work. The 5000 pixel height leaves room for every row in these tests.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    @Test
    public void playAStepFromANewRandomGame() throws Exception {
        QuizApi me = QuizApi.player("Quiz_step");
        // Any random game already waiting for a player is joined first. Otherwise the random
        // button would join an earlier test's game instead of creating a new one.
        QuizApi.drainRandomGames();
        MainActivity main = signedIn(me);
        View page = quizPage(main);
        page.findViewById(R.id.btnNewGame).performClick();
        SelectPlayerActivity select = next(main);
        select.findViewById(R.id.btnRandomPlayer).performClick();
        // The select screen finishes once the server has made the game. next then returns the
        // category screen it started.
        until("a new game", select::isFinishing);
        SelectQuizCategory category = next(select);
        until("three categories", () -> !((TextView) category.findViewById(R.id.Option3)).getText().toString().isEmpty());
        category.findViewById(R.id.Option2).performClick();
        // pass lets the selection animation and its delay run before the questions screen starts.
        pass(1600);
        until("the questions", category::isFinishing);
        QuestionsActivity questions = next(category);
        // Answers the three questions with the right option.
        for (int i = 0; i < 3; i++) {
            // Each question is answered with its right option. The 1100 ms pass lets the answer's
            // delay run before the pager moves on.
            clickRight(page(questions, i));
            pass(1100);
        }
        until("the step is sent", questions::isFinishing);
        QuizZoneActivity zone = next(questions);
        // QuizPublic_Data.OpenGameID holds the game the app just played. Three right answers give
        // score1 = 3, and the game waits for the second player.
        JsonObject game = me.steps(QuizPublic_Data.OpenGameID);
        assertEquals("3", game.get("score1").getAsString());
        assertEquals("waiting1", game.get("status").getAsString());
        until("the game", () -> zone.findViewById(R.id.CParent).getVisibility() == View.VISIBLE);
        assertEquals(zone.getString(R.string.WitingForPlay), text(zone.getWindow().getDecorView(), R.id.btnStart));
    }

    static MainActivity signedIn(QuizApi who) {
        who.signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The support team's supervisor logs in and opens the ticket list, which saves that role ("SupporterType"). */
    static MainActivity supportSupervisor() throws Exception {
        // The role is saved only when the ticket list loads, which is why the method waits for
        // SupporterType before returning.
        MainActivity main = ir.melvono.baham.Screens.logInStaff("support_boss");
        shadowOf(main).clickMenuItem(R.id.menu_tickets);
        next(main);
        until("the saved role", () -> "Supervisor".equals(ir.melvono.baham.share.ShareData.getData(main, "SupporterType", "")));
        return main;
    }

    /** Opens the game from the quiz page's list. */
    static QuizZoneActivity openGame(MainActivity main, View page, String game) throws Exception {
        RecyclerView list = games(page);
        // The loop finds the row whose adapter item id equals the game id, so the game is opened
        // whatever its place in the grouped list.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getAdapter().getItemId(list.getChildAdapterPosition(list.getChildAt(i))) == Long.parseLong(game))
                list.getChildAt(i).performClick();
        QuizZoneActivity zone = next(main);
        until("the game", () -> zone.findViewById(R.id.CParent).getVisibility() == View.VISIBLE);
        return zone;
    }

    static String start(QuizZoneActivity zone) {
        return text(zone.getWindow().getDecorView(), R.id.btnStart);
    }

    @Test
    public void theOpenGamesAreGroupedByWhoseTurnItIs() throws Exception {
        QuizApi me = QuizApi.player("List"), other = QuizApi.player("List_o");
        QuizApi.drainRandomGames();
        // The other player opens a game against me and plays a step, so that game is my turn. My
        // own random game, after one step, waits for an opponent.
        String theirs = other.create(me.id).get("gameid").getAsString();
        other.newStep(theirs, 2, 0);
        String mine = me.create("").get("gameid").getAsString();
        me.newStep(mine, 1, 0);
        MainActivity main = signedIn(me);
        View page = quizPage(main);
        RecyclerView list = games(page);
        // There are four items because the group headings count as items: my-turn heading, the
        // other player's game, their-turn heading, and my random game, whose missing opponent is
        // shown as "?".
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.YourRound), text(list.getChildAt(0), R.id.txtTitle));
        assertEquals(other.name, text(list.getChildAt(1), R.id.txtUserName));
        assertEquals(main.getString(R.string.ItsRound), text(list.getChildAt(2), R.id.txtTitle));
        assertEquals("?", text(list.getChildAt(3), R.id.txtUserName));
        QuizZoneActivity zone = openGame(main, page, theirs);
        assertEquals(main.getString(R.string.Game), start(zone));
        // The page's other ways: the question manager, the answered questions, and for supervisors the reviews.
        page.findViewById(R.id.btnQuestions).performClick();
        assertTrue(next(main) instanceof ir.melvono.baham.game.QuizQuestionsManager);
        page.findViewById(R.id.btnAnswered).performClick();
        assertTrue(next(main) instanceof ir.melvono.baham.game.AnsweredQuestionsActivity);
        // An ordinary player has no confirm button. It shows for a supervisor, whose page also
        // opens the review screens.
        assertEquals(View.GONE, page.findViewById(R.id.btnConfirmQuestions).getVisibility());
        MainActivity boss = supportSupervisor();
        View bossPage = quizPage(boss);
        bossPage.findViewById(R.id.btnConfirmQuestions).performClick();
        assertTrue(next(boss) instanceof ir.melvono.baham.AllCatsActivityForConfirmQuestions);
        bossPage.findViewById(R.id.btnReportedQuestions).performClick();
        assertTrue(next(boss) instanceof ir.melvono.baham.game.ConfirmReportedQuizActivity);
        // A log-in as another user on this device drops the saved role.
        MainActivity again = ir.melvono.baham.Screens.logIn(me.name, "secret12");
        // The "?" default tells an empty saved value apart from a missing one: the role must be
        // stored as empty, not merely absent.
        until("the role dropped", () -> ir.melvono.baham.share.ShareData.getData(again, "SupporterType", "?").isEmpty());
        assertEquals(View.GONE, quizPage(again).findViewById(R.id.btnConfirmQuestions).getVisibility());
    }

    @Test
    public void pickAFriendOrARandomPlayer() throws Exception {
        QuizApi me = QuizApi.player("Pick"), friend = QuizApi.player("Pick_f"), busy = QuizApi.player("Pick_b");
        String old = me.create(friend.id).get("gameid").getAsString();
        me.newStep(old, 1, 0);
        me.json("White_Flag", "game_id", old);
        me.create(busy.id);
        QuizApi.drainRandomGames();
        MainActivity main = signedIn(me);
        quizPage(main).findViewById(R.id.btnNewGame).performClick();
        SelectPlayerActivity select = next(main);
        select.findViewById(R.id.btnPlayWithFriends).performClick();
        RecyclerView grid = select.findViewById(R.id.my_recycler_view);
        until("the friends", () -> grid.getAdapter().getItemCount() == 2 && grid.getVisibility() == View.VISIBLE);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        // The busy player already has a game with me: the server says so and nothing is made.
        int busyAt = text(grid.getChildAt(0), R.id.txtUserName).equals(busy.name) ? 0 : 1;
        grid.getChildAt(busyAt).performClick();
        android.app.AlertDialog waiting = alertAfter(null);
        waiting.cancel();
        select.findViewById(R.id.btnRandomPlayer).performClick();
        until("a random game", select::isFinishing);
        Activity category = next(select);
        // A random game starts with no second player, and the server reports user2 as "0".
        assertEquals("0", me.steps(category.getIntent().getStringExtra("GameID")).get("user2").getAsString());

        // A fresh SelectPlayerActivity is needed, because the first one finished when the random
        // game was made.
        SelectPlayerActivity again = Robolectric.buildActivity(SelectPlayerActivity.class).setup().get();
        again.findViewById(R.id.btnPlayWithFriends).performClick();
        RecyclerView grid2 = again.findViewById(R.id.my_recycler_view);
        until("the friends", () -> grid2.getAdapter().getItemCount() == 2 && grid2.getVisibility() == View.VISIBLE);
        grid2.measure(0, 0);
        grid2.layout(0, 0, 1000, 2000);
        grid2.getChildAt(1 - busyAt).performClick();
        until("a game with the friend", again::isFinishing);
        SelectQuizCategory withFriend = next(again);
        assertEquals(friend.id, me.steps(withFriend.getIntent().getStringExtra("GameID")).get("user2").getAsString());
        // The random game waits for a player and shows so.
        View page = quizPage(main);
        RecyclerView list = games(page);
        assertEquals(main.getString(R.string.YourRound), text(list.getChildAt(0), R.id.txtTitle));
    }

    @Test
    public void buyADayOfUnlimitedGames() throws Exception {
        QuizApi poor = QuizApi.player("Unl_p");
        QuizApi.drainRandomGames();
        // The coins argument spends 50 coins with the step. That leaves 50, below the 60 coin
        // price shown to the second player, so the purchase is refused with an Error title and no
        // timer appears.
        poor.newStep(poor.create("").get("gameid").getAsString(), 0, 50);
        MainActivity main = signedIn(poor);
        quizPage(main).findViewById(R.id.btnNewGame).performClick();
        SelectPlayerActivity select = next(main);
        select.findViewById(R.id.btnUnlimitedPlay).performClick();
        QuizAlertDialog ask = (QuizAlertDialog) ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btnDialogPositive).performClick();
        android.app.AlertDialog refused = alertAfter(null);
        assertEquals(select.getString(R.string.Error), shadowOf(refused).getTitle().toString());
        assertEquals(View.GONE, select.findViewById(R.id.txtUnlimitedTime).getVisibility());

        QuizApi rich = QuizApi.player("Unl_r");
        main = signedIn(rich);
        quizPage(main).findViewById(R.id.btnNewGame).performClick();
        SelectPlayerActivity buy = next(main);
        // A fresh account sees the price of 60. After buying, the timer replaces the price, and
        // the server reports 100 − 60 = 40 coins.
        assertEquals(ir.melvono.baham.share.Public_Function.convertEngNumToFa("60"), text(buy.getWindow().getDecorView(), R.id.txtCoin));
        buy.findViewById(R.id.btnUnlimitedPlay).performClick();
        ((QuizAlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnDialogPositive).performClick();
        alertAfter(null);
        assertEquals(View.VISIBLE, buy.findViewById(R.id.txtUnlimitedTime).getVisibility());
        assertEquals(View.INVISIBLE, buy.findViewById(R.id.txtCoin).getVisibility());
        assertEquals(40, rich.coins());
    }

    @Test
    public void chooseACategoryThenUseTheHelpsAndRunOutOfTime() throws Exception {
        QuizApi me = QuizApi.player("Help");
        QuizApi.drainRandomGames();
        String game = me.create("").get("gameid").getAsString();
        MainActivity main = signedIn(me);
        QuizZoneActivity zone = openGame(main, quizPage(main), game);
        zone.findViewById(R.id.btnStart).performClick();
        SelectQuizCategory category = next(zone);
        until("three categories", () -> !((TextView) category.findViewById(R.id.Option3)).getText().toString().isEmpty());
        String first = ((TextView) category.findViewById(R.id.Option1)).getText().toString();
        category.findViewById(R.id.btn_more_cat).performClick();
        // Changing the categories costs coins. After the first change the server shows 90, and
        // after the second 80. coinsQuiet returns -1 on failure, so a failed call keeps the wait
        // going instead of ending the test.
        until("other categories", () -> !((TextView) category.findViewById(R.id.Option1)).getText().toString().equals(first) && me.coinsQuiet() == 90);
        category.findViewById(R.id.btn_more_cat).performClick();
        until("the last change", () -> ((TextView) category.findViewById(R.id.txtCatCoin)).getText().toString().equals("\u06f0"));
        category.findViewById(R.id.btn_more_cat).performClick();
        // A third change is refused with a toast and no coins are taken, so the server still shows
        // 80.
        assertEquals(category.getString(R.string.NoChangeCatEmkan), lastToast());
        assertEquals(80, me.coins());
        category.findViewById(R.id.Option1).performClick();
        pass(1600);
        until("the questions", category::isFinishing);
        QuestionsActivity questions = next(category);
        // The app's local coin count is read before the helps, so that the 30 coins they cost can
        // be checked afterwards.
        int coins = ir.melvono.baham.share.Public_Function.GetCoins(questions);
        // Bomb: two wrong options go; a second help on the same question is refused.
        View q0 = page(questions, 0);
        q0.findViewById(R.id.hBomb).performClick();
        // The bomb is already used on this question, so adding time is refused with the
        // one-help-per-question toast.
        q0.findViewById(R.id.hAddTime).performClick();
        assertEquals(questions.getString(R.string.OneHelpOneQuestion), lastToast());
        pass(1600);
        int hidden = 0;
        // Two of the four options must be hidden after the bomb. clickRight still finds the right
        // option, because the hidden ones are not the right answer.
        for (int id : new int[]{R.id.Option1, R.id.Option2, R.id.Option3, R.id.Option4})
            if (q0.findViewById(id).getVisibility() == View.INVISIBLE) hidden++;
        assertEquals(2, hidden);
        clickRight(q0);
        pass(1100);
        // X2: a wrong answer leaves a second chance.
        View q1 = page(questions, 1);
        q1.findViewById(R.id.hx2).performClick();
        clickWrong(q1);
        pass(1100);
        // After the wrong answer the pager stays on the second question, item 1. This is the
        // second chance that the X2 help gives.
        assertEquals(1, ((android.support.v4.view.ViewPager) questions.findViewById(R.id.container)).getCurrentItem());
        clickRight(q1);
        pass(1100);
        // More time, then the time runs out: a wrong answer.
        View q2 = page(questions, 2);
        q2.findViewById(R.id.hAddTime).performClick();
        // timeout runs out the third question's time, so it counts as unanswered.
        timeout();
        until("the step is sent", questions::isFinishing);
        // The server's figure follows the same count: 80 − 30 = 50. The timed-out third answer is
        // stored as -1, and the score is 2, from the first two questions.
        assertEquals(coins - 30, ir.melvono.baham.share.Public_Function.GetCoins(questions));
        JsonObject step = me.steps(game).getAsJsonArray("steps").get(0).getAsJsonObject();
        assertEquals(-1, step.getAsJsonObject("answer1").getAsJsonArray("Answers").get(2).getAsJsonObject().get("SelectedOption").getAsInt());
        assertEquals("2", me.steps(game).get("score1").getAsString());
        assertEquals(50, me.coins());
    }

    /** Ends the current question's time. */
    static void timeout() throws Exception {
        // timer is a static field, so f.get(null) reads it without an instance. The shadow's
        // invokeFinish calls its onFinish at once, and the short pass runs what that posts.
        java.lang.reflect.Field f = QuestionsActivity.class.getDeclaredField("timer");
        f.setAccessible(true);
        shadowOf((android.os.CountDownTimer) f.get(null)).invokeFinish();
        pass(10);
    }

    static void clickWrong(View fragment) {
        for (int id : new int[]{R.id.Option1, R.id.Option2, R.id.Option3, R.id.Option4}) {
            View option = fragment.findViewById(id);
            // Only visible options are considered, because a bomb may have hidden some. The first
            // visible option whose tag is not 1 is clicked, and the loop stops there.
            if (!Integer.valueOf(1).equals(option.getTag()) && option.getVisibility() == View.VISIBLE) {
                option.performClick();
                return;
            }
        }
    }

    @Test
    public void aStepLeftHalfWayIsSentWithTheRestWrong() throws Exception {
        QuizApi me = QuizApi.player("Zone"), other = QuizApi.player("Zone_o");
        String game = other.create(me.id).get("gameid").getAsString();
        // The other player plays a step with all three answers right, so the game waits for me to
        // answer that step, and the zone lists that single step.
        other.newStep(game, 3, 0);
        MainActivity main = signedIn(me);
        QuizZoneActivity zone = openGame(main, quizPage(main), game);
        assertEquals(1, ((RecyclerView) zone.findViewById(R.id.RGameStatus)).getAdapter().getItemCount());
        zone.findViewById(R.id.btnStart).performClick();
        QuestionsActivity left = next(zone);
        clickRight(page(left, 0));
        pass(1100);
        // Finishing the questions screen after one answer leaves the step half done.
        left.finish();
        // Reopening the step sends what was answered, the rest as -1.
        zone.findViewById(R.id.btnStart).performClick();
        QuestionsActivity reopened = next(zone);
        // On reopening, the half-done step is sent at once: the one right answer gives score2 = 1,
        // and the second answer is stored as -1.
        until("the step is sent", reopened::isFinishing);
        JsonObject state = me.steps(game);
        assertEquals("1", state.get("score2").getAsString());
        assertEquals(-1, state.getAsJsonArray("steps").get(0).getAsJsonObject().getAsJsonObject("answer2").getAsJsonArray("Answers").get(1).getAsJsonObject().get("SelectedOption").getAsInt());
        // The open game is told, reloads and offers the review of the step.
        QuizAlertDialog ask = (QuizAlertDialog) ShadowDialog.getLatestDialog();
        // The open zone receives the result, shows its own dialog, and on confirm opens the survey
        // for the step.
        ask.findViewById(R.id.btnDialogPositive).performClick();
        Activity survey = next(zone);
        assertTrue(survey instanceof ir.melvono.baham.game.SurveyActivity);
        until("the reloaded game", () -> zone.findViewById(R.id.CParent).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.Game), start(zone));
        // Pull to refresh loads the game again; the step opens its review.
        other.json("White_Flag", "game_id", game);
        // The refresh listener is read from SwipeRefreshLayout's private field and called
        // directly. This reloads the game just as a pull would, now that the other player has
        // given up.
        java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(zone.findViewById(R.id.activity_main_swipe_refresh_layout))).onRefresh();
        until("the finished game", () -> start(zone).equals(main.getString(R.string.Finished)));
        RecyclerView steps = zone.findViewById(R.id.RGameStatus);
        steps.measure(0, 0);
        steps.layout(0, 0, 1000, 1000);
        // In a finished game, tapping the step's row opens its survey.
        steps.getChildAt(0).performClick();
        assertTrue(next(zone) instanceof ir.melvono.baham.game.SurveyActivity);
    }

    @Test
    public void giveUpWithTheWhiteFlag() throws Exception {
        QuizApi me = QuizApi.player("Flag"), other = QuizApi.player("Flag_o");
        String game = me.create(other.id).get("gameid").getAsString();
        me.newStep(game, 2, 0);
        MainActivity main = signedIn(me);
        QuizZoneActivity zone = openGame(main, quizPage(main), game);
        // The white flag asks through the quiz's own dialog first. The server's answer then
        // arrives in a framework alert, and confirming it closes the zone.
        zone.findViewById(R.id.imgWhiteFlag).performClick();
        ((QuizAlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnDialogPositive).performClick();
        press(alertAfter(null), DialogInterface.BUTTON_POSITIVE);
        assertTrue(zone.isFinishing());
        // The server reports the game finished, with score2 at 1.
        assertEquals("finished", me.steps(game).get("status").getAsString());
        assertEquals("1", me.steps(game).get("score2").getAsString());
    }

    @Test
    public void theRankingLoadsPageAfterPage() throws Exception {
        QuizApi target = QuizApi.player("Rank_t");
        // Each of the 26 new players creates a game against the target and plays a step. This puts
        // enough players in the ranking to fill more than one page of 25.
        for (int i = 0; i < 26; i++) {
            QuizApi p = QuizApi.player("Rank");
            p.newStep(p.create(target.id).get("gameid").getAsString(), 1, 0);
        }
        MainActivity main = signedIn(target);
        quizPage(main).findViewById(R.id.btnRanking).performClick();
        Activity ranking = next(main);
        RecyclerView list = ranking.findViewById(R.id.my_recycler_view);
        until("the first page", () -> list.getAdapter().getItemCount() == 25);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Scrolling far past the end of the list triggers loading the next page, so the item count
        // grows beyond 25.
        list.scrollBy(0, 100000);
        until("the second page", () -> list.getAdapter().getItemCount() > 25);
        // A player of the ranking opens that player's profile.
        list.getChildAt(0).performClick();
        // Tapping a ranked player opens their profile. The user name shown must match the
        // User_Name extra the ranking passed.
        ir.melvono.baham.ProfileActivity profile = next(ranking);
        String name = profile.getIntent().getStringExtra("User_Name");
        until("the player's profile", () -> text(profile.getWindow().getDecorView(), R.id.txt_username).equals(name));
    }

    /** The view of the question page with this number, once it is the current one. */
    static View page(QuestionsActivity questions, int section) throws Exception {
        android.support.v4.view.ViewPager pager = questions.findViewById(R.id.container);
        // The pager must reach this section first. The fragment is then found by the
        // section_number argument, and only once its view exists.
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
            // Every option tagged 1 is clicked, and the loop does not stop at the first one.
            if (Integer.valueOf(1).equals(option.getTag())) option.performClick();
        }
    }
}
