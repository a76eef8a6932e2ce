package ir.melvono.baham.classes;

import java.io.Serializable;

/**
 * A medal of the medal shop (Gson, from GetMedalsList / GetMedalChildList). price "" = not for
 * sale; has_child = it has levels (its children); mcount = how many users have it (numeric text);
 * chart_color "" = the chart's default colour.
 */
public class Medal implements Serializable {
    private String id = "", title = "", image = "", description = "", price = "", mcount = "0", chart_color = "", EnName = "";
    private boolean has_child;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public boolean getHas_child() {
        return has_child;
    }

    public String getMcount() {
        return mcount;
    }

    public String getChart_color() {
        return chart_color;
    }

    public String getEnName() {
        return EnName;
    }
}
