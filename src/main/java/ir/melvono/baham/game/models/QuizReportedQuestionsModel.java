/*
 * Holds the lists of categories and reported questions. Both are read-only and stay null until
 * something outside this class fills them.
 */
package ir.melvono.baham.game.models;

import java.io.Serializable;
import java.util.ArrayList;

public class QuizReportedQuestionsModel implements Serializable {
    private ArrayList<QuizCat> Cats;
    private ArrayList<QuestionForConfirm> Questions;

    public ArrayList<QuizCat> getCats() {
        return Cats;
    }

    public ArrayList<QuestionForConfirm> getQuestions() {
        return Questions;
    }
}
