/*
 * Gives the outcome of an answered question, each with a fixed code returned by getValue: 0, 1 or
 * 2.
 */
package ir.melvono.baham.game.enums;

public enum QuestionStatus {
    NotAnswered(0),
    True(1),
    False(2);

    private final int value;

    private QuestionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
