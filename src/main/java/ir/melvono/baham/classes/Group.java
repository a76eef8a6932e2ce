package ir.melvono.baham.classes;

/**
 * A group as the server lists it (public groups, my groups, the group of an invite link).
 */
public class Group {
    private int gid, gownerid, gpublic, gmcount;
    private String gname, gpic, gdesc;
    private boolean member;

    public int getGid() {
        return gid;
    }

    public String getGname() {
        return gname;
    }

    /** A full URL, or a file name under Public_Data.GroupPicURL; "" when the group has no logo. */
    public String getGpic() {
        return gpic == null ? "" : gpic;
    }

    public int getGownerid() {
        return gownerid;
    }

    /** 1 = public. */
    public int getGpublic() {
        return gpublic;
    }

    public String getGdesc() {
        return gdesc == null ? "" : gdesc;
    }

    public int getGmcount() {
        return gmcount;
    }

    /** Whether the asking user belongs to the group. */
    public boolean isMember() {
        return member;
    }
}
