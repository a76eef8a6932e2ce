/*
 * Serializable summary of one user with a message count and last message text, set once through
 * the constructor and then only read.
 */
package ir.melvono.baham.classes;

import java.io.Serializable;

public class PvUser implements Serializable {
    private long user_id;
    private String user_username, Profile_Picture,LastMessageText,MPic;
    private int MessagesCount;

    /**
     * Parameter order differs from field order: messagesCount comes before lastMessageText and
     * mPic.
     */
    public PvUser(long user_id, String user_username, String profile_Picture, int messagesCount, String lastMessageText, String mPic) {
        this.user_id = user_id;
        this.user_username = user_username;
        Profile_Picture = profile_Picture;
        MessagesCount = messagesCount;
        LastMessageText = lastMessageText;
        MPic = mPic;
    }

    public long getUser_id() {
        return user_id;
    }

    /**
     * Each String getter in this class maps null to an empty string; getUser_id and
     * getMessagesCount return primitives and need no such check.
     */
    public String getUser_username() {
        return user_username == null ? "":user_username;
    }

    public String getProfile_Picture() {
        return Profile_Picture == null ? "":Profile_Picture;
    }

    public int getMessagesCount() {
        return MessagesCount;
    }

    public String getLastMessageText() {
        return LastMessageText == null ? "":LastMessageText;
    }

    public String getMPic() {
        return MPic == null ? "":MPic;
    }
}
