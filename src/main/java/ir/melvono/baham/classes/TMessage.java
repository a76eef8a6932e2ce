/*
 * Message record with public fields for author id, name and picture, text, images and time,
 * exposed again through read-only getters; nothing in the class assigns them.
 */
package ir.melvono.baham.classes;

public class TMessage {

    public String ProfilePic, Username, Text, Images,mTime;
    public int id, UserID;

    public String getProfilePic() {
        return ProfilePic;
    }

    public int getId() {
        return id;
    }

    public int getUserID() {
        return UserID;
    }

    public String getUserName() {
        return Username;
    }

    public String getText() {
        return Text;
    }

    public String getImages() {
        return Images;
    }

    public String getmTime() {
        return mTime;
    }
}
