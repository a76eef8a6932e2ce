/*
 * Plain holder for an offer's SKU and two text fields, Desc and Description, each read and written
 * by its own getter and setter with no checks.
 */
package ir.melvono.baham.classes;

public class AmazingOffer {
    private String Desc, SKU, Description;

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public String getSKU() {
        return SKU;
    }

    public void setSKU(String SKU) {
        this.SKU = SKU;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }
}
