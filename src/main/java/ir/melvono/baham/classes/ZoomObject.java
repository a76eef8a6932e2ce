/*
 * Carries a list of pictures, a start index, a Prefix, a secure flag and an image loader source,
 * so a zoom view can open at a chosen picture. Thumbnails use each picture's name as is, while
 * getBigImage derives the large-image path from that name according to the Prefix. Serializing it
 * requires the held Picture, Prefix and loader values to be serializable as well.
 */
package ir.melvono.baham.classes;

import ir.melvono.baham.enums.Prefix;
import ir.melvono.baham.enums.SourceImageLoader;
import ir.melvono.baham.tools.pr;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZoomObject implements Serializable {
    private boolean Secure = false;
    private ArrayList<Picture> MyPictures = new ArrayList<>();
    private Prefix prefix;
    private int FirstPos;
    private ir.melvono.baham.enums.SourceImageLoader sourceImageLoader;
    public ZoomObject() {

    }

    /**
     * Holds exactly one picture, which becomes the start position 0.
     */
    public ZoomObject(Picture picture, Prefix prefix, boolean secure,SourceImageLoader sourceImageLoader) {
        this.Secure = secure;
        this.prefix = prefix;
        MyPictures.clear();
        MyPictures.add(picture);
        this.FirstPos = 0;
        this.sourceImageLoader=sourceImageLoader;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes made through either
     * reference are seen by both.
     */
    public ZoomObject(ArrayList<Picture> pictures, int FirstPos, Prefix prefix, boolean secure,SourceImageLoader sourceImageLoader) {
        this.Secure = secure;
        this.prefix = prefix;
        this.MyPictures = pictures;
        this.FirstPos = FirstPos;
        this.sourceImageLoader=sourceImageLoader;
    }

    public int getFirstPos() {
        return FirstPos;
    }

    public boolean isSecure() {
        return Secure;
    }

    private String getPrefix() {
        return prefix.toString();
    }

    public List<Picture> getMyPictures() {
        return MyPictures;
    }

    public String getThumbImage(int pos) {
        return getMyPictures().get(pos).getName();
    }

    /**
     * For B_, "_B" is inserted before the last underscore, so "img_123.jpg" becomes
     * "img_B_123.jpg"; a name without '_' makes substring throw. Any other prefix removes every
     * occurrence of the prefix's string form from the name.
     */
    public String getBigImage(int pos) {
        switch (prefix) {
            case B_:
                String Path = getMyPictures().get(pos).getName();
                String NewPath = Path.substring(0, Path.lastIndexOf('_'))
                        + "_B" + Path.substring(Path.lastIndexOf('_'));
                pr.Print("NewPath : " + NewPath);
                return NewPath;
        }
        return getMyPictures().get(pos).Name.replace(getPrefix(), "");

    }

    /**
     * Treats the first picture's name as a local file path; an empty list makes get(0) throw.
     */
    public boolean isFile() {
        return new File(getMyPictures().get(0).Name).exists();
    }
    public SourceImageLoader getSourceImageLoader() {
        return sourceImageLoader;
    }

}
