// Stand-in for the app's web server (not a library): profiles, follows, friends, visitors, reports.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The profile ops: a user's profile (classes.User's JSON names, plus "medals" for classes.UserInfo),
 * follow/unfollow, follower and following lists, the 4 friends shown on a profile, profile
 * visitors, "no friends" (people I follow who don't follow me), chat blocks, likers of a post, the
 * profile fields the editor sets, and reports of profiles and groups. User lists answer
 * classes.LikerList rows in pages of 25 (offset = rows to skip), filtered by a name search.
 */
public class Profiles {
    static final int PAGE = 25;

    /** What this area keeps (State.profiles). */
    public static class Data {
        public Map<Long, Fields> fields = new LinkedHashMap<>();
        /** from follows to, since time (seconds). */
        public List<Edge> follows = new ArrayList<>();
        /** from blocked to for chat. */
        public List<Edge> blocks = new ArrayList<>();
        /** from visited to's profile at time; one row per pair, the last visit. */
        public List<Edge> visits = new ArrayList<>();
        /** The friends a user shows on the profile (at most 4), by user. */
        public Map<Long, List<Long>> friends = new LinkedHashMap<>();
        /** Who liked a post, by post id (Set_Like_or_Unlike). */
        public Map<String, List<Edge>> likes = new LinkedHashMap<>();
        public List<Report> reports = new ArrayList<>();
        /** The medals users have. */
        public List<Owned> medals = new ArrayList<>();
        public long nextMedalMid = 1001;
    }

    /** A medal a user has; mid is its own id (classes.medals' MID). */
    public static class Owned {
        public long mid, user, time;
        public String medal;
    }

    /** A medal of the catalog (stubs/seed-profiles.json); children are its levels. */
    public static class CatalogMedal {
        public String id, title, EnName, image = "", price = "", chart_color = "", description = "";
        public boolean has_child;
        public List<CatalogMedal> children = new ArrayList<>();
    }

    static class Catalog {
        List<CatalogMedal> medals = new ArrayList<>();
    }

    private static Catalog catalog;

    static synchronized Catalog catalog() {
        if (catalog == null) {
            java.io.File f = new java.io.File(System.getProperty("backend.seed.profiles", "stubs/seed-profiles.json"));
            try (java.io.Reader r = java.nio.file.Files.newBufferedReader(f.toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
                catalog = new Gson().fromJson(r, Catalog.class);
            } catch (java.io.IOException e) {
                catalog = new Catalog();
            }
        }
        return catalog;
    }

    /** The profile fields of one user (ProfileEditor's numbers 1-12). */
    public static class Fields {
        public int status = -1, grade;
        public String otherName = "", birthDay = "", work = "", skills = "", workplace = "", state = "", city = "",
                statusText = "", fStudy = "";
    }

    public static class Edge {
        public long from, to, time;

        Edge() {
        }

        Edge(long from, long to) {
            this.from = from;
            this.to = to;
            this.time = System.currentTimeMillis() / 1000;
        }
    }

    public static class Report {
        public String kind, target, text;
        public long by, time;
    }

    static void register(BackendServer s) {
        s.op("Get_Profile", Profiles::getProfile);
        s.op("Add_Request", Profiles::follow);
        s.op("Remove_Request", Profiles::unfollow);
        s.op("Block_For_Chat", Profiles::block);
        s.op("Get_Users_Friend", Profiles::usersFriend);
        s.op("Get_No_Friends", Profiles::noFriends);
        s.op("Get_My_Real_Friends", Profiles::realFriends);
        s.op("Get_Profile_Visitors", Profiles::visitors);
        s.op("SetFriends", Profiles::setFriends);
        s.op("Get_Message_Likers", Profiles::likers);
        s.op("Report_Bad_Profile", c -> report(c, "profile", "user_id"));
        s.op("Send_Profile_Status", c -> setField(c, f -> {
            if (!c.arg("status").matches("[012]")) return false;
            f.status = Integer.parseInt(c.arg("status"));
            return true;
        }));
        // The sex as User's code (0 male, 1 female); it is the account's gender, given at sign-up.
        s.op("Send_Profile_Sex", c -> {
            User me = c.caller();
            if (me == null || !c.arg("sex").matches("[01]")) return "0";
            me.gender = c.arg("sex").equals("1") ? "F" : "M";
            return "1";
        });
        s.op("Send_Profile_OtherName", c -> setField(c, f -> (f.otherName = text(c, 50)) != null));
        s.op("Send_Profile_BirthDate", c -> setField(c, f -> (f.birthDay = text(c, 20)) != null));
        s.op("Send_Profile_Work", c -> setField(c, f -> (f.work = text(c, 100)) != null));
        s.op("Send_Profile_Skills", c -> setField(c, f -> (f.skills = text(c, 300)) != null));
        s.op("Send_Profile_WorkPlace", c -> setField(c, f -> (f.workplace = text(c, 100)) != null));
        s.op("Send_Profile_StatusText", c -> setField(c, f -> (f.statusText = text(c, 200)) != null));
        s.op("Send_Profile_Location", c -> setField(c, f -> {
            if (c.arg("state").length() > 50 || c.arg("city").length() > 50) return false;
            f.state = c.arg("state");
            f.city = c.arg("city");
            return true;
        }));
        s.op("SetMaghtaAndReshte", Profiles::setEducation);
        s.op("GetMedalsList", c -> medalRows(c, catalog().medals));
        s.op("GetMedalChildList", c -> {
            CatalogMedal m = medal(c.arg("medal_id"));
            return medalRows(c, m == null ? new ArrayList<>() : m.children);
        });
        s.op("Get_MedalDetail", c -> {
            CatalogMedal m = medal(c.arg("id"));
            if (m == null) throw new Call.Fail("This medal does not exist.");
            return medalRows(c, java.util.Collections.singletonList(m)).get(0);
        });
        s.op("GetTopUsersFromThisMedal", Profiles::topUsers);
        s.op("BuyMedal", Profiles::buyMedal);
        s.op("DeleteMedal", Profiles::deleteMedal);
    }

    static Data data(Call c) {
        return c.state.profiles;
    }

    static Fields fields(Call c, long userId) {
        Fields f = data(c).fields.get(userId);
        if (f == null) {
            f = new Fields();
            data(c).fields.put(userId, f);
        }
        return f;
    }

    static User user(Call c, String id) {
        User u = id.matches("\\d{1,18}") ? c.state.users.get(Long.parseLong(id)) : null;
        if (u == null) throw new Call.Fail("This user was not found.");
        return u;
    }

    static boolean follows(Call c, long from, long to) {
        for (Edge e : data(c).follows)
            if (e.from == from && e.to == to) return true;
        return false;
    }

    static int count(List<Edge> edges, boolean byFrom, long id) {
        int n = 0;
        for (Edge e : edges)
            if ((byFrom ? e.from : e.to) == id) n++;
        return n;
    }

    /** The profile of user_id (else of username) as classes.User / classes.UserInfo read it. A member's look is counted as a visit. */
    static Object getProfile(Call c) {
        User found = c.arg("user_id").matches("\\d{1,18}") ? c.state.users.get(Long.parseLong(c.arg("user_id"))) : null;
        if (found == null && !c.arg("username").isEmpty()) found = c.state.userByName(c.arg("username"));
        if (found == null) throw new Call.Fail("This user was not found.");
        final User u = found;
        User me = c.caller();
        if (me != null && me != u) {
            data(c).visits.removeIf(e -> e.from == me.id && e.to == u.id);
            data(c).visits.add(new Edge(me.id, u.id));
        }
        Fields f = fields(c, u.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.id);
        m.put("Username", u.username);
        m.put("Profile_Picture", u.pic);
        m.put("Cover_Picture", u.cover);
        m.put("sex", u.gender.equals("F") ? 1 : 0);
        m.put("Status", f.status);
        m.put("OtherName", f.otherName);
        m.put("BirthDay", f.birthDay);
        m.put("work", f.work);
        m.put("skills", f.skills);
        m.put("workplace", f.workplace);
        m.put("StatusText", f.statusText);
        m.put("fStudy", f.fStudy);
        m.put("grade", f.grade);
        Map<String, String> location = new LinkedHashMap<>();
        location.put("State", f.state);
        location.put("City", f.city);
        m.put("UserLocation", location);
        m.put("golden", u.golden.equals("1") ? 1 : 0);
        m.put("picture_lock", Integer.parseInt(u.picLock));
        m.put("private_message_lock", Integer.parseInt(u.privateLock));
        m.put("Reg", u.created);
        m.put("CFollowStatus", me != null && follows(c, me.id, u.id) ? 1 : 0);
        m.put("CFollwer", count(data(c).follows, false, u.id));
        m.put("CFollowing", count(data(c).follows, true, u.id));
        m.put("CPages", 0);
        m.put("ChatStatus", me != null && blocked(c, u.id, me.id) ? 0 : 1);
        List<Map<String, Object>> friends = new ArrayList<>();
        for (Long id : friendsOf(c, u.id)) {
            User f2 = c.state.users.get(id);
            if (f2 == null) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user_id", f2.id);
            row.put("user_username", f2.username);
            row.put("Profile_Picture", f2.pic);
            friends.add(row);
        }
        m.put("friends", new Gson().toJson(friends));
        List<Map<String, Object>> medals = new ArrayList<>();
        for (Owned o : data(c).medals) {
            CatalogMedal cm = medal(o.medal);
            if (o.user != u.id || cm == null) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("MID", o.mid);
            row.put("MPic", cm.image);
            row.put("MValue", "");
            row.put("MName", cm.title);
            row.put("removable", 1);
            row.put("MType", "graphical");
            medals.add(row);
        }
        m.put("medals", medals);
        return m;
    }

    static boolean blocked(Call c, long from, long to) {
        for (Edge e : data(c).blocks)
            if (e.from == from && e.to == to) return true;
        return false;
    }

    static List<Long> friendsOf(Call c, long id) {
        List<Long> l = data(c).friends.get(id);
        return l == null ? new ArrayList<>() : l;
    }

    static Object follow(Call c) {
        User me = c.me(), u = user(c, c.arg("user_id"));
        if (u == me) throw new Call.Fail("You can't follow yourself.");
        if (blocked(c, u.id, me.id)) throw new Call.Fail(u.username + " doesn't accept you.");
        if (follows(c, me.id, u.id)) throw new Call.Fail("You already follow " + u.username + ".");
        data(c).follows.add(new Edge(me.id, u.id));
        List<Long> friends = Chat.chat(c).list(Chat.chat(c).friends, me.id);
        if (!friends.contains(u.id)) friends.add(u.id);
        Chat.push(c, u.id, "ADD", me, "MID", u.id);
        return Reply.ok("You follow " + u.username + " now.");
    }

    static Object unfollow(Call c) {
        User me = c.me(), u = user(c, c.arg("user_id"));
        if (!data(c).follows.removeIf(e -> e.from == me.id && e.to == u.id))
            throw new Call.Fail("You don't follow " + u.username + ".");
        friendsOf(c, me.id).remove(u.id);
        Chat.chat(c).list(Chat.chat(c).friends, me.id).remove(u.id);
        return Reply.ok("You don't follow " + u.username + " any more.");
    }

    /** Blocks the user: no chat, and the user no longer follows me. */
    static Object block(Call c) {
        User me = c.me(), u = user(c, c.arg("user_id"));
        if (u == me) throw new Call.Fail("You can't block yourself.");
        if (!blocked(c, me.id, u.id)) data(c).blocks.add(new Edge(me.id, u.id));
        data(c).follows.removeIf(e -> e.from == u.id && e.to == me.id);
        friendsOf(c, u.id).remove(me.id);
        List<Long> chatBlocks = Chat.chat(c).list(Chat.chat(c).blocks, me.id);
        if (!chatBlocks.contains(u.id)) chatBlocks.add(u.id);
        Chat.chat(c).list(Chat.chat(c).friends, me.id).remove(u.id);
        return Reply.ok(u.username + " is blocked and no longer follows you.");
    }

    /** One classes.LikerList row. */
    static Map<String, Object> row(Call c, User u, long time) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Time", time);
        m.put("user_id", u.id);
        m.put("user_type", u.golden.equals("1") ? 1 : 0);
        m.put("Profile_Picture", u.pic);
        m.put("user_username", u.username);
        m.put("StatusM", fields(c, u.id).statusText);
        m.put("UColor", "");
        return m;
    }

    /** The edges' other ends (newest first) whose name holds the search, one page from offset. */
    static List<Map<String, Object>> page(Call c, List<Edge> edges, boolean otherIsTo) {
        List<Edge> sorted = new ArrayList<>(edges);
        Collections.reverse(sorted);
        String search = c.arg("search").toLowerCase();
        int offset = c.arg("offset").matches("\\d{1,9}") ? Integer.parseInt(c.arg("offset")) : 0;
        List<Map<String, Object>> rows = new ArrayList<>();
        int skipped = 0;
        for (Edge e : sorted) {
            User u = c.state.users.get(otherIsTo ? e.to : e.from);
            if (u == null || !u.username.toLowerCase().contains(search)) continue;
            if (skipped++ < offset) continue;
            rows.add(row(c, u, e.time));
            if (rows.size() == PAGE) break;
        }
        return rows;
    }

    static Object usersFriend(Call c) {
        User u = user(c, c.arg("user_id"));
        List<Edge> edges = new ArrayList<>();
        boolean following = c.arg("type").equals("following");
        for (Edge e : data(c).follows)
            if ((following ? e.from : e.to) == u.id) edges.add(e);
        return page(c, edges, following);
    }

    static Object noFriends(Call c) {
        User me = c.me();
        List<Edge> edges = new ArrayList<>();
        for (Edge e : data(c).follows)
            if (e.from == me.id && !follows(c, e.to, me.id)) edges.add(e);
        return page(c, edges, true);
    }

    /** The user's real friends: followed by the user and following back. */
    static Object realFriends(Call c) {
        User u = user(c, c.arg("user_id"));
        List<Edge> edges = new ArrayList<>();
        for (Edge e : data(c).follows)
            if (e.from == u.id && follows(c, e.to, u.id)) edges.add(e);
        return page(c, edges, true);
    }

    /** The last 200 visitors of my profile. */
    static Object visitors(Call c) {
        User me = c.me();
        List<Edge> edges = new ArrayList<>();
        for (Edge e : data(c).visits)
            if (e.to == me.id) edges.add(e);
        if (edges.size() > 200) edges = edges.subList(edges.size() - 200, edges.size());
        return page(c, edges, false);
    }

    /** friends = [{user_id, user_username}], at most 4 of the users I follow. */
    static Object setFriends(Call c) {
        User me = c.me();
        JsonElement json = JsonParser.parseString(c.raw("friends").isEmpty() ? "[]" : c.raw("friends"));
        JsonArray array = json.getAsJsonArray();
        if (array.size() > 4) throw new Call.Fail("You can choose at most 4 friends.");
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : array) {
            long id = e.getAsJsonObject().get("user_id").getAsLong();
            User u = c.state.users.get(id);
            if (u == null || !follows(c, me.id, id)) throw new Call.Fail("You can only choose people you follow.");
            if (!ids.contains(id)) ids.add(id);
        }
        data(c).friends.put(me.id, ids);
        return Reply.ok(ids.isEmpty() ? "Your profile shows no friends now." : "Your friends are saved.");
    }

    /** The likes are the posts area's (Set_Like_or_Unlike). */
    static Object likers(Call c) {
        List<Edge> edges = new ArrayList<>();
        Posts.Post post = Posts.find(c, c.arg("post_id"));
        if (post != null)
            for (long id : post.likes) edges.add(new Edge(id, 0));
        return page(c, edges, false);
    }

    /** Plain "1" when the report is kept, "0" when it is not. */
    static Object report(Call c, String kind, String targetArg) {
        User me = c.caller();
        if (me == null || c.arg("text").isEmpty()) return "0";
        Report r = new Report();
        r.kind = kind;
        r.target = c.arg(targetArg);
        r.text = c.arg("text");
        r.by = me.id;
        r.time = System.currentTimeMillis() / 1000;
        data(c).reports.add(r);
        return "1";
    }

    interface FieldSetter {
        boolean set(Fields f);
    }

    /** The WebService_Manager profile setters: plain "1" when saved, "0" when not (not logged in, bad value). */
    static Object setField(Call c, FieldSetter setter) {
        User me = c.caller();
        if (me == null) return "0";
        Fields copy = new Gson().fromJson(new Gson().toJson(fields(c, me.id)), Fields.class);
        if (!setter.set(copy)) return "0";
        data(c).fields.put(me.id, copy);
        return "1";
    }

    /** The text field, or null (refused) when it is longer than max. */
    static String text(Call c, int max) {
        String t = c.arg("text");
        return t.length() > max ? null : t;
    }

    /** grade "1".."6" sets the grade; with grade "" the field of study is set. */
    static Object setEducation(Call c) {
        User me = c.me();
        Fields f = fields(c, me.id);
        if (!c.arg("grade").isEmpty()) {
            if (!c.arg("grade").matches("[1-6]")) throw new Call.Fail("Please choose your education.");
            f.grade = Integer.parseInt(c.arg("grade"));
            return Reply.ok("Your education is saved.");
        }
        if (c.arg("field").length() < 3) throw new Call.Fail("Please write your field of study.");
        f.fStudy = c.arg("field");
        return Reply.ok("Your field of study is saved.");
    }

    /** The catalog medal (or level) with this id, or null. */
    static CatalogMedal medal(String id) {
        for (CatalogMedal m : catalog().medals) {
            if (m.id.equals(id)) return m;
            for (CatalogMedal child : m.children)
                if (child.id.equals(id)) return child;
        }
        return null;
    }

    static CatalogMedal parent(String childId) {
        for (CatalogMedal m : catalog().medals)
            for (CatalogMedal child : m.children)
                if (child.id.equals(childId)) return m;
        return null;
    }

    /** How many users' medals are this medal or one of its levels. */
    static int owners(Call c, CatalogMedal m) {
        int n = 0;
        for (Owned o : data(c).medals)
            if (o.medal.equals(m.id) || m.children.stream().anyMatch(ch -> ch.id.equals(o.medal))) n++;
        return n;
    }

    /** classes.Medal rows. */
    static List<Map<String, Object>> medalRows(Call c, List<CatalogMedal> medals) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (CatalogMedal m : medals) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", m.id);
            row.put("title", m.title);
            row.put("image", m.image);
            row.put("description", m.description);
            row.put("price", m.price);
            row.put("has_child", m.has_child);
            row.put("mcount", String.valueOf(owners(c, m)));
            row.put("chart_color", m.chart_color);
            row.put("EnName", m.EnName);
            rows.add(row);
        }
        return rows;
    }

    /** The users with the most of this medal (its levels included), most first. */
    static Object topUsers(Call c) {
        CatalogMedal m = medal(c.arg("medal_id"));
        Map<Long, Integer> counts = new LinkedHashMap<>();
        if (m != null)
            for (Owned o : data(c).medals)
                if (o.medal.equals(m.id) || m.children.stream().anyMatch(ch -> ch.id.equals(o.medal)))
                    counts.merge(o.user, 1, Integer::sum);
        List<Map.Entry<Long, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : sorted) {
            User u = c.state.users.get(e.getKey());
            if (u != null && rows.size() < PAGE) rows.add(row(c, u, e.getValue()));
        }
        return rows;
    }

    /** A level of a medal for sale; it costs the medal's price in coins. */
    static Object buyMedal(Call c) {
        User me = c.me();
        CatalogMedal parent = parent(c.arg("medal_id"));
        if (parent == null || parent.price.trim().isEmpty()) throw new Call.Fail("This medal can't be bought.");
        int price = Integer.parseInt(parent.price.trim());
        if (me.coins < price) throw new Call.Fail("You need " + price + " coins for this medal; you have " + me.coins + ".");
        me.coins -= price;
        Owned o = new Owned();
        o.mid = data(c).nextMedalMid++;
        o.user = me.id;
        o.medal = c.arg("medal_id");
        o.time = System.currentTimeMillis() / 1000;
        data(c).medals.add(o);
        return Reply.ok("The medal " + medal(o.medal).title + " is yours. You have " + me.coins + " coins left.");
    }

    static Object deleteMedal(Call c) {
        User me = c.me();
        if (!data(c).medals.removeIf(o -> o.user == me.id && String.valueOf(o.mid).equals(c.arg("mid"))))
            throw new Call.Fail("This medal is not yours.");
        return Reply.ok("The medal is removed from your profile.");
    }
}
