/*
 * Pairs a question id with its question. QuizCatRequiredData fills instances by parsing JSON with
 * Gson.
 */
package ir.melvono.baham.game.models;

import java.io.Serializable;

public class QuizObject implements Serializable {

    private int Qid;
    private Question jsonquiz;

    public int getQid() {
        return Qid;
    }

    public Question getJsonquiz() {
        return jsonquiz;
    }

}
