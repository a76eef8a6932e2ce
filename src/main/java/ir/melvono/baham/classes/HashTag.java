/*
 * Holds an htitle and an hmcount. Both are strings, so the count is kept as text and never parsed.
 */
package ir.melvono.baham.classes;

public class HashTag {
    public String htitle, hmcount;

    public String getHtitle() {
        return htitle;
    }

    public void setHtitle(String htitle) {
        this.htitle = htitle;
    }

    public String getHmcount() {
        return hmcount;
    }

    public void setHmcount(String hmcount) {
        this.hmcount = hmcount;
    }
}
