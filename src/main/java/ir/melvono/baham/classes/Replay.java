/*
 * Holds the message being replied to: its id, sender name, text, file URL and MessageType. Unlike
 * the other setters, setReply_message and setReply_FileURL store an empty string in place of null,
 * so those two getters return non-null once set, while a field never set still reads as null.
 */
package ir.melvono.baham.classes;

import ir.melvono.baham.enums.MessageType;

public class Replay {

    private String reply_messageID;
    private String reply_Username;
    private String reply_message,reply_FileURL;
    private MessageType reply_type;

    /**
     * reply_type stays null until setReply_type is called.
     */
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
        this.reply_message = reply_message == null?"":reply_message;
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
        this.reply_FileURL = reply_FileURL == null?"":reply_FileURL;
    }
}
