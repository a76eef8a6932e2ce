/*
 * Account settings kept mostly as strings, plus an int contact flag and a sticker list. Only
 * getMName maps null to an empty string; the other String getters return null for fields never
 * set.
 */
package ir.melvono.baham.classes;

import java.util.List;

public class Settings {

    private String MID, MPic, MCover, MS_PicLock, MS_PrivateLock, MGolden, MConis, MConfirm, MName,MS_Status;
    private int MS_Contact;
    private List<Sticker> Stickers;

    public String getMName() {
        return MName == null ? "":MName;
    }

    /**
     * Reads the MS_Status field, which has no setter in this class.
     */
    public String getMS_Visibility() {
        return MS_Status;
    }

    public String getMID() {
        return MID;
    }

    /**
     * Converts the int flag to a boolean: only 1 gives true, so 0, 2 or any other value gives
     * false, including the default 0 when unset.
     */
    public boolean getContactAccess() {
        return MS_Contact == 1;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getMPic() {
        return MPic;
    }

    public void setMPic(String mPic) {
        MPic = mPic;
    }

    public String getMCover() {
        return MCover;
    }

    public void setMCover(String mCover) {
        MCover = mCover;
    }

    public String getMSPicLock() {
        return MS_PicLock;
    }

    public void setMSPicLock(String MS_PicLock) {
        this.MS_PicLock = MS_PicLock;
    }

    public String getMSPrivateLock() {
        return MS_PrivateLock;
    }

    public void setMSPrivateLock(String MS_PrivateLock) {
        this.MS_PrivateLock = MS_PrivateLock;
    }

    public String getMGolden() {
        return MGolden;
    }

    public void setMGolden(String MGolden) {
        this.MGolden = MGolden;
    }

    public String getMConis() {
        return MConis;
    }

    public void setMConis(String MConis) {
        this.MConis = MConis;
    }

    public String getMConfirm() {
        return MConfirm;
    }

    public void setMConfirm(String MConfirm) {
        this.MConfirm = MConfirm;
    }

    /**
     * Returns the stored list reference itself, so changes made by the caller affect this object;
     * null until setStickers is called.
     */
    public List<Sticker> getStickers() {
        return Stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        Stickers = stickers;
    }

}
