package ir.melvono.baham.classes;

/**
 * Title, text and time (ms) of a notification; Id is the group or channel id it belongs to, or
 * empty.
 */
public class NotificationModel {
    private final String Title, Text, Id;
    private final long Time;

    public NotificationModel(String title, String text, String id, String timeMs) {
        Title = title;
        Text = text;
        Id = id == null ? "" : id;
        long t;
        try {
            t = Long.parseLong(timeMs);
        } catch (NumberFormatException e) {
            t = 0L;
        }
        Time = t;
    }

    public NotificationModel(String title, String text, long timeMs) {
        this(title, text, "", String.valueOf(timeMs));
    }

    public String getTitle() {
        return Title;
    }

    public String getText() {
        return Text;
    }

    public String getId() {
        return Id;
    }

    /** 0 = no time given. */
    public long getTime() {
        return Time;
    }
}
