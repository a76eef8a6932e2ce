/*
 * Holds a server reply with an error code, a message string, a link and an MID kept as text.
 */
package ir.melvono.baham.classes;

public class ServerJson {
    private Integer error;
    private String str,link;
    private String MID;

    /**
     * Parses MID as an int, treating an empty string as 0; MID must be set, and non-numeric text
     * makes Integer.valueOf throw NumberFormatException. Example: "42" gives 42.
     */
    public int getMID() {
        return Integer.valueOf(MID.isEmpty() ? "0" : MID);
    }

    public String getStringMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public Integer getError() {
        return error;
    }

    /**
     * Unboxes error, so it must be set first; only the value -1 counts as an error.
     */
    public boolean IsError() {
        return error == -1;
    }

    public void setError(Integer error) {
        this.error = error;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
