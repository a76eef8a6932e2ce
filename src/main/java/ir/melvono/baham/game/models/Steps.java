/*
 * Describes one step of a game: its id, the chosen category, the questions asked and each user's
 * answers.
 */
package ir.melvono.baham.game.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Steps implements Serializable {
    private String step_id;
    private QuizCat category;
    private Answers answer2;
    private Answers answer1;
    private ArrayList<QuizObject> question;

    public ArrayList<QuizObject> getQuestion() {
        return question;
    }


    public Answers getAnswer1() {
        return answer1;
    }

    public Answers getAnswer2() {
        // A null answer2 yields a new empty Answers that is not stored, while answer1 is returned
        // as is, even when null.
        return answer2 == null ? new Answers() : answer2;
    }

    public QuizCat getCategory() {
        return category;
    }


    public String getStep_id() {
        return step_id;
    }

    public void setQuestion(ArrayList<QuizObject> question) {
        this.question = question;
    }

    public void setAnswer1(Answers answer1) {
        this.answer1 = answer1;
    }

    public void setCategory(QuizCat category) {
        this.category = category;
    }
}
