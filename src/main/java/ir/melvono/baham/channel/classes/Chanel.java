package ir.melvono.baham.channel.classes;

/**
 * One channel (or, with isgroup set, one group) as the server lists it: in the public channel
 * lists, in a channel link's info and inside a post's MessagePic.
 */
public class Chanel {
    private int cid, cownerid;
    private String cname, cpic, cdesc;
    private int members;
    private boolean isgroup;

    public int getCid() {
        return cid;
    }

    public String getCname() {
        return cname;
    }

    public String getCpic() {
        return cpic;
    }

    public int getCownerid() {
        return cownerid;
    }

    public String getCdesc() {
        return cdesc;
    }

    public int getMembers() {
        return members;
    }

    public boolean IsGroup() {
        return isgroup;
    }
}
