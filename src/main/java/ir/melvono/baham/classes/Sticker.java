/*
 * Serializable sticker record with int ID, price, count, special, discount and sort values and
 * String name, description, designer, English name and active fields. Four constructors fill
 * different subsets, and fields a constructor skips keep their defaults of 0 or null. The two long
 * constructors route every value through the setters, so logic added to a setter also applies at
 * construction.
 */
package ir.melvono.baham.classes;

import java.io.Serializable;

public class Sticker implements Serializable {
    private int ID, Price, Count,special,Discount,sort;
    private String Name, Description, Designer, EnName,Active;

    /**
     * sort is set by no constructor; only setSort changes it.
     */
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Sets only ID, name, count and EnName; price, discount, special and sort stay 0, and
     * description, designer and Active stay null.
     */
    public Sticker(int ID, String name, int count, String enName) {
        this.ID = ID;
        Name = name;
        Count = count;
        EnName = enName;
    }

    public Sticker(int id, String name, int price, int count, String description, String designer, String enName, int special, int discount) {
        setID(id);
        setName(name);
        setPrice(price);
        setCount(count);
        setDescription(description);
        setDesigner(designer);
        setEnName(enName);
        setSpecial(special);
        setDiscount(discount);
    }

    /**
     * Same as the nine-argument constructor plus Active, which the other constructors leave null.
     */
    public Sticker(int id, String name, int price, int count, String description, String designer, String enName, int special, int discount, String Active) {
        setID(id);
        setName(name);
        setPrice(price);
        setCount(count);
        setDescription(description);
        setDesigner(designer);
        setEnName(enName);
        setSpecial(special);
        setDiscount(discount);
        setActive(Active);
    }

    /**
     * Leaves every field at its default, for code that fills the object through setters.
     */
    public Sticker() {
    }

    public int getDiscount() {
        return Discount;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getPrice() {
        return Price;
    }

    public void setPrice(int price) {
        Price = price;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getDesigner() {
        return Designer;
    }

    public void setDesigner(String designer) {
        Designer = designer;
    }

    public String getEnName() {
        return EnName;
    }

    public void setEnName(String enName) {
        EnName = enName;
    }

    public int getSpecial() {
        return special;
    }

    public void setSpecial(int special) {
        this.special = special;
    }

    public void setDiscount(int discount) {
        Discount = discount;
    }

    public String getActive() {
        return Active;
    }

    public void setActive(String active) {
        Active = active;
    }
}
