// Stand-in for the app's web server (not a library): everything the backend stand-in remembers.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The server's data, saved as JSON in its data dir after every call. Areas add their entities here. */
public class State {
    public long nextUserId = 1001;
    public Map<Long, User> users = new LinkedHashMap<>();
    public List<SmsCode> codes = new ArrayList<>();

    public User userByName(String username) {
        for (User u : users.values())
            if (u.username.equalsIgnoreCase(username.trim())) return u;
        return null;
    }

    public User userByMobile(String mobile) {
        for (User u : users.values())
            if (u.mobile.equals(mobile.trim())) return u;
        return null;
    }

    /** Sticker packs, transactions, counted purchases (shop area). */
    public Shop.Data shop = new Shop.Data();
    /** Tickets, ideas (support area). */
    public Support.Data support = new Support.Data();
    /** The channels area (see Channels). */
    public Channels.Data channels = new Channels.Data();
    /** Groups, their messages and moderation (backend.Groups). */
    public Groups.Data groups = new Groups.Data();
    /** The posts area's data (backend.Posts). */
    public Posts.Data posts = new Posts.Data();
    public Quiz.Data quiz = new Quiz.Data();
    /** Private chat (backend.Chat). */
    public ChatState chat = new ChatState();
    public Profiles.Data profiles = new Profiles.Data();
}
