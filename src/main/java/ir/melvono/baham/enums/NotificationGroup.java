package ir.melvono.baham.enums;

/** Notification ids: one notification per group, cancelled by id when its screen opens. */
public enum NotificationGroup {
    PV(1001), Group(1002), Channel(1003), Post(1004);

    private final int value;

    NotificationGroup(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
