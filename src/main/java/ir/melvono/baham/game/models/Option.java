package ir.melvono.baham.game.models;

import java.io.Serializable;

/** One of the four options of a question; the id is what Question.answer names. */
public class Option implements Serializable {
    private int id;
    private String title;

    public Option(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
