/*
 * Describes content to share: a media type that defaults to Text, plus URL and text strings. Their
 * getters return "" in place of null, so callers get a string even after a setter stores null.
 */
package ir.melvono.baham.classes;

import ir.melvono.baham.enums.MediaTypes;

import java.io.Serializable;

public class mShareData implements Serializable {
    private MediaTypes Type;
    private String URL = "", Text = "";

    public mShareData() {
        Type = MediaTypes.Text;
    }

    public MediaTypes getType() {
        return Type;
    }

    public void setType(MediaTypes type) {
        Type = type;
    }

    public String getURL() {
        return URL == null ? "" : URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getText() {
        return Text == null ? "" : Text;
    }

    public void setText(String text) {
        Text = text;
    }

}
