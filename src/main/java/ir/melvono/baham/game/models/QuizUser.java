/*
 * Extends LikerList with a quiz level and score, both read-only here.
 */
package ir.melvono.baham.game.models;

import ir.melvono.baham.classes.LikerList;

import java.io.Serializable;

public class QuizUser extends LikerList implements Serializable {
    private int Level,Score;

    public int getLevel() {
        return Level;
    }

    public int getScore() {
        return Score;
    }
}
