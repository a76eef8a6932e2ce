/*
 * Holds one event record: ids for the event, user and post, a username, an integer event type,
 * post text and a profile picture path.
 */
package ir.melvono.baham.classes;

public class mEvent {
     /**
      * Fields without private can be assigned directly by classes in this package; only ProfilePic
      * has a setter.
      */
     long id;
     private long user_id;
     private long post_id;
     String username;
     int event_type;
     String post_text;
     private String ProfilePic;



    public long getId() {
        return id;
    }
    public long getPost_id() {
        return post_id;
    }
    public long getUser_id() {
        return user_id;
    }
    public String getUsername() {
        return username;
    }
    public int getEvent_type() {
        return event_type;
    }
    public String getPost_text() {
        return post_text;
    }
    public String getProfilePic() {
        return ProfilePic;
    }

    public void setProfilePic(String profilePic) {
        ProfilePic = profilePic;
    }


}
