/*
 * Serializable picture name with a public selection flag that starts false and, having no setter,
 * is changed directly.
 */
package ir.melvono.baham.classes;

import java.io.Serializable;

public class Picture implements Serializable{
    public String Name;
    public boolean IsSelected=false;

    public Picture(String name) {
        Name = name;
    }

    public String getName() {
        return Name;
    }

    public boolean isSelected() {
        return IsSelected;
    }
}
