/*
 * Describes one media item picked for sending, with its file path, caption, selection flag, file
 * size, duration and screenshot path. It travels between Android components as a Parcelable. The
 * constructors read the size from disk with File.length(). For video and sound they ask
 * Public_Function for the duration, and for video also for a screenshot. writeToParcel and the
 * Parcel constructor must keep the same field order: Url, Text, Selected, videoLength,
 * ScreenShotURL, FileSize, MediaType.
 */
package ir.melvono.baham.channel.classes;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ir.melvono.baham.enums.MediaTypes;
import ir.melvono.baham.share.Public_Function;

import java.io.File;

public class MediaData implements Parcelable {
    private String Url, Text, ScreenShotURL;
    private long FileSize;
    private int videoLength;
    private MediaTypes MediaType;
    private boolean Selected;

    /**
     * The item is always typed as Image. File.length() returns 0 for a path that does not exist,
     * so a missing file gives FileSize 0 rather than an error.
     */
    public MediaData(String Url) {
        this.MediaType = MediaTypes.Image;
        this.Url = Url;
        Text = "";
        Selected = true;
        videoLength = 0;
        ScreenShotURL = "";
        FileSize = 0;
        File f = new File(Url);
        FileSize = f.length();
    }

    /**
     * A Video item gets both a duration and a screenshot path, and a Sound item gets only a
     * duration. Every other type keeps videoLength 0 and an empty screenshot path.
     */
    public MediaData(MediaTypes mediaTypes, String Url, Context ctx) {
        this.MediaType = mediaTypes;
        this.Url = Url;
        Text = "";
        Selected = true;
        videoLength = 0;
        ScreenShotURL = "";
        FileSize = 0;
        File f = new File(Url);
        FileSize = f.length();
        if (mediaTypes == MediaTypes.Video) {
            videoLength = Public_Function.get_media_lenght(Url, ctx);
            ScreenShotURL = Public_Function.get_screenshot(Url, ctx);
        } else if (mediaTypes == MediaTypes.Sound) {
            videoLength = Public_Function.get_media_lenght(Url, ctx);
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Changing one side without
     * the other shifts every later field.
     */
    private MediaData(Parcel in) {
        this.Url = in.readString();
        this.Text = in.readString();
        // The boolean travels as a byte: 1 for true, 0 for false.
        this.Selected = in.readByte() != 0;
        this.videoLength = in.readInt();
        this.ScreenShotURL = in.readString();
        this.FileSize = in.readLong();
        // Rebuilds the enum with valueOf from the text that writeToParcel stored.
        this.MediaType = MediaTypes.valueOf(in.readString());
    }

    public MediaTypes getMediaType() {
        return MediaType;
    }

    public void setMediaType(MediaTypes mediaType) {
        MediaType = mediaType;
    }

    public static final Parcelable.Creator<MediaData> CREATOR = new Parcelable.Creator<MediaData>() {

        @Override
        public MediaData createFromParcel(Parcel source) {
            return new MediaData(source);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }


    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Url);
        dest.writeString(this.Text);
        dest.writeByte((byte) (this.Selected ? 1 : 0));
        dest.writeInt(this.videoLength);
        dest.writeString(this.ScreenShotURL);
        dest.writeLong(FileSize);
        // MediaType must be non-null here, since toString() is called on it.
        dest.writeString(MediaType.toString());
    }

    public long getFileSize() {
        return FileSize;
    }

    public void setFileSize(long fileSize) {
        FileSize = fileSize;
    }

    public int getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(int videoLength) {
        this.videoLength = videoLength;
    }

    /**
     * Returns an empty string instead of null, because setScreenShotURL or a parcel can leave the
     * field null.
     */
    public String getScreenShotURL() {
        if (ScreenShotURL == null)
            return "";
        return ScreenShotURL;
    }

    public void setScreenShotURL(String screenShotURL) {
        ScreenShotURL = screenShotURL;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean isSelected) {
        Selected = isSelected;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
