/*
 * Serializable data for one quiz question. options starts as an empty list rather than null, so a
 * new Question has a usable list before setOptions is called.
 */
package ir.melvono.baham.game.models;

import java.io.Serializable;
import java.util.ArrayList;

/** A quiz question: its text, the options, the id of the right option and who wrote it. */
public class Question implements Serializable {
    private String question, designer;
    private ArrayList<Option> options = new ArrayList<>();
    /**
     * The id of the right option, compared against Option.getId, not an index into options;
     * bindQuestion and GameStatusAdapter both match it that way.
     */
    private int answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getDesigner() {
        return designer;
    }

    public void setDesigner(String designer) {
        this.designer = designer;
    }

    public ArrayList<Option> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }
}
