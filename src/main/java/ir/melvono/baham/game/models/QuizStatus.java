/*
 * Holds the player's quiz standing: the open games, coins as text, score, level, rank, score
 * progress and the terms of unlimited play.
 */
package ir.melvono.baham.game.models;

import java.io.Serializable;
import java.util.ArrayList;

public class QuizStatus implements Serializable {
    private ArrayList<QuizZoneInfo> OpenGames;
    private String Coins;
    private int
            Score,
            Level, Rank, NeededScore, HavedScore;
    /**
     * These two are stored as strings, and their getters replace null.
     */
    private String UnlimitedPlayTime, UnlimitedPrice;

    public void setOpenGames(ArrayList<QuizZoneInfo> openGames) {
        OpenGames = openGames;
    }

    public ArrayList<QuizZoneInfo> getOpenGames() {
        return OpenGames;
    }

    public int getScore() {
        return Score;
    }

    public void setScore(int score) {
        this.Score = score;
    }

    public int getLevel() {
        return Level;
    }

    public int getRank() {
        return Rank;
    }

    public String getCoins() {
        return Coins;
    }

    public int getNeededScore() {
        return NeededScore;
    }

    public int getHavedScore() {
        return HavedScore;
    }

    public String getUnlimitedPlayTime() {
        // A missing play time reads as "0" and a missing price as an empty string, so neither
        // getter returns null.
        return UnlimitedPlayTime == null ? "0" : UnlimitedPlayTime;
    }

    public String getUnlimitedPrice() {
        return UnlimitedPrice == null ? "" : UnlimitedPrice;
    }

}
