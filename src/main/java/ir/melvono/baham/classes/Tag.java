/*
 * Tag record with id, title, color and two counters. MCount and unreadCount start at 0; the
 * two-argument constructor leaves TagColor null, and the no-argument one leaves title and color
 * null too. Fields are package-private, so classes in this package can change them without the
 * setters.
 */
package ir.melvono.baham.classes;

public class Tag {
    int TagID;
    String TagTitle;
    String TagColor;
    int MCount = 0;
    int unreadCount = 0;

    public Tag() {}

    public Tag(int tag_id, String tag_title) {
        TagID = tag_id;
        TagTitle = tag_title;
    }

    public Tag(int tag_ID, String tagTitle, String tagColor) {
        TagID = tag_ID;
        TagTitle = tagTitle;
        TagColor = tagColor;
    }

    public int Get_TagId() {
        return TagID;
    }

    public int Get_MCount() {
        return MCount;
    }

    public int Get_UnreadCount() {
        return unreadCount;
    }

    public String Get_TagColor() {
        return TagColor;
    }

    public String Get_TagTitle() {
        return TagTitle;
    }

    public void set_TagId(int tag_id) {
        TagID = tag_id;
    }

    public void set_MCount(int m_count) {
        MCount = m_count;
    }

    public void set_UnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void set_TagColor(String tag_color) {
        TagColor = tag_color;
    }

    public void set_TagTitle(String tag_title) {
        TagTitle = tag_title;
    }

}
