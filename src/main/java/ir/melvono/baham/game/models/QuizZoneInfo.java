/*
 * Describes one game between two users as shown in the open-games list. Scores and levels are kept
 * as strings alongside pictures, names, a Qid, a timestamp, the steps and the status. The
 * status-only constructor leaves Qid at 0, so OpenGamesAdapter renders that entry as a header.
 */
package ir.melvono.baham.game.models;

import ir.melvono.baham.game.enums.GameStatus;

import java.io.Serializable;
import java.util.ArrayList;

public class QuizZoneInfo implements Serializable {

    private String user1;
    private String user2;
    private String score1;
    private String score2;
    private int Qid;
    private long mtime;
    private ArrayList<Steps> steps;
    private String user1_picture, user2_picture;
    private String user1_username, user2_username;
    private String user1_level, user2_level;
    private GameStatus status;

    public long getMtime() {
        // Returns the stored value times 1000. For example, 1500 becomes 1500000, which
        // OpenGamesAdapter passes to PrettyTime.
        return mtime * 1000;
    }

    public QuizZoneInfo(GameStatus status) {
        this.status = status;
    }

    public String getUser1() {
        return user1;
    }

    public String getUser2() {
        return user2;
    }

    public String getScore1() {
        return score1;
    }

    public String getScore2() {
        return score2;
    }

    public GameStatus getStatus() {
        // A null status reads as NULL, which the adapter's header title turns into Unknown.
        return status == null ? GameStatus.NULL : status;
    }

    public ArrayList<Steps> getSteps() {
        // A null list yields a new empty list that is not stored.
        return steps == null ? new ArrayList<Steps>() : steps;
    }

    public int getQid() {
        return Qid;
    }

    public String getUser1_picture() {
        return user1_picture;
    }

    public String getUser2_picture() {
        return user2_picture;
    }

    public String getUser1_username() {
        return user1_username;
    }

    public String getUser2_username() {
        // A missing opponent name or level shows as "?". user1_username has no such fallback and
        // can return null.
        return user2_username == null ? "?" : user2_username;
    }

    public String getUser1_level() {
        return user1_level == null ? "?" : user1_level;
    }

    public String getUser2_level() {
        return user2_level == null ? "?" : user2_level;
    }
}
