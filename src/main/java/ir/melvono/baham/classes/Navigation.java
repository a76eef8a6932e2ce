/*
 * One navigation entry: an int id, a title, an icon id and a Red flag. Only the three-argument
 * constructor can set the Red flag.
 */
package ir.melvono.baham.classes;

public class Navigation {
    public int ID, Icon;
    public String Title;
    private boolean Red = false;

    /**
     * Leaves Red false and Icon 0.
     */
    public Navigation(int id, String title) {
        ID = id;
        Title = title;
    }

    public Navigation(int id, String title, boolean red) {
        ID = id;
        Title = title;
        Red = red;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public boolean isRed() {
        return Red;
    }
}
