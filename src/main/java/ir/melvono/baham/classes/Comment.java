/*
 * Mutable record of one comment: its text, date, sender name, sender picture path, comment id and
 * sender id, read and written through underscore-named accessors.
 */
package ir.melvono.baham.classes;

public class Comment {

    /**
     * Only Sender_Picture gets an initial value, ""; the other three strings start as null.
     */
    private String CommentText, CommentDate, Comment_Sender, Sender_Picture = "";
    /**
     * Sender_ID is set to 0 explicitly; CommentID also starts at 0, as the int default.
     */
    private int CommentID, Sender_ID = 0;


    public String get_commentDate() {
        return CommentDate;
    }

    public String get_Sender_Picture() {
        return Sender_Picture;
    }

    public String get_commentSender() {
        return Comment_Sender;
    }

    public String get_commentText() {
        return CommentText;
    }

    public int get_commentid() {
        return CommentID;
    }

    public void set_commentid(int CommentID) {
        this.CommentID = CommentID;
    }

    public int get_senderid() {
        return this.Sender_ID;
    }

    public void set_senderid(int UserID_s) {
        this.Sender_ID = UserID_s;
    }

    public void set_commenttext(String CommentText) {
        this.CommentText = CommentText;
    }

    public void set_SenderPicture(String Path_su) {
        this.Sender_Picture = Path_su;
    }

    public void set_commentSender(String sender) {
        this.Comment_Sender = sender;
    }

    public void set_commentDate(String Commentdate) {
        this.CommentDate = Commentdate;
    }
}
