package ir.melvono.baham.game.models;

import java.io.Serializable;
import java.util.ArrayList;

/** Three categories to choose from and the price of another set ("0" = no more changes). */
public class QuizCatModel implements Serializable {
    private ArrayList<QuizCat> categories;
    private String price;

    public ArrayList<QuizCat> getCategories() {
        return categories;
    }

    public String getPrice() {
        return price;
    }
}
