/*
 * Notification content with title, description, picture and link strings and an int ID. The
 * getters turn null into "", so any field can be read without null checks.
 */
package ir.melvono.baham.classes;

public class NotificationObject {
    private String Title, Description, Pic, Link;
    private int ID;

    /**
     * Leaves every string null, which the getters report as "".
     */
    public NotificationObject() {
    }

    /**
     * ID is not set here and stays 0. Link is assigned only in this constructor.
     */
    public NotificationObject(String title, String description, String pic, String link) {
        Title = title;
        Description = description;
        Pic = pic;
        Link = link;

    }

    public String getTitle() {
        return Title == null ? "" : Title;
    }

    /**
     * Reads the same field that setDescription writes.
     */
    public String getDesc() {
        return Description == null ? "" : Description;
    }

    public String getPic() {
        return Pic == null ? "" : Pic;
    }

    public String getLink() {
        return Link == null ? "" : Link;
    }

    public int getID() {
        return ID;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setPic(String pic) {
        Pic = pic;
    }
}
