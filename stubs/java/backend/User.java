// Stand-in for the app's web server (not a library): one account as the backend stand-in keeps it.
package backend;

/** One account. The JSON names of the replies are made in the areas' code, not here. */
public class User {
    public long id;
    public String username, password, email = "", mobile = "", gender = "M", inviteCode = "";
    public String pic = "", cover = "";
    public int coins;
    public boolean confirmed;
    /** Privacy and status flags as the app's Settings carries them ("0"/"1"). */
    public String picLock = "0", privateLock = "0", golden = "0", visibility = "1";
    public int contact;
    public long created;
}
