/*
 * Checks the game server's rules through QuizApi JSON calls alone, with no activity started.
 * Replies are read either as a status string from create, or through error as an integer where 0
 * means accepted and -1 refused. Tests that create a random game with an empty opponent first call
 * drainRandomGames, so that a game left open by another test cannot be joined instead. The
 * expected coin balances, statuses and scores follow from the exact sequence of calls in each
 * test, so reordering those calls changes what must be asserted.
 */
package ir.melvono.baham.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

/** The stand-in's game rules the jobs rest on: matchmaking, turns, scores, the end, coins, moderation. */
public class QuizRulesTest {

    /**
     * Reads the integer error field of a reply. Gson's get returns null for an absent field, so a
     * reply without error throws here.
     */
    static int error(JsonObject reply) {
        return reply.get("error").getAsInt();
    }

    @Test
    public void matchmakingJoinsWaitingGamesAndRefusesBadOpponents() throws Exception {
        QuizApi a = QuizApi.player("Mm_a"), b = QuizApi.player("Mm_b"), c = QuizApi.player("Mm_c");
        QuizApi.drainRandomGames();
        JsonObject created = a.create("");
        assertEquals("Created", created.get("status").getAsString());
        String game = created.get("gameid").getAsString();
        // While a's own random game is still open, a second random request by a reports Waiting
        // instead of creating another game.
        assertEquals("Waiting", a.create("").get("status").getAsString());
        // Nobody joins a game before its first step.
        JsonObject own = b.create("");
        assertEquals("Created", own.get("status").getAsString());
        assertNotEquals(game, own.get("gameid").getAsString());
        // Once a plays the first step, c's random request joins a's game, and the steps reply then
        // names c as user2.
        a.newStep(game, 1, 0);
        JsonObject joined = c.create("");
        assertEquals("Joined", joined.get("status").getAsString());
        assertEquals(game, joined.get("gameid").getAsString());
        assertEquals(c.id, a.steps(game).get("user2").getAsString());
        // Asking to play oneself or an unknown id is refused with Error. Asking for c, who already
        // shares an open game with a, reports Waiting.
        assertEquals("Error", a.create(a.id).get("status").getAsString());
        assertEquals("Error", a.create("99999999").get("status").getAsString());
        assertEquals("Waiting", a.create(c.id).get("status").getAsString());
        // Friends are the people one has played with.
        JsonArray friends = a.json("Quiz_getmyrealfriends", "user_id", a.id, "offset", "0").getAsJsonArray();
        assertEquals(1, friends.size());
        assertEquals(c.name, friends.get(0).getAsJsonObject().get("user_username").getAsString());
        // An offset of 25 lies past the single friend, so that request returns an empty array.
        assertEquals(0, a.json("Quiz_getmyrealfriends", "user_id", a.id, "offset", "25").getAsJsonArray().size());
    }

    @Test
    public void openGamesAreLimitedUnlessUnlimitedIsBought() throws Exception {
        QuizApi d = QuizApi.player("Lim_d");
        // Three games against fresh opponents are created, and the fourth is refused until
        // Quiz_Unlimited_Games is bought.
        for (int i = 0; i < 3; i++)
            assertEquals("Created", d.create(QuizApi.player("Lim_o").id).get("status").getAsString());
        assertEquals("Error", d.create(QuizApi.player("Lim_o").id).get("status").getAsString());
        assertEquals(0, error(d.json("Quiz_Unlimited_Games").getAsJsonObject()));
        // The purchase is expected to leave 40 coins, and a second purchase is refused.
        // UnlimitedPlayTime is read as epoch milliseconds and must lie after the current time.
        assertEquals(40, d.coins());
        assertEquals(-1, error(d.json("Quiz_Unlimited_Games").getAsJsonObject()));
        assertEquals("Created", d.create(QuizApi.player("Lim_o").id).get("status").getAsString());
        assertTrue(Long.parseLong(d.json("Quiz_Get_Status").getAsJsonObject().get("UnlimitedPlayTime").getAsString()) > System.currentTimeMillis());

        QuizApi poor = QuizApi.player("Lim_p");
        QuizApi.drainRandomGames();
        String game = poor.create("").get("gameid").getAsString();
        // newStep with 50 as its third argument is expected to leave this player at 50 coins. With
        // that balance the purchase is refused and the balance stays unchanged.
        poor.newStep(game, 0, 50);
        assertEquals(50, poor.coins());
        JsonObject refused = poor.json("Quiz_Unlimited_Games").getAsJsonObject();
        assertEquals(-1, error(refused));
        assertEquals(50, poor.coins());
    }

