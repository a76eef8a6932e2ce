/*
 * Holds details of another message — its id, username, text, file URL and MessageType — plus an
 * Info object. The Info object exists from construction.
 */
package ir.melvono.baham.classes;

import ir.melvono.baham.enums.MessageType;

public class Extra_Data {
    private String reply_messageID, reply_Username, reply_message, reply_FileURL;
    private MessageType reply_type;
    /**
     * Created eagerly, so getInfo returns a usable object unless setInfo is later given null.
     */
    private Info info = new Info();

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public MessageType getReply_type() {
        return reply_type;
    }

    public void setReply_type(MessageType reply_type) {
        this.reply_type = reply_type;
    }

    public void setReply_messageID(String reply_messageID) {
        this.reply_messageID = reply_messageID;
    }

    public void setReply_Username(String reply_Username) {
        this.reply_Username = reply_Username;
    }

    public void setReply_message(String reply_message) {
        // Turns null into "". The getter still returns null if this setter was never called.
        this.reply_message = reply_message == null ? "" : reply_message;
    }

    public String getReply_messageID() {
        return reply_messageID;
    }

    public String getReply_Username() {
        return reply_Username;
    }

    public String getReply_message() {
        return reply_message;
    }

    public String getReply_FileURL() {
        return reply_FileURL;
    }

    public void setReply_FileURL(String reply_FileURL) {
        // Same null-to-"" rule as setReply_message. The id and username setters store null as
        // given.
        this.reply_FileURL = reply_FileURL == null ? "" : reply_FileURL;
    }
}
