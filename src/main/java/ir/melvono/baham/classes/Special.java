/*
 * Item with a picture URL, title, data and an int type, all set by the constructor; only data and
 * type have setters afterwards.
 */
package ir.melvono.baham.classes;

public class Special {
    private String PicURL;
    private String Data;
    String Title;

    public String getTitle() {
        return Title;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    /**
     * Declared after its accessors; field order does not affect behaviour.
     */
    private int Type;

    public Special(String picURL, String data,int Type,String Title) {
        PicURL = picURL;
        Data = data;
        this.Type = Type;
        this.Title = Title;
    }

    public String getPicURL() {
        return PicURL;
    }
}
