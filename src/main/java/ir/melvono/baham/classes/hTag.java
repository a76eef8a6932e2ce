/*
 * Holds a selectable tag: a title and an ID set by the constructor, a count string, and a Selected
 * flag that starts false.
 */
package ir.melvono.baham.classes;

public class hTag{
    /**
     * Only mcount gets the empty-string initializer; Title and ID stay null until the constructor
     * assigns them.
     */
    private String Title,ID,mcount="";
    private Boolean Selected=false;
    public hTag(String Title,String ID){
        this.Title=Title;
        this.ID=ID;
    }

    public Boolean getSelected() {
        return Selected;
    }

    public void setSelected(Boolean selected) {
        Selected = selected;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getMcount() {
        return mcount;
    }

    public void setMcount(String mcount) {
        this.mcount = mcount;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }
}
