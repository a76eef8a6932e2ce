/*
 * Serializable record of one user entry. It holds an id, username, picture, status text, colour, a
 * time, a user type, and two flags, Selected and Manager, each with its own setter.
 */
package ir.melvono.baham.classes;

import java.io.Serializable;

public class LikerList implements Serializable {
    public long Time, user_id;
    /**
     * Has a getter only; the int type code is not checked.
     */
    private int user_type;
    /**
     * StatusM and UColor start as "". Profile_Picture starts null, but its getter maps null to "".
     */
    public String Profile_Picture, user_username, StatusM = "", UColor = "";
    /**
     * Selected is set to false explicitly; Manager is also false, as the boolean default.
     */
    public boolean Selected = false, Manager;

    public boolean isManager() {
        return Manager;
    }

    public void setManager(boolean manager) {
        Manager = manager;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getUser_username() {
        return user_username;
    }

    public void setUser_username(String user_username) {
        this.user_username = user_username;
    }


    public String getProfile_Picture() {
        return Profile_Picture == null ? "" : Profile_Picture;
    }

    public void setProfile_Picture(String profile_Picture) {
        Profile_Picture = profile_Picture;
    }

    public String getStatusM() {
        return StatusM;
    }

    public void setStatusM(String StatusM) {
        this.StatusM = StatusM;
    }

    public String getUColor() {
        return UColor;
    }

    public void setUColor(String UColor) {
        this.UColor = UColor;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    public int getUser_type() {
        return user_type;
    }
}
