package ir.melvono.baham.game.models;

import ir.melvono.baham.game.enums.OfflineManagerStatus;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bundles a quiz in progress: its offline stage, coins, an answer counter, the step's required
 * data, the categories already seen, the user's answers and both scores. The two non-empty
 * constructors fill different stages: one sets the scores and the step data, and the other sets
 * only the seen categories. Every field a constructor leaves out keeps its initializer, so for
 * example the seen-categories constructor leaves both scores null but keeps a fresh
 * QuizCatRequiredData.
 */
public class QuizInfoPack implements Serializable {
    private OfflineManagerStatus offlineManagerStatus = OfflineManagerStatus.None;
    /**
     * AnsCounter has no initializer and so starts at 0 like Coins.
     */
    private int Coins = 0,AnsCounter;
    private QuizCatRequiredData quizCatRequiredData = new QuizCatRequiredData();
    private ArrayList<QuizCat> SeenCats = new ArrayList<>();
    private Answers QuizAnswers = new Answers();
    /**
     * Scores are strings and stay null unless the four-argument constructor or the setters fill
     * them.
     */
    private String Score1, Score2;

    public QuizInfoPack() {

    }

    public QuizInfoPack(OfflineManagerStatus offlineManagerStatus, String score1, String score2, QuizCatRequiredData QuizObjects) {
        this.offlineManagerStatus = offlineManagerStatus;
        Score1 = score1;
        Score2 = score2;
        // This replaces the default instance, so a null argument leaves the field null.
        quizCatRequiredData = QuizObjects;
    }

    public QuizInfoPack(OfflineManagerStatus offlineManagerStatus, ArrayList<QuizCat> SeenCats) {
        this.offlineManagerStatus = offlineManagerStatus;
        // This replaces the default empty list, so a null argument leaves the field null.
        this.SeenCats = SeenCats;
    }

    public OfflineManagerStatus getOfflineManagerStatus() {
        // A null stage, for example after setOfflineManagerStatus(null), reads as None.
        return offlineManagerStatus == null ? OfflineManagerStatus.None : offlineManagerStatus;
    }

    public void setOfflineManagerStatus(OfflineManagerStatus offlineManagerStatus) {
        this.offlineManagerStatus = offlineManagerStatus;
    }

    public String getScore1() {
        return Score1;
    }

    public void setScore1(String score1) {
        Score1 = score1;
    }

    public String getScore2() {
        return Score2;
    }

    public void setScore2(String score2) {
        this.Score2 = score2;
    }

    public int getCoins() {
        return Coins;
    }

    public void setCoins(int coins) {
        this.Coins = coins;
    }

    public QuizCatRequiredData getQuizCatRequiredData() {
        return quizCatRequiredData;
    }

    public void setQuizCatRequiredData(QuizCatRequiredData quizCatRequiredData) {
        this.quizCatRequiredData = quizCatRequiredData;
    }

    public ArrayList<QuizCat> getSeenCats() {
        return SeenCats;
    }

    public void setSeenCats(ArrayList<QuizCat> seenCats) {
        SeenCats = seenCats;
    }

    public Answers getQuizAnswers() {
        return QuizAnswers;
    }

    public int getAnsCounter() {
        return AnsCounter;
    }

    public void setQuizAnswers(Answers quizAnswers) {
        QuizAnswers = quizAnswers;
    }

    public void setAnsCounter(int ansCounter) {
        AnsCounter = ansCounter;
    }
}
