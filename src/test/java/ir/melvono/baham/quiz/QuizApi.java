package ir.melvono.baham.quiz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import ir.melvono.baham.R;
import ir.melvono.baham.Screens;
import ir.melvono.baham.TestBackend;
import ir.melvono.baham.share.ShareData;

/** Players of the quiz tests: accounts, the app's session, and other players' moves straight through the web API. */
class QuizApi {
    final String id, name;

    private QuizApi(String name) throws Exception {
        this(name, Screens.newAccount(name, "secret12", String.format("0935%07d", Screens.unique())));
    }

    private QuizApi(String name, String id) {
        this.name = name;
        this.id = id;
    }

    /** The quiz's supervisor (stubs/seed-quiz.json): the support team's supervisor, an account of the seed (id 16). */
    static QuizApi supervisor() {
        return new QuizApi("support_boss", "16");
    }

    /** Players join every game that waits for a random opponent, so the next random request makes a new game. */
    static void drainRandomGames() throws Exception {
        while (!player("Drain").create("").get("status").getAsString().equals("Created")) ;
    }

    static QuizApi player(String prefix) throws Exception {
        return new QuizApi(prefix + "_" + Screens.unique());
    }

    /** The app is logged in as this player. */
    QuizApi signIn() {
        Context c = RuntimeEnvironment.getApplication();
        ShareData.saveData(c, "login", "1");
        ShareData.saveData(c, "MyID", id);
        ShareData.saveData(c, "uname", name);
        ShareData.saveData(c, "upw", "secret12");
        return this;
    }

    String call(String op, String... kv) throws Exception {
        StringBuilder form = new StringBuilder("op=" + op + "&uid=" + id + "&uname=" + name + "&upw=secret12");
        for (int i = 0; i + 1 < kv.length; i += 2)
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.ensureStarted() + "/joke_city/v29/index.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    JsonElement json(String op, String... kv) throws Exception {
        return JsonParser.parseString(call(op, kv));
    }

    /** A new game (opponent "" = random); returns {status, message, gameid}. */
    JsonObject create(String opponent) throws Exception {
        return json("Quiz_Create_Game", "opponent", opponent).getAsJsonObject();
    }

    JsonObject steps(String game) throws Exception {
        return json("Quiz_Get_Steps", "game_id", game).getAsJsonObject();
    }

    int coins() throws Exception {
        return Integer.parseInt(json("Quiz_Get_Status").getAsJsonObject().get("Coins").getAsString());
    }

    int coinsQuiet() {
        try {
            return coins();
        } catch (Exception e) {
            return -1;
        }
    }

    /** Chooses the first offered category and answers its questions: `right` of them right (option 1), the rest wrong. */
    JsonObject newStep(String game, int right, int coins) throws Exception {
        JsonObject cats = json("Quiz_Get_Random_Category", "game_id", game, "cat_ids", "", "try_count", "0").getAsJsonObject();
        if (cats.has("error")) return cats;
        JsonObject cat = cats.getAsJsonArray("categories").get(0).getAsJsonObject();
        JsonArray questions = json("Quiz_Get_Questions", "game_id", game, "cat_id", cat.get("catid").getAsString()).getAsJsonArray();
        return json("Quiz_Set_Step", "game_id", game, "step_info", questions.toString(), "answers", answers(questions, right),
                "ans_counter", "" + right, "cat_info", cat.toString(), "step_id", "", "coins", "" + coins).getAsJsonObject();
    }

    /** Answers the opponent's last step. */
    JsonObject answerLast(String game, int right) throws Exception {
        JsonArray steps = steps(game).getAsJsonArray("steps");
        JsonObject step = steps.get(steps.size() - 1).getAsJsonObject();
        return json("Quiz_Set_Step", "game_id", game, "step_info", "", "answers", answers(step.getAsJsonArray("question"), right),
                "ans_counter", "" + right, "cat_info", step.get("category").toString(), "step_id", step.get("step_id").getAsString(), "coins", "0").getAsJsonObject();
    }

    static String answers(JsonArray questions, int right) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < questions.size(); i++) {
            JsonObject q = questions.get(i).getAsJsonObject(), a = new JsonObject();
            a.addProperty("Qid", q.get("Qid").getAsInt());
            a.addProperty("SelectedOption", i < right ? q.getAsJsonObject("jsonquiz").get("answer").getAsInt() : 4);
            list.add(a);
        }
        JsonObject o = new JsonObject();
        o.add("Answers", list);
        o.addProperty("UserID", "");
        return o.toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next framework AlertDialog shown after the given one (null: any); the quiz's own dialogs are not AlertDialogs. */
    static android.app.AlertDialog alertAfter(android.app.Dialog before) throws InterruptedException {
        Screens.until("a dialog", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d instanceof android.app.AlertDialog && d != before && d.isShowing();
        });
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast)).getText().toString();
    }

    /** Lets animations and timers run for the given time. */
    static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
