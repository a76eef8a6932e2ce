/*
 * Read-only bundle of two ids, a shake2gift string, a TopMSG and a NotificationObject. Most
 * getters turn null into "" or an empty TopMSG, while getNotification can return null.
 */
package ir.melvono.baham.classes;

public class LastIDs {
    private String LSID, LSPID, shake2gift;
    private TopMSG TopMSG;
    private NotificationObject Notification;

    public String getLSID() {
        return LSID == null ? "" : LSID;
    }

    public String getLSPID() {
        return LSPID == null ? "" : LSPID;
    }

    public LastIDs.TopMSG getTopMSG() {
        // Builds a fresh, empty TopMSG on each call when none is stored.
        return TopMSG == null ? new TopMSG() : TopMSG;
    }

    public String getShake2gift() {
        return shake2gift == null ? "" : shake2gift;
    }

    public NotificationObject getNotification() {
        return Notification;
    }

    /**
     * Inner (non-static) class, so each TopMSG is tied to a LastIDs instance. Its getters also map
     * null to "".
     */
    public class TopMSG {
        private String message, id, link;

        public String getLink() {
            return link == null ? "" : link;
        }

        public String getId() {
            return id == null ? "" : id;
        }

        public String getMessage() {
            return message == null ? "" : message;
        }
    }
}
