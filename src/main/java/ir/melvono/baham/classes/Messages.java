/*
 * Public-field record of one message, with owner data, counts, media fields and text. It also has
 * lists of Comments and sponser entries that both start empty.
 */
package ir.melvono.baham.classes;

import java.util.ArrayList;
import java.util.List;

public class Messages {
    public long MTime, MOwnerID, MID, FSize, FLenght;
    public int MCommentsCount, MLikeCount, Type, pageid, MStatus;
    public String MPic, MText, MOwnerName, sticker, medialist;
    public String MOwnerPic, MyIDs, MVideo, FTitle, htags, viewed, videopic, extra_data, Content;
    public int feature = 0;

    /**
     * Static nested record for one comment; CMColor starts as "" and the rest keep their defaults.
     */
    public static class Comments {
        public int CActive;
        public long CMOwnerID, CMPID, CMID, CMTime;
        public String CSticker, CMText, CMOwnerName, CMOwnerPic, CMColor = "";
    }

    public List<Comments> MComments = new ArrayList<>();
    public List<sponser> sponsers = new ArrayList<>();

    /**
     * Returns the live list, so edits change this object.
     */
    public List<sponser> getSponsers() {
        return sponsers;
    }
}
