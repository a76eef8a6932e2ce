/*
 * Read-only record of one option: a description, an mtype string, and boxed Integer price, days
 * and id, each of which may be null when unset.
 */
package ir.melvono.baham.classes;

public class ChattingValues {
    private String description, mtype;
    private Integer mprice, mdays, id;

    public String getDescription() {
        return description;
    }

    public String getMtype() {
        return mtype;
    }

    public Integer getMprice() {
        return mprice;
    }

    public Integer getMdays() {
        return mdays;
    }

    public Integer getId() {
        return id;
    }
}
