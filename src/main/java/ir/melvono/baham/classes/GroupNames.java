/*
 * Mutable record of a group entry: name, picture, owner id, group id, description, an int ID, and
 * a user id with a reason, each behind a getter and setter.
 */
package ir.melvono.baham.classes;

public class GroupNames {
    private String Name, GPic, gownerid, gid, Description, user_id, user_reason;
    /**
     * The int ID is separate from the String gid, and each can be set on its own.
     */
    private int ID;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_reason() {
        return user_reason;
    }

    public void setUser_reason(String user_reason) {
        this.user_reason = user_reason;
    }

    public String getGownerid() {
        return gownerid;
    }

    public void setGownerid(String gownerid) {
        this.gownerid = gownerid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    /**
     * Returns "" when no picture is set, so callers get a string instead of null. The other
     * getters here can return null.
     */
    public String getGPic() {
        return GPic == null ? "" : GPic;
    }

    public void setGPic(String GPic) {
        this.GPic = GPic;
    }

    /**
     * getDesc and setDesc read and write the Description field.
     */
    public String getDesc() {
        return Description;
    }

    public void setDesc(String desc) {
        Description = desc;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

}