    @Test
    public void turnsScoresAndTheEndOfAGame() throws Exception {
        QuizApi a = QuizApi.player("Turn_a"), b = QuizApi.player("Turn_b");
        String game = a.create(b.id).get("gameid").getAsString();
        // The status moves from creating to waiting1 after a's first step, stays waiting1 after b
        // answers, and becomes waiting2 after b's own step. Each out-of-turn step or answer is
        // refused with -1.
        assertEquals("creating", a.steps(game).get("status").getAsString());
        assertEquals(0, error(a.newStep(game, 2, 0)));
        assertEquals("waiting1", a.steps(game).get("status").getAsString());
        assertEquals(-1, error(a.newStep(game, 3, 0)));
        assertEquals(-1, error(a.answerLast(game, 3)));
        // b may not pick a category before answering a's step.
        assertEquals(-1, error(b.newStep(game, 3, 0)));
        assertEquals(0, error(b.answerLast(game, 1)));
        assertEquals("waiting1", a.steps(game).get("status").getAsString());
        assertEquals(0, error(b.newStep(game, 3, 0)));
        assertEquals("waiting2", a.steps(game).get("status").getAsString());
        // Four steps alternate between a and b, each answered by the other player. Once a answers
        // the fourth step, the game is finished, both scores read "6" as strings, and no further
        // step is accepted.
        assertEquals(0, error(a.answerLast(game, 0)));
        assertEquals(0, error(a.newStep(game, 1, 0)));
        assertEquals(0, error(b.answerLast(game, 2)));
        assertEquals(0, error(b.newStep(game, 0, 0)));
        assertEquals(0, error(a.answerLast(game, 3)));
        JsonObject end = a.steps(game);
        assertEquals("finished", end.get("status").getAsString());
        assertEquals(4, end.getAsJsonArray("steps").size());
        assertEquals("6", end.get("score1").getAsString());
        assertEquals("6", end.get("score2").getAsString());
        assertEquals(-1, error(b.newStep(game, 3, 0)));
        // The server keeps the answers with the player's id and counts them itself.
        JsonObject step = end.getAsJsonArray("steps").get(0).getAsJsonObject();
        assertEquals(a.id, step.getAsJsonObject("answer1").get("UserID").getAsString());
        assertEquals(4, step.getAsJsonObject("answer1").getAsJsonArray("Answers").get(2).getAsJsonObject().get("SelectedOption").getAsInt());
    }

    @Test
    public void otherCategoriesCostCoinsAndRunOut() throws Exception {
        QuizApi a = QuizApi.player("Cat_a");
        QuizApi.drainRandomGames();
        String game = a.create("").get("gameid").getAsString();
        // With no excluded ids and try_count 0, three categories are offered at price "10". A
        // second draw excluding ids 1, 2 and 3 returns only categories above 3, and the balance
        // then reads 90.
        JsonObject first = a.json("Quiz_Get_Random_Category", "game_id", game, "cat_ids", "", "try_count", "0").getAsJsonObject();
        assertEquals(3, first.getAsJsonArray("categories").size());
        assertEquals("10", first.get("price").getAsString());
        JsonObject second = a.json("Quiz_Get_Random_Category", "game_id", game, "cat_ids", "1,2,3", "try_count", "1").getAsJsonObject();
        for (int i = 0; i < 2; i++)
            assertTrue(second.getAsJsonArray("categories").get(i).getAsJsonObject().get("catid").getAsInt() > 3);
        assertEquals(90, a.coins());
        // try_count 2 is priced "0" and try_count 3 is refused. The balance is expected to read 80
        // after these calls.
        assertEquals("0", a.json("Quiz_Get_Random_Category", "game_id", game, "cat_ids", "", "try_count", "2").getAsJsonObject().get("price").getAsString());
        assertEquals(-1, error(a.json("Quiz_Get_Random_Category", "game_id", game, "cat_ids", "", "try_count", "3").getAsJsonObject()));
        assertEquals(80, a.coins());
    }

