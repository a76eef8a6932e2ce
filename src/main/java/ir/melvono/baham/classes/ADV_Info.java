/*
 * Holds one advertisement's link, image link, two AdType values and a two-state activity flag. It
 * is Serializable, so a whole object can be written out or passed along. Its accessors only read
 * or write fields, with no checks.
 */
package ir.melvono.baham.classes;

import ir.melvono.baham.enums.AdType;

import java.io.Serializable;

public class ADV_Info implements Serializable {
    private String Url, ImageUrl;
    private AdType Type, Popup;

    private isActivity Resana;

    public void setType(AdType type) {
        Type = type;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public AdType getType() {
        return Type;
    }

    public String getUrl() {
        return Url;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public AdType getPopup() {
        return Popup;
    }

    public isActivity getResana() {
        return Resana;
    }

    public void setPopup(AdType popup) {
        Popup = popup;
    }

    /**
     * The two states getResana can return.
     */
    public enum isActivity {
        Active,
        Deactivate,
    }
}
