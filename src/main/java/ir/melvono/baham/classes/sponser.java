/*
 * Holds a user's id and username in public fields with matching getters.
 */
package ir.melvono.baham.classes;

public class sponser {
    public int user_id;
    public String user_username;


    public int getUserID() {
        return user_id;
    }

    public String getUserName() {
        return user_username;
    }
}
