package ir.melvono.baham.classes;

/** A help topic: its page is HelpPagesURL + ID + ".html"; Color / Color2 tint the toolbar and status bar. */
public class help {
    private int ID;
    private String Name, Color, Color2, EnName;

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getColor() {
        return Color;
    }

    public String getColor2() {
        return Color2;
    }

    public String getEnName() {
        return EnName;
    }
}
