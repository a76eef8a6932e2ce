/*
 * Read-only user entry with id, name, picture, cover, status, color and a description; nothing in
 * the class assigns the fields.
 */
package ir.melvono.baham.classes;

public class UserForManage {
    String user_id;
    private String user_username,Profile_Picture,cover_location,reporter_description,StatusM,UColor;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_username() {
        return user_username;
    }

    public String getProfile_Picture() {
        return Profile_Picture;
    }

    public String getStatusM() {
        return StatusM;
    }

    /**
     * Turns null into an empty string and writes it back, then returns "-" for any text of three
     * characters or fewer. Example: "ab" gives "-", while "abcd" is returned as is.
     */
    public String getReporter_description() {
        reporter_description = reporter_description == null ? "":reporter_description;
        return reporter_description.length() > 3 ? reporter_description:"-";
    }

    public String getUColor() {
        return UColor;
    }

    public String getCover_location() {
        return cover_location;
    }
}
