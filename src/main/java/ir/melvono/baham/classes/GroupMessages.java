/*
 * Mutable record of one group message. It holds ids (MID, GID, Groupid and a local id), sender id,
 * name and picture, text, picture, video, sticker, file title, size and length, a delivery state
 * and a time. Most fields are private with paired accessors, while FTitle, FSize, sticker and
 * FLenght are public and can also be written directly.
 */
package ir.melvono.baham.classes;

public class GroupMessages {
    /**
     * These fields are public and also have setters, so direct writes and setter calls change the
     * same value. FSize is a String here, not a number.
     */
    public String FTitle, FSize, sticker;
    /**
     * Public long that starts at 0 until it is set by setFLenght or a direct write.
     */
    public long FLenght;
    /**
     * Groupid is an int while GID is a long. They are separate fields set by separate setters, so
     * they can hold different values.
     */
    private int Groupid, MDeliver;
    private long MID, GID;
    private String MText, MOwnerName, MOwnerPic, MVideo, extra_data, MPic;
    /**
     * localID is independent of MID, since setLocalID and setMID write different fields; all of
     * these start at 0.
     */
    private long MOwnerID, MTime, localID;

    public String getExtra_data() {
        return extra_data;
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

    /**
     * Delivery state kept as a plain int; no values are checked here.
     */
    public void setMDeliver(int MDeliver) {
        this.MDeliver = MDeliver;
    }

    public int getMDeliver() {
        return MDeliver;
    }

    public long getMID() {
        return MID;
    }

    public void setMID(long MID) {
        this.MID = MID;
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

    /**
     * Stored as given; the unit is not converted here.
     */
    public void setMTime(long MTime) {
        this.MTime = MTime;
    }

    public long getMOwnerID() {
        return MOwnerID;
    }

    public void setMOwnerID(long mOwnerID) {
        MOwnerID = mOwnerID;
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

    public void setGroupid(int groupid) {
        this.Groupid = groupid;
    }

    public String getMVideo() {
        return MVideo;
    }

    public long getLocalID() {
        return localID;
    }

    public long getGID() {
        return GID;
    }

    public void setGID(long GID) {
        this.GID = GID;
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
