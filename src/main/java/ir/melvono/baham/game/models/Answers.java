/*
 * Holds one user's quiz answers together with that user's id, and can be serialized.
 */
package ir.melvono.baham.game.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Answers implements Serializable {
    private ArrayList<QuizAnswer> Answers = new ArrayList<>();
    private String UserID = "";

    public ArrayList<QuizAnswer> getAnswers() {
        // If the list was set to null, this returns a new empty list that is not stored, so
        // additions to it are lost.
        return Answers == null ? new ArrayList<QuizAnswer>() : Answers;
    }

    public void setAnswers(ArrayList<QuizAnswer> answers) {
        Answers = answers;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        this.UserID = userID;
    }
}
