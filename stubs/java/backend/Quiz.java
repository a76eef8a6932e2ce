// Stand-in for the app's web server (not a library): the quiz game's calls and rules.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The quiz. A game has two players and {@code steps} steps of three questions. Whoever's turn it is
 * picks a category and answers its questions (a new step), and the opponent then answers the same
 * step and picks the next one. Status: creating (no step yet), waiting1 (user2 plays), waiting2
 * (user1 plays), finished (the last step answered by both, or a white flag). Scores are the right
 * answers; coins pay for the helps (the app sends what it spent), other categories and 24 hours of
 * unlimited games (otherwise at most {@code free_open_games} open games). Categories and the
 * approved question bank come from stubs/seed-quiz.json; questions users send join the bank when a
 * supervisor (seed "supervisors") accepts them.
 */
public class Quiz {
    static final int PAGE = 25, QUESTIONS = 3, LEVEL_POINTS = 10;
    static final Set<String> REASONS = new HashSet<>(java.util.Arrays.asList("Wrong_Category", "Misspelling", "Wrong_Answer", "Simple_Question", "Inappropriate_Question"));
    private static SeedQuiz seed;

    static class SeedQuiz {
        int steps = 4, free_open_games = 3, category_changes = 2;
        Map<String, Integer> prices = new LinkedHashMap<>();
        List<String> supervisors = new ArrayList<>();
        List<Cat> categories = new ArrayList<>();
        List<SeedQuestion> questions = new ArrayList<>();
    }

    static class SeedQuestion {
        long qid;
        int catid;
        String question;
        List<String> options;
    }

    static class Cat {
        int catid;
        String title;
    }

    static class Option {
        int id;
        String title;
    }

    /** As the app's game.models.Question. */
    static class Question {
        String question, designer;
        List<Option> options = new ArrayList<>();
        int answer;
    }

    /** A question of the bank: status 0 waiting for a supervisor, 1 in the game, 2 rejected or removed. */
    static class Entry {
        long qid, designerId;
        int catid, status;
        Question q;
    }

    static class Report {
        long id, qid, by;
        String reason;
    }

    static class Answer {
        int Qid, SelectedOption;
    }

    static class Answers {
        List<Answer> Answers = new ArrayList<>();
        String UserID = "";
    }

    static class Step {
        String step_id;
        Cat category;
        Answers answer1, answer2;
        List<QuizObject> question = new ArrayList<>();
    }

    /** As game.models.QuizObject. */
    static class QuizObject {
        long Qid;
        Question jsonquiz;
    }

    static class Game {
        long id, user1, user2, mtime;
        String status = "creating";
        int score1, score2, catChanges;
        List<Step> steps = new ArrayList<>();
    }

    /** The quiz's part of {@link State}. */
    public static class Data {
        long nextGame = 1, nextStep = 1, nextQid = 1000, nextReport = 1;
        boolean seeded;
        List<Game> games = new ArrayList<>();
        List<Entry> bank = new ArrayList<>();
        List<Report> reports = new ArrayList<>();
        Map<Long, Long> unlimitedUntil = new LinkedHashMap<>();
        Map<Long, Integer> scores = new LinkedHashMap<>();
    }

    static void register(BackendServer s) {
        s.op("Quiz_Get_Status", Quiz::status);
        s.op("Quiz_getmyrealfriends", Quiz::friends);
        s.op("Quiz_Create_Game", Quiz::createGame);
        s.op("Quiz_Unlimited_Games", Quiz::unlimited);
        s.op("Quiz_Get_Random_Category", Quiz::randomCategories);
        s.op("Quiz_Get_Questions", Quiz::questions);
        s.op("Quiz_Set_Step", Quiz::setStep);
        s.op("Quiz_Get_Steps", c -> zone(c, game(c, false)));
        s.op("White_Flag", Quiz::whiteFlag);
        s.op("Quiz_GetAllCats", c -> seed().categories);
        s.op("SendQuestion", Quiz::sendQuestion);
        s.op("Quiz_Get_MyQuestions", Quiz::myQuestions);
        s.op("getUnConfirmedQuestions", Quiz::unconfirmed);
        s.op("Quiz_Confirm_Question", Quiz::confirm);
        s.op("Quiz_Report_Question", Quiz::report);
        s.op("Quiz_Get_ReportedQuestions", Quiz::reported);
        s.op("Quiz_Check_Report", Quiz::checkReport);
        s.op("getRanking", Quiz::ranking);
    }

