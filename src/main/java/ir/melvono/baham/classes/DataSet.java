/*
 * Holds one message as public fields that are filled directly. Getters turn each null string into
 * "", so callers can use the values without null checks. A second group of private fields tracks a
 * download of the message's file: setDownloadInfo records the conversation type, a scale id and a
 * download id in one call, and setDownloadedFileUri stores a Uri separately.
 */
package ir.melvono.baham.classes;

import android.net.Uri;

import ir.melvono.baham.enums.ConversationParentType;

public class DataSet {

    public long MessageTime;
    /**
     * All three ints start at 0; MessageType is set to 0 explicitly.
     */
    public int MessageView, JokeDeliver, MessageType = 0;
    /**
     * Several strings start as "". Because the fields are public they can still be set to null,
     * which is why their getters check for null as well.
     */
    public String MessageOwnerID, MessageID, MessageText, MessageOwnerPic, MessageOwnerName, _Pic, FileTitle, _Sticker, Content = "", Screenshot = "", GroupOrChannelID = "", Extra_Data = "";
    /**
     * Boxed Long, so getFileSize and getFileLength return null when nothing was set, and unboxing
     * that null throws.
     */
    public Long FileSize, FileLength;


    private String ScaleID;
    private long DownloadID;
    /**
     * Null until setDownloadedFileUri is called; setDownloadInfo does not touch it.
     */
    private Uri DownloadedFile;
    private ConversationParentType conversationType;

    /**
     * Leaves every field at its default, so for example getMessageID returns "".
     */
    public DataSet() {
    }

    public DataSet(String messageID) {
        MessageID = messageID;
    }

    public String getMessageID() {
        return MessageID == null ? "" : MessageID;
    }

    public String getMessageOwnerName() {
        return MessageOwnerName == null ? "" : MessageOwnerName;
    }

    public String getMessageText() {
        return MessageText == null ? "" : MessageText;
    }

    public String getMessageOwnerPic() {
        return MessageOwnerPic == null ? "" : MessageOwnerPic;
    }

    public String getMessageOwnerID() {
        return MessageOwnerID == null ? "" : MessageOwnerID;
    }

    public long getMessageTime() {
        return MessageTime;
    }

    public int getMessageView() {
        return MessageView;
    }

    public int getJokeDeliver() {
        return JokeDeliver;
    }

    public String get_Pic() {
        return _Pic == null ? "" : _Pic;
    }

    public String getFileTitle() {
        return FileTitle == null ? "" : FileTitle;
    }

    public Long getFileSize() {
        return FileSize;
    }

    public Long getFileLength() {
        return FileLength;
    }

    public String get_Sticker() {
        return _Sticker == null ? "" : _Sticker;
    }

    public int getMessageType() {
        return MessageType;
    }

    public String getContent() {
        return Content == null ? "" : Content;
    }

    public String getScreenshot() {
        return Screenshot == null ? "" : Screenshot;
    }

    public String getGroupOrChannelID() {
        return GroupOrChannelID==null?"":GroupOrChannelID;
    }

    public String getExtra_Data() {
        return Extra_Data == null ? "" : Extra_Data;
    }

    public ConversationParentType getConversationType() {
        return conversationType;
    }

    public String getScaleID() {
        return ScaleID;
    }

    public long getDownloadID() {
        return DownloadID;
    }

    /**
     * Sets the type, scale id and download id together, so all three always come from the same
     * call.
     */
    public void setDownloadInfo(ConversationParentType conversationParentType, String scaleID, long downloadID) {
        conversationType = conversationParentType;
        ScaleID = scaleID;
        DownloadID = downloadID;
    }

    public Uri getDownloadedFileUri() {
        return DownloadedFile;
    }

    public void setDownloadedFileUri(Uri downloadedFile) {
        DownloadedFile = downloadedFile;
    }
}
