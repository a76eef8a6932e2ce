/*
 * Holds a channel's profile as strings: owner id, managers, link, description and member count.
 * The owner id is a String here, while the message class keeps ids as longs. memberscount has only
 * a getter, so it stays null unless filled outside these setters.
 */
package ir.melvono.baham.channel.classes;

public class ChanelProfile {

    private String COwnerID, CManagers, clink, Desc, memberscount;

    public String getMemberscount() {
        return memberscount;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public String getClink() {
        return clink;
    }

    public void setClink(String clink) {
        this.clink = clink;
    }

    public String getCManagers() {
        return CManagers;
    }

    public void setCManagers(String CManagers) {
        this.CManagers = CManagers;
    }

    public String getCOwnerID() {
        return COwnerID;
    }

    public void setCOwnerID(String COwnerID) {
        this.COwnerID = COwnerID;
    }
}
