/*
 * Holds what one quiz step needs: the game id, category info, step id and its questions. The
 * questions can be set directly or parsed from a JSON array.
 */
package ir.melvono.baham.game.models;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

public class QuizCatRequiredData implements Serializable {
    private String GameID;
    /**
     * CatInfo and StepID start as empty strings, while GameID and QuizData start as null.
     */
    private String CatInfo = "";
    private String StepID = "";
    private ArrayList<QuizObject> QuizData;


    public ArrayList<QuizObject> getQuizData() {
        return QuizData;
    }


    public void setQuizData(ArrayList<QuizObject> quizData) {
        QuizData = quizData;
    }

    /**
     * The TypeToken keeps the ArrayList<QuizObject> element type through erasure so that Gson
     * builds QuizObject elements. Malformed JSON throws JsonSyntaxException, and null input leaves
     * QuizData null.
     */
    public void setQuizData(String s) {
        QuizData = new GsonBuilder().create().fromJson(s, new TypeToken<ArrayList<QuizObject>>() {
        }.getType());
    }

    public String getCatInfo() {
        return CatInfo;
    }

    public void setCatInfo(String catInfo) {
        this.CatInfo = catInfo;
    }

    public String getStepID() {
        return StepID;
    }


    public void setStepID(String stepID) {
        StepID = stepID;
    }

    public String getGameID() {
        return GameID;
    }

    public void setGameID(String gameID) {
        GameID = gameID;
    }
}
