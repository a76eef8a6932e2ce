/*
 * Titled group of Sticker objects with a long id; the list starts as an empty ArrayList, so
 * getStickers returns null only after null is assigned through setStickers or the public field.
 */
package ir.melvono.baham.classes;

import java.util.ArrayList;
import java.util.List;

public class Stickers {
    public long ID;
    public String Title;
    public List<Sticker> Stickers=new ArrayList<>();

    public Stickers() {
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public List<Sticker> getStickers() {
        return Stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        Stickers = stickers;
    }
}
