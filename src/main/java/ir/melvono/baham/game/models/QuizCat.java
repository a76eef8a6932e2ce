package ir.melvono.baham.game.models;

import java.io.Serializable;

/** A quiz category as the server sends it (and as the app sends it back in CatInfo). */
public class QuizCat implements Serializable {
    private int catid;
    private String title;

    public int getCatid() {
        return catid;
    }

    public String getTitle() {
        return title;
    }
}
