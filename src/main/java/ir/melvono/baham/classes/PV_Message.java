/*
 * Serializable message record whose String getters never return null: each maps an unset or null
 * field to an empty string. Setters store values unchanged, so any conversion happens on each
 * read, not on write. The two text getters also turn every literal backslash-n pair into a real
 * newline. Status and JokeType are plain ints that read as 0 until set.
 */
package ir.melvono.baham.classes;

import java.io.Serializable;

public class PV_Message implements Serializable {

    /**
     * These fields are set only through the setters below; FLenght and extra_data keep their
     * spelling in the accessor names.
     */
    private String MID,UID,MPic,UName,UPic,Sticker,Type,Content,Message,FSize,FTitle,FLenght,MTime,extra_data,StanzaId;
    private int Status,JokeType;

    /**
     * Returns an empty string when MTime was never set or was set to null, so callers can use
     * string methods without a null check.
     */
    public String getMTime() {
        return MTime == null ? "":MTime;
    }

    public void setMTime(String MTime) {
        this.MTime = MTime;
    }

    public String getMID() {
        return MID == null ? "":MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getUID() {
        return UID == null ? "":UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getMPic() {
        return MPic == null ? "":MPic;
    }

    public void setMPic(String MPic) {
        this.MPic = MPic;
    }

    public String getUName() {
        return UName == null ? "":UName;
    }

    public void setUName(String UName) {
        this.UName = UName;
    }

    public String getUPic() {
        return UPic == null ? "":UPic;
    }

    public void setUPic(String UPic) {
        this.UPic = UPic;
    }

    public String getSticker() {
        return Sticker == null ? "":Sticker;
    }

    public void setSticker(String sticker) {
        Sticker = sticker;
    }

    public String getType() {
        return Type == null ? "":Type;
    }

    public void setType(String type) {
        Type = type;
    }

    /**
     * Example: a stored value a\nb, with backslash and n as two characters, is returned with a
     * line break between a and b; the field itself keeps the escaped form.
     */
    public String getContent() {
        return Content == null ? "":Content.replace("\\n","\n");
    }

    public void setContent(String content) {
        Content = content;
    }

    /**
     * Same null-to-empty and escape handling as getContent, applied to the Message field.
     */
    public String getMessage() {
        return Message == null ? "":Message.replace("\\n","\n");
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getFSize() {
        return FSize == null ? "":FSize;
    }

    public void setFSize(String FSize) {
        this.FSize = FSize;
    }

    public String getFTitle() {
        return FTitle == null ? "":FTitle;
    }

    public void setFTitle(String FTitle) {
        this.FTitle = FTitle;
    }

    public String getFLenght() {
        return FLenght == null ? "":FLenght;
    }

    public void setFLenght(String FLenght) {
        this.FLenght = FLenght;
    }

    public String getExtra_data() {
        return extra_data == null ? "":extra_data;
    }

    public void setExtra_data(String extra_data) {
        this.extra_data = extra_data;
    }

    public String getStanzaId() {
        return StanzaId == null ? "":StanzaId;
    }

    public void setStanzaId(String stanzaId) {
        StanzaId = stanzaId;
    }

    /**
     * Returns 0 until setStatus is called, since an int field cannot be null; the same holds for
     * getJokeType.
     */
    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getJokeType() {
        return JokeType;
    }

    public void setJokeType(int jokeType) {
        JokeType = jokeType;
    }
}
