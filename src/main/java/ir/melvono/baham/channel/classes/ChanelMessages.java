/*
 * Holds one channel message as a plain data object: ids, time, sender name and picture, text,
 * attached picture, video or sticker paths, and file title, size and length for attachments.
 * Fields are filled through the setters, or directly for the public ones. extra_data, status and
 * mview have getters but no setters here, so they keep their Java defaults (null or 0) unless
 * something outside these setters assigns them.
 */
package ir.melvono.baham.channel.classes;

public class ChanelMessages {
    /**
     * All ids and the time are longs that start at 0. localID is a separate field from MID, and
     * each has its own setter.
     */
    private long MID, MTime, MOwnerID, localID, CID, mview;
    /**
     * FLenght, FTitle, FSize and sticker are public and also have setters and getters, so callers
     * may write them either way with the same effect.
     */
    public long FLenght;
    public String FTitle, FSize;
    private String MText, MOwnerName, MOwnerPic, MVideo, MPic;
    /**
     * Groupid and MDeliver have setters and getters. status has only a getter, so within this
     * class it stays 0.
     */
    private int Groupid, MDeliver, status;
    private String extra_data;
    public String sticker;

    /**
     * Nothing in this class assigns extra_data, so this returns null unless outside code has set
     * the field.
     */
    public String getExtra_data() {
        return extra_data;
    }

    public int getStatus() {
        return status;
    }

    /**
     * mview has no setter here, so this returns 0 unless the field was filled from outside.
     */
    public long getMview() {
        return mview;
    }

    public void setLocalID(long localID) {
        this.localID = localID;
    }

    public void setMText(String MText) {
        this.MText = MText;
    }

    public void setMOwnerName(String MOwnerName) {
        this.MOwnerName = MOwnerName;
    }

    public void setMOwnerPic(String MOwnerPic) {
        this.MOwnerPic = MOwnerPic;
    }

    public void setMVideo(String MVideo) {
        this.MVideo = MVideo;
    }

    public void setFLenght(long FLenght) {
        this.FLenght = FLenght;
    }

    public void setFTitle(String FTitle) {
        this.FTitle = FTitle;
    }

    public void setFSize(String FSize) {
        this.FSize = FSize;
    }

    public void setMDeliver(int MDeliver) {
        this.MDeliver = MDeliver;
    }

    public int getMDeliver() {
        return MDeliver;
    }

    public long getMID() {
        return MID;
    }

    public void setMID(long mid) {
        MID = mid;
    }

    public String getSticker() {
        return sticker;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    public String getMText() {
        return MText;
    }

    public String getMPic() {
        return MPic;
    }

    public void setMPic(String MPic) {
        this.MPic = MPic;
    }

    public long getMTime() {
        return MTime;
    }

    public void setMTime(long MTime) {
        this.MTime = MTime;
    }

    public long getMOwnerID() {
        return MOwnerID;
    }

    public void setMOwnerID(long MOwnerID) {
        this.MOwnerID = MOwnerID;
    }

    public String getMOwnerName() {
        return MOwnerName;
    }

    public String getMOwnerPic() {
        return MOwnerPic;
    }

    public int getGroupid() {
        return Groupid;
    }

    public void setGroupid(int Groupid) {
        this.Groupid = Groupid;
    }

    public String getMVideo() {
        return MVideo;
    }

    public long getLocalID() {
        return localID;
    }


    public long getCID() {
        return CID;
    }

    public void setCID(long CID) {
        this.CID = CID;
    }

    public long getFLenght() {
        return FLenght;
    }

    public String getFTitle() {
        return FTitle;
    }

    public String getFSize() {
        return FSize;
    }
}
