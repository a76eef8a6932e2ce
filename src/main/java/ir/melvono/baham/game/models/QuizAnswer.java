/*
 * Pairs a question id with the index of the chosen option.
 */
package ir.melvono.baham.game.models;

import java.io.Serializable;

public class QuizAnswer implements Serializable {
    private int Qid;
    /**
     * The constructor replaces this -1 starting value with its argument.
     */
    private int SelectedOption = -1;


    public QuizAnswer(int qid, int selectedOption) {
        SelectedOption = selectedOption;
        Qid = qid;
    }

    public void setQid(int Qid) {
        this.Qid = Qid;
    }

    public void setSelectedOption(int selectedOption) {
        SelectedOption = selectedOption;
    }

    public int getSelectedOption() {
        return SelectedOption;
    }

    public int getQid() {
        return Qid;
    }
}