    @Test
    public void whiteFlagEndsAGameForTheOpponent() throws Exception {
        QuizApi a = QuizApi.player("Flag_a"), b = QuizApi.player("Flag_b");
        QuizApi.drainRandomGames();
        String alone = a.create("").get("gameid").getAsString();
        // White_Flag is refused on a random game that has no opponent yet.
        assertEquals(-1, error(a.json("White_Flag", "game_id", alone).getAsJsonObject()));
        String game = a.create(b.id).get("gameid").getAsString();
        a.newStep(game, 3, 0);
        // After a gives up on a game with b, the game is finished with score1 "0" and score2 "1".
        // A flag from b on that finished game is refused.
        assertEquals(0, error(a.json("White_Flag", "game_id", game).getAsJsonObject()));
        JsonObject end = b.steps(game);
        assertEquals("finished", end.get("status").getAsString());
        assertEquals("0", end.get("score1").getAsString());
        assertEquals("1", end.get("score2").getAsString());
        assertEquals(-1, error(b.json("White_Flag", "game_id", game).getAsJsonObject()));
    }

    @Test
    public void sentQuestionsJoinTheGameOnlyWhenASupervisorAcceptsThem() throws Exception {
        QuizApi writer = QuizApi.player("Qw");
        // The first question has an option titled "a" and is refused. The same question with that
        // option changed to "aa" is accepted, showing QStatus 0 and the writer's name as designer.
        String bad = "{\"question\":\"Hi?\",\"options\":[{\"id\":1,\"title\":\"a\"},{\"id\":2,\"title\":\"bb\"},{\"id\":3,\"title\":\"cc\"},{\"id\":4,\"title\":\"dd\"}],\"answer\":1}";
        assertEquals(-1, error(writer.json("SendQuestion", "question", bad, "cat_id", "2").getAsJsonObject()));
        assertEquals(0, error(writer.json("SendQuestion", "question", bad.replace("\"a\"", "\"aa\""), "cat_id", "2").getAsJsonObject()));
        JsonObject mine = writer.json("Quiz_Get_MyQuestions", "offset", "0").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(0, mine.get("QStatus").getAsInt());
        assertEquals(writer.name, mine.getAsJsonObject("JsonQuiz").get("designer").getAsString());
        // An ordinary player is refused both the unconfirmed list and the confirm call.
        assertEquals(-1, error(writer.json("getUnConfirmedQuestions", "cat_id", "0").getAsJsonObject()));
        QuizApi boss = QuizApi.supervisor();
        String qid = mine.get("Qid").getAsString();
        assertEquals(-1, error(writer.json("Quiz_Confirm_Question", "qid", qid, "cat_id", "2", "status", "1").getAsJsonObject()));
        // The supervisor's confirmation with cat_id 3 sets QStatus 1 and moves the question to
        // category 3, although it was sent with cat_id 2. A second decision on the same question
        // is refused.
        assertEquals(0, error(boss.json("Quiz_Confirm_Question", "qid", qid, "cat_id", "3", "status", "1").getAsJsonObject()));
        assertEquals(-1, error(boss.json("Quiz_Confirm_Question", "qid", qid, "cat_id", "3", "status", "2").getAsJsonObject()));
        mine = writer.json("Quiz_Get_MyQuestions", "offset", "0").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(1, mine.get("QStatus").getAsInt());
        assertEquals("3", mine.get("CategoryID").getAsString());

        // An unknown reason is refused and Misspelling is accepted. A further report on the same
        // question with Wrong_Answer, which is accepted in the other test file, is refused here.
        assertEquals(-1, error(writer.json("Quiz_Report_Question", "qid", qid, "reason", "Nonsense").getAsJsonObject()));
        assertEquals(0, error(writer.json("Quiz_Report_Question", "qid", qid, "reason", "Misspelling").getAsJsonObject()));
        assertEquals(-1, error(writer.json("Quiz_Report_Question", "qid", qid, "reason", "Wrong_Answer").getAsJsonObject()));
        assertEquals(-1, error(writer.json("Quiz_Get_ReportedQuestions").getAsJsonObject()));
        String report = null;
        // The report id is found by matching Qid in the supervisor's reported list.
        // Quiz_Check_Report with remove 1 sets QStatus 2, and checking the same report a second
        // time is refused.
        for (com.google.gson.JsonElement q : boss.json("Quiz_Get_ReportedQuestions").getAsJsonObject().getAsJsonArray("Questions"))
            if (q.getAsJsonObject().get("Qid").getAsString().equals(qid)) report = q.getAsJsonObject().get("ReportID").getAsString();
        assertEquals(0, error(boss.json("Quiz_Check_Report", "report_id", report, "remove", "1").getAsJsonObject()));
        assertEquals(2, writer.json("Quiz_Get_MyQuestions", "offset", "0").getAsJsonArray().get(0).getAsJsonObject().get("QStatus").getAsInt());
        assertEquals(-1, error(boss.json("Quiz_Check_Report", "report_id", report, "remove", "0").getAsJsonObject()));
    }
}
