/*
 * Holds one medal's picture, value, name, background, id, removable flag and a shape-or-graphical
 * type. The getters for value, background and type substitute "" or graphical when the field is
 * null.
 */
package ir.melvono.baham.classes;

public class medals {
    private String MPic, MValue, MName, MBackgroud=null;
    /**
     * removable is an int flag, and isRemovable is true only for 1, so both 0 and 2 read as not
     * removable.
     */
    private int MID,removable=0;
    private MedalType MType = MedalType.graphical;

    public boolean isRemovable() {
        return removable==1;
    }

    public String getMPic() {
        return MPic;
    }

    public void setMPic(String MPic) {
        this.MPic = MPic;
    }


    public int getMID() {
        return MID;
    }

    public void setMID(int MID) {
        this.MID = MID;
    }

    public String getMName() {
        return MName;
    }

    public void setMName(String MName) {
        this.MName = MName;
    }

    public String getMValue() {
        return MValue == null ? "" : MValue;
    }

    public void setMValue(String MValue) {
        this.MValue = MValue;
    }

    public String getMBackgroud() {
        return MBackgroud == null ? "" : MBackgroud;
    }

    public MedalType getMType() {
        return MType == null ? MedalType.graphical : MType;
    }

    public int getRemovable() {
        return removable;
    }

    public enum MedalType {shape, graphical }
}
