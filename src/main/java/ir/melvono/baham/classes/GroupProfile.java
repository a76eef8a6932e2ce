/*
 * Mutable profile of a group: description, managers string, owner id, type and member count as
 * ints, a member-count string, and a list of LikerList members.
 */
package ir.melvono.baham.classes;

import java.util.ArrayList;
import java.util.List;

public class GroupProfile {
    /**
     * Members_Count is a String with only a getter, kept apart from the int MCount.
     */
    private String Desc, GManagers, GOwnerID, Members_Count;
    private int GType, MCount;
    /**
     * Starts as an empty list, so getMembers returns a non-null list until setMembers is given
     * null.
     */
    private List<LikerList> Members = new ArrayList<>();

    public String getMembers_Count() {
        return Members_Count;
    }

    public String getGManagers() {
        return GManagers;
    }

    public void setGManagers(String GManagers) {
        this.GManagers = GManagers;
    }

    public int getMCount() {
        return MCount;
    }

    public void setMCount(int mCount) {
        MCount = mCount;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public int getGType() {
        return GType;
    }

    public void setGType(int GType) {
        this.GType = GType;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this profile.
     */
    public List<LikerList> getMembers() {
        return Members;
    }

    public void setMembers(List<LikerList> members) {
        Members = members;
    }

    public String getGOwnerID() {
        return GOwnerID;
    }

    public void setGOwnerID(String GOwnerID) {
        this.GOwnerID = GOwnerID;
    }
}
