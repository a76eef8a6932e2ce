/*
 * Serializable record of a contact built from a name and mobile number. Setters later add a user
 * id, picture, username, a Pixeli flag and an int follow status.
 */
package ir.melvono.baham.classes;

import java.io.Serializable;

public class Contact implements Serializable {
    /**
     * Name and user_mobile come from the constructor; the other three strings default to "".
     */
    private String Name, user_mobile, user_id = "", Profile_Picture = "", user_username = "";
    private boolean Pixeli = false;
    /**
     * Starts at 0; no range is checked by setFStatus.
     */
    private int follow_status = 0;

    public Contact(String name, String mobile) {
        Name = name;
        user_mobile = mobile;
    }

    public int getFStatus() {
        return follow_status;
    }

    public void setFStatus(int follow_status) {
        this.follow_status = follow_status;
    }

    public boolean isPixeli() {
        return Pixeli;
    }

    public void setPixeli(boolean pixeli) {
        Pixeli = pixeli;
    }

    /**
     * Returns "0" when user_id was set to null, so callers that parse it as a number get 0 instead
     * of an exception. The default empty string is returned as is.
     */
    public String getUser_id() {
        return user_id == null ? "0" : user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getProfile_Picture() {
        return Profile_Picture;
    }

    public void setProfile_Picture(String profile_Picture) {
        Profile_Picture = profile_Picture;
    }

    public String getUser_username() {
        return user_username;
    }

    public void setUser_username(String user_username) {
        this.user_username = user_username;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

}
