package ir.melvono.baham.classes;

/**
 * One support ticket as GetTickets / GetSupportTickets send it. Status: 1 waiting for support,
 * 3 answered, 5 closed. mTime is in seconds.
 */
public class Ticket {
    private int id, status, type;
    private String subject;
    private long mTime;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public int getType() {
        return type;
    }

    public long getmTime() {
        return mTime;
    }
}