    static synchronized SeedQuiz seed() throws Exception {
        if (seed == null) {
            File f = new File(System.getProperty("backend.quizseed", "stubs/seed-quiz.json"));
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                seed = new Gson().fromJson(r, SeedQuiz.class);
            }
        }
        return seed;
    }

    static Data data(Call c) throws Exception {
        Data d = c.state.quiz;
        if (!d.seeded) {
            for (SeedQuestion s : seed().questions) {
                Entry e = new Entry();
                e.qid = s.qid;
                e.catid = s.catid;
                e.status = 1;
                e.q = new Question();
                e.q.question = s.question;
                e.q.designer = "Baham";
                for (int i = 0; i < s.options.size(); i++) e.q.options.add(option(i + 1, s.options.get(i)));
                e.q.answer = 1;
                d.bank.add(e);
            }
            d.seeded = true;
        }
        return d;
    }

    static Option option(int id, String title) {
        Option o = new Option();
        o.id = id;
        o.title = title;
        return o;
    }

    static int price(String name) throws Exception {
        Integer p = seed().prices.get(name);
        return p == null ? 0 : p;
    }

    static Cat cat(int id) throws Exception {
        for (Cat k : seed().categories) if (k.catid == id) return k;
        return null;
    }

    static int integer(Call c, String name) {
        try {
            return Integer.parseInt(c.arg(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- players

    static int score(Call c, long user) throws Exception {
        Integer s = data(c).scores.get(user);
        return s == null ? 0 : s;
    }

    static boolean unlimitedNow(Call c, long user) throws Exception {
        Long until = data(c).unlimitedUntil.get(user);
        return until != null && until > now();
    }

    /** As game.models.QuizUser (LikerList + Level, Score). */
    static Map<String, Object> quizUser(Call c, User u) throws Exception {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.id);
        m.put("user_username", u.username);
        m.put("Profile_Picture", u.pic);
        m.put("Level", score(c, u.id) / LEVEL_POINTS + 1);
        m.put("Score", score(c, u.id));
        return m;
    }

    static Object status(Call c) throws Exception {
        User me = c.me();
        List<Game> open = new ArrayList<>(), finished = new ArrayList<>();
        for (Game g : data(c).games)
            if (g.user1 == me.id || g.user2 == me.id) (g.status.equals("finished") ? finished : open).add(g);
        // The open games, then the last ten finished ones.
        finished.sort((a, b) -> Long.compare(b.mtime, a.mtime));
        open.addAll(finished.subList(0, Math.min(10, finished.size())));
        List<Object> games = new ArrayList<>();
        for (Game g : open) games.add(zone(c, g));
        int score = score(c, me.id), rank = 1;
        for (Map.Entry<Long, Integer> e : data(c).scores.entrySet())
            if (e.getValue() > score) rank++;
        Long until = data(c).unlimitedUntil.get(me.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("OpenGames", games);
        m.put("Coins", String.valueOf(me.coins));
        m.put("Score", score);
        m.put("Level", score / LEVEL_POINTS + 1);
        m.put("Rank", rank);
        m.put("NeededScore", LEVEL_POINTS);
        m.put("HavedScore", score % LEVEL_POINTS);
        m.put("UnlimitedPlayTime", String.valueOf(until == null ? 0 : until));
        m.put("UnlimitedPrice", String.valueOf(price("unlimited")));
        return m;
    }

    /** The people the user has played with, the latest first, 25 a page. */
    static Object friends(Call c) throws Exception {
        User me = c.me();
        List<Game> games = new ArrayList<>(data(c).games);
        games.sort((a, b) -> Long.compare(b.mtime, a.mtime));
        Set<Long> seen = new java.util.LinkedHashSet<>();
        for (Game g : games)
            if (g.user2 != 0 && (g.user1 == me.id || g.user2 == me.id)) seen.add(g.user1 == me.id ? g.user2 : g.user1);
        List<Object> page = new ArrayList<>();
        int offset = integer(c, "offset"), i = 0;
        for (long id : seen)
            if (i++ >= offset && page.size() < PAGE && c.state.users.containsKey(id)) page.add(quizUser(c, c.state.users.get(id)));
        return page;
    }

    static Object ranking(Call c) throws Exception {
        c.me();
        List<Map.Entry<Long, Integer>> all = new ArrayList<>(data(c).scores.entrySet());
        all.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        List<Object> page = new ArrayList<>();
        int offset = integer(c, "offset");
        for (int i = offset; i < all.size() && page.size() < PAGE; i++)
            if (c.state.users.containsKey(all.get(i).getKey())) page.add(quizUser(c, c.state.users.get(all.get(i).getKey())));
        return page;
    }

    static Object unlimited(Call c) throws Exception {
        User me = c.me();
        if (unlimitedNow(c, me.id)) throw new Call.Fail("You already have unlimited games.");
        int price = price("unlimited");
        if (me.coins < price) throw new Call.Fail("You need " + price + " coins for unlimited games; you have " + me.coins + ".");
        me.coins -= price;
        data(c).unlimitedUntil.put(me.id, now() + 24L * 60 * 60 * 1000);
        return Reply.ok("You can play as many games as you like for 24 hours.");
    }

    // ---------------------------------------------------------------- games

    static Map<String, Object> gameStatus(String status, String message, Game g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        m.put("gameid", g == null ? "" : String.valueOf(g.id));
        return m;
    }

    static Game newGame(Call c, long user1, long user2) throws Exception {
        Game g = new Game();
        g.id = data(c).nextGame++;
        g.user1 = user1;
        g.user2 = user2;
        g.mtime = now();
        data(c).games.add(g);
        return g;
    }

    /** opponent "" = a random player: join the oldest game that waits for one, else open a new one. */
    static Object createGame(Call c) throws Exception {
        User me = c.me();
        int open = 0;
        for (Game g : data(c).games)
            if (!g.status.equals("finished") && (g.user1 == me.id || g.user2 == me.id)) open++;
        if (open >= seed().free_open_games && !unlimitedNow(c, me.id))
            return gameStatus("Error", "You have " + open + " open games. Finish one, or buy 24 hours of unlimited games.", null);
        String opponent = c.arg("opponent");
        if (opponent.isEmpty()) {
            for (Game g : data(c).games)
                if (g.user1 == me.id && g.user2 == 0 && !g.status.equals("finished"))
                    return gameStatus("Waiting", "You are already waiting for a random player in another game.", g);
            for (Game g : data(c).games)
                if (g.user2 == 0 && g.user1 != me.id && g.status.equals("waiting1")) {
                    g.user2 = me.id;
                    g.mtime = now();
                    return gameStatus("Joined", "You joined a game.", g);
                }
            return gameStatus("Created", "A new game is made.", newGame(c, me.id, 0));
        }
        User other = opponent.matches("\\d{1,18}") ? c.state.users.get(Long.parseLong(opponent)) : null;
        if (other == null) return gameStatus("Error", "There is no such player.", null);
        if (other == me) return gameStatus("Error", "You cannot play against yourself.", null);
        for (Game g : data(c).games)
            if (!g.status.equals("finished") && (g.user1 == me.id && g.user2 == other.id || g.user1 == other.id && g.user2 == me.id))
                return gameStatus("Waiting", "You already have a game with " + other.username + ".", g);
        return gameStatus("Created", "A new game is made.", newGame(c, me.id, other.id));
    }

    /** The caller's game by game_id; mustBeOpen refuses a finished one. */
    static Game game(Call c, boolean mustBeOpen) throws Exception {
        User me = c.me();
        for (Game g : data(c).games)
            if (String.valueOf(g.id).equals(c.arg("game_id")) && (g.user1 == me.id || g.user2 == me.id)) {
                if (mustBeOpen && g.status.equals("finished")) throw new Call.Fail("This game is over.");
                return g;
            }
        throw new Call.Fail("There is no such game.");
    }

    static boolean myTurn(Game g, long me) {
        return g.status.equals("creating") || g.status.equals("waiting1") && g.user2 == me || g.status.equals("waiting2") && g.user1 == me;
    }

    static boolean answered(Answers a) {
        return a != null && !a.Answers.isEmpty();
    }

    static Step last(Game g) {
        return g.steps.isEmpty() ? null : g.steps.get(g.steps.size() - 1);
    }

    /** The caller may open a new step: no step yet, or their turn after both answered the last one. */
    static void mayCreateStep(Game g, long me) {
        boolean ok = g.steps.isEmpty() ? g.status.equals("creating") : myTurn(g, me) && answered(last(g).answer2);
        if (!ok) throw new Call.Fail("It is not your turn to choose a category.");
    }

    static Object randomCategories(Call c) throws Exception {
        User me = c.me();
        Game g = game(c, true);
        mayCreateStep(g, me.id);
        int max = seed().category_changes, price = price("change_category");
        if (integer(c, "try_count") > 0) {
            if (g.catChanges >= max) throw new Call.Fail("You cannot change the categories again.");
            if (me.coins < price) throw new Call.Fail("You need " + price + " coins for other categories; you have " + me.coins + ".");
            me.coins -= price;
            g.catChanges++;
        }
        Set<String> shown = new HashSet<>(java.util.Arrays.asList(c.arg("cat_ids").split(",")));
        List<Cat> pool = new ArrayList<>(), usable = new ArrayList<>();
        for (Cat k : seed().categories)
            if (bankOf(c, k.catid).size() >= QUESTIONS) {
                usable.add(k);
                if (!shown.contains(String.valueOf(k.catid))) pool.add(k);
            }
        // Categories not shown yet come first; shown ones fill up when too few are left.
        Collections.shuffle(pool);
        Collections.shuffle(usable);
        for (Cat k : usable) if (!pool.contains(k)) pool.add(k);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("categories", pool.subList(0, Math.min(3, pool.size())));
        m.put("price", g.catChanges < max ? String.valueOf(price) : "0");
        return m;
    }

    static List<Entry> bankOf(Call c, int catid) throws Exception {
        List<Entry> list = new ArrayList<>();
        for (Entry e : data(c).bank)
            if (e.catid == catid && e.status == 1) list.add(e);
        return list;
    }

    static QuizObject quizObject(Entry e) {
        QuizObject o = new QuizObject();
        o.Qid = e.qid;
        o.jsonquiz = e.q;
        return o;
    }

    static Object questions(Call c) throws Exception {
        Game g = game(c, true);
        mayCreateStep(g, c.me().id);
        List<Entry> list = bankOf(c, integer(c, "cat_id"));
        if (cat(integer(c, "cat_id")) == null || list.size() < QUESTIONS) throw new Call.Fail("This category has no questions.");
        Collections.shuffle(list);
        List<Object> out = new ArrayList<>();
        for (Entry e : list.subList(0, QUESTIONS)) out.add(quizObject(e));
        return out;
    }

    static Entry entry(Call c, long qid) throws Exception {
        for (Entry e : data(c).bank) if (e.qid == qid) return e;
        return null;
    }

    /**
     * A new step (step_id "") carries its questions in step_info; otherwise the caller answers the
     * opponent's last step. The server keeps its own copy of the questions and counts the right
     * answers itself; an unanswered question counts as -1.
     */
    static Object setStep(Call c) throws Exception {
        User me = c.me();
        Game g = game(c, true);
        Step step;
        if (c.arg("step_id").isEmpty()) {
            mayCreateStep(g, me.id);
            step = new Step();
            for (JsonElement o : JsonParser.parseString(c.raw("step_info")).getAsJsonArray()) {
                Entry e = entry(c, o.getAsJsonObject().get("Qid").getAsLong());
                if (e == null) throw new Call.Fail("Unknown question.");
                step.question.add(quizObject(e));
                if (step.category == null) step.category = cat(e.catid);
            }
            if (step.question.size() != QUESTIONS) throw new Call.Fail("A step has " + QUESTIONS + " questions.");
        } else {
            step = last(g);
            if (step == null || !step.step_id.equals(c.arg("step_id")) || answered(step.answer2) || !myTurn(g, me.id)
                    || step.answer1.UserID.equals(String.valueOf(me.id)))
                throw new Call.Fail("It is not your turn to answer this step.");
        }
        Answers sent = new Gson().fromJson(c.raw("answers"), Answers.class), mine = new Answers();
        mine.UserID = String.valueOf(me.id);
        int right = 0;
        for (QuizObject q : step.question) {
            Answer a = new Answer();
            a.Qid = (int) q.Qid;
            a.SelectedOption = -1;
            if (sent != null)
                for (Answer s : sent.Answers) if (s.Qid == a.Qid) a.SelectedOption = s.SelectedOption;
            if (a.SelectedOption == q.jsonquiz.answer) right++;
            mine.Answers.add(a);
        }
        if (c.arg("step_id").isEmpty()) {
            step.step_id = String.valueOf(data(c).nextStep++);
            step.answer1 = mine;
            g.steps.add(step);
            g.status = g.user1 == me.id ? "waiting1" : "waiting2";
            g.catChanges = 0;
        } else {
            step.answer2 = mine;
            if (g.steps.size() >= seed().steps) g.status = "finished";
        }
        if (g.user1 == me.id) g.score1 += right;
        else g.score2 += right;
        data(c).scores.put(me.id, score(c, me.id) + right);
        me.coins = Math.max(0, me.coins - Math.max(0, integer(c, "coins")));
        g.mtime = now();
        return Reply.ok("Your answers are saved: " + right + " of " + QUESTIONS + " right.");
    }

    /** As game.models.QuizZoneInfo; the game id is its Qid. */
    static Map<String, Object> zone(Call c, Game g) {
        User u1 = c.state.users.get(g.user1), u2 = c.state.users.get(g.user2);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user1", String.valueOf(g.user1));
        m.put("user2", String.valueOf(g.user2));
        m.put("score1", String.valueOf(g.score1));
        m.put("score2", String.valueOf(g.score2));
        m.put("Qid", g.id);
        m.put("mtime", g.mtime / 1000);
        m.put("steps", g.steps);
        m.put("user1_picture", u1 == null ? "" : u1.pic);
        m.put("user2_picture", u2 == null ? "" : u2.pic);
        m.put("user1_username", u1 == null ? "?" : u1.username);
        m.put("user2_username", u2 == null ? "?" : u2.username);
        try {
            m.put("user1_level", String.valueOf(score(c, g.user1) / LEVEL_POINTS + 1));
            m.put("user2_level", u2 == null ? "?" : String.valueOf(score(c, g.user2) / LEVEL_POINTS + 1));
        } catch (Exception ignored) {
        }
        m.put("status", g.status);
        return m;
    }

    /** The one who gives up scores 0 and the opponent wins (at least 1). */
    static Object whiteFlag(Call c) throws Exception {
        User me = c.me();
        Game g = game(c, false);
        if (g.status.equals("finished") || g.user2 == 0) throw new Call.Fail("You cannot give up this game.");
        g.status = "finished";
        if (g.user1 == me.id) {
            g.score1 = 0;
            g.score2 = Math.max(1, g.score2);
        } else {
            g.score2 = 0;
            g.score1 = Math.max(1, g.score1);
        }
        g.mtime = now();
        return Reply.ok("You gave up; your opponent wins.");
    }

    // ---------------------------------------------------------------- questions from users

    static Object sendQuestion(Call c) throws Exception {
        User me = c.me();
        Cat k = cat(integer(c, "cat_id"));
        if (k == null) throw new Call.Fail("There is no such category.");
        Question q = new Gson().fromJson(c.raw("question"), Question.class);
        boolean ok = q != null && q.question != null && q.question.trim().length() > 2 && q.options != null && q.options.size() == 4 && q.answer >= 1 && q.answer <= 4;
        for (int i = 0; ok && i < 4; i++) ok = q.options.get(i).title != null && q.options.get(i).title.trim().length() > 1;
        if (!ok) throw new Call.Fail("A question needs a text of three letters and four options of two.");
        for (int i = 0; i < 4; i++) q.options.get(i).id = i + 1;
        q.designer = me.username;
        Entry e = new Entry();
        e.qid = data(c).nextQid++;
        e.catid = k.catid;
        e.designerId = me.id;
        e.q = q;
        data(c).bank.add(e);
        return Reply.ok("Your question is sent. A supervisor will check it.");
    }

    /** As game.models.QuestionForConfirm. */
    static Map<String, Object> forConfirm(Call c, Entry e) throws Exception {
        Map<String, Object> m = new LinkedHashMap<>();
        Cat k = cat(e.catid);
        m.put("CatTitle", k == null ? "" : k.title);
        m.put("CategoryID", String.valueOf(e.catid));
        m.put("Qid", String.valueOf(e.qid));
        m.put("JsonQuiz", e.q);
        m.put("QStatus", e.status);
        return m;
    }

    static Object myQuestions(Call c) throws Exception {
        User me = c.me();
        List<Object> page = new ArrayList<>();
        List<Entry> mine = new ArrayList<>();
        for (Entry e : data(c).bank) if (e.designerId == me.id) mine.add(0, e);
        for (int i = integer(c, "offset"); i < mine.size() && page.size() < PAGE; i++) page.add(forConfirm(c, mine.get(i)));
        return page;
    }

    static void supervisor(Call c) throws Exception {
        User me = c.me();
        for (String name : seed().supervisors) if (name.equalsIgnoreCase(me.username)) return;
        throw new Call.Fail("Only the quiz's supervisors can do this.");
    }

    /** cat_id "0": the categories with questions to check; otherwise that category's questions. */
    static Object unconfirmed(Call c) throws Exception {
        supervisor(c);
        int catid = integer(c, "cat_id");
        List<Object> out = new ArrayList<>();
        for (Cat k : seed().categories)
            for (Entry e : data(c).bank)
                if (e.status == 0 && e.catid == k.catid && (catid == 0 || catid == k.catid)) {
                    if (catid == 0) {
                        out.add(k);
                        break;
                    }
                    out.add(forConfirm(c, e));
                }
        return out;
    }

    static Entry entryArg(Call c) throws Exception {
        Entry e = c.arg("qid").matches("\\d{1,18}") ? entry(c, Long.parseLong(c.arg("qid"))) : null;
        if (e == null) throw new Call.Fail("There is no such question.");
        return e;
    }

    /** status 1 accepts the question (in cat_id when given), 2 rejects it. */
    static Object confirm(Call c) throws Exception {
        supervisor(c);
        Entry e = entryArg(c);
        if (e.status != 0) throw new Call.Fail("This question was already checked.");
        String status = c.arg("status");
        if (!status.equals("1") && !status.equals("2")) throw new Call.Fail("Unknown decision.");
        if (cat(integer(c, "cat_id")) != null) e.catid = integer(c, "cat_id");
        e.status = Integer.parseInt(status);
        return Reply.ok(status.equals("1") ? "The question is now in the game." : "The question is rejected.");
    }

    static Object report(Call c) throws Exception {
        User me = c.me();
        Entry e = entryArg(c);
        if (!REASONS.contains(c.arg("reason"))) throw new Call.Fail("Choose a reason.");
        for (Report r : data(c).reports)
            if (r.qid == e.qid && r.by == me.id) throw new Call.Fail("You already reported this question.");
        Report r = new Report();
        r.id = data(c).nextReport++;
        r.qid = e.qid;
        r.by = me.id;
        r.reason = c.arg("reason");
        data(c).reports.add(r);
        return Reply.ok("Thank you. A supervisor will check this question.");
    }

    static Object reported(Call c) throws Exception {
        supervisor(c);
        List<Object> questions = new ArrayList<>();
        for (Report r : data(c).reports) {
            Map<String, Object> m = forConfirm(c, entry(c, r.qid));
            m.put("Reason", r.reason);
            m.put("ReportID", String.valueOf(r.id));
            questions.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Cats", seed().categories);
        m.put("Questions", questions);
        return m;
    }

    /** Closes a report; remove "1" takes the question out of the game and closes its other reports. */
    static Object checkReport(Call c) throws Exception {
        supervisor(c);
        Report report = null;
        for (Report r : data(c).reports) if (String.valueOf(r.id).equals(c.arg("report_id"))) report = r;
        if (report == null) throw new Call.Fail("This report is already closed.");
        boolean remove = c.arg("remove").equals("1");
        long qid = report.qid;
        data(c).reports.removeIf(r -> r.qid == qid && remove || r.id == Long.parseLong(c.arg("report_id")));
        if (remove) entry(c, qid).status = 2;
        return Reply.ok(remove ? "The question is taken out of the game." : "The question stays in the game.");
    }
}
