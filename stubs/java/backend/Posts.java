// Stand-in for the app's web server (not a library): the post calls (feed, a post and its comments,
// likes, follows, reports, moderation, hashtags, specials, post notifications, gift cards).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Post ops. The app has no call that makes a post, so the posts come from stubs/seed-posts.json
 * (with their authors, the supervisor and the support staff's accounts); everything users do to them (comments, likes,
 * reports, edits, moderation) is kept in {@link State#posts}. Post status: 1 shown, 0 waits for a
 * supervisor (an edited post), -1 rejected. Pages hold 25 posts. The reported comments are the
 * comments of the pseudo-post -10, which only a supervisor sees.
 */
public class Posts {
    static final int PAGE = 25;
    static final long BAD_COMMENTS = -10;
    private static final Pattern HASHTAG = Pattern.compile("#([^\\s#.,!?:;]+)");

    /** What the server remembers about posts (one field of State). */
    public static class Data {
        public boolean seeded;
        public long nextCommentId = 1, nextEventId = 1;
        public List<Post> posts = new ArrayList<>();
        public List<Event> events = new ArrayList<>();
        /** Gift card codes already redeemed. */
        public Set<String> usedGiftCards = new LinkedHashSet<>();
    }

    public static class Post {
        public long id, ownerId, time;
        public String text = "", pic = "", medialist = "", video = "", videopic = "";
        public int status = 1, feature;
        public boolean commentsClosed, sponsored, medal, muted;
        public List<Long> likes = new ArrayList<>(), reports = new ArrayList<>(), followers = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
    }

    public static class Comment {
        public long id, ownerId, time;
        public String text = "", sticker = "", color = "";
        public boolean active = true;
        public List<Long> reports = new ArrayList<>();
    }

    /** A like or comment for a user's notification list. type 1 like, 2 comment on my post, 3 comment on a post I follow. */
    public static class Event {
        public long id, userId, actorId, postId;
        public int type;
        public String postText = "";
    }

    /** stubs/seed-posts.json. */
    static class PostSeed {
        List<SeedUser> users = new ArrayList<>();
        List<String> supervisors = new ArrayList<>();
        List<Post> posts = new ArrayList<>();
        JsonElement specials, special_tags;
        Map<String, Integer> gift_cards = new LinkedHashMap<>();
    }

    static class SeedUser {
        long id;
        String username, password, pic = "";
    }

    private static PostSeed seed = new PostSeed();

    static void register(BackendServer s) {
        seed = readSeed(new File(System.getProperty("backend.seed.posts", "stubs/seed-posts.json")));
        Data d = s.state.posts;
        for (SeedUser su : seed.users) {
            if (s.state.users.containsKey(su.id)) continue;
            User u = new User();
            u.id = su.id;
            u.username = su.username;
            u.password = su.password;
            u.pic = su.pic;
            u.confirmed = true;
            s.state.users.put(u.id, u);
        }
        if (!d.seeded) {
            long now = System.currentTimeMillis() / 1000;
            for (Post p : seed.posts) {
                // The seed's times are "seconds ago".
                p.time = now - p.time;
                for (Comment k : p.comments) {
                    k.time = now - k.time;
                    d.nextCommentId = Math.max(d.nextCommentId, k.id + 1);
                }
                d.posts.add(p);
            }
            d.seeded = true;
        }
        s.op("GetMessage", Posts::getMessage);
        s.op("Get_New_Comments", Posts::getNewComments);
        s.op("SendComment", Posts::sendComment);
        s.op("set_comments_status", Posts::setCommentsStatus);
        s.op("Delete_Post", Posts::deletePost);
        s.op("Edit_Message", Posts::editMessage);
        s.op("Set_Like_or_Unlike", Posts::like);
        s.op("Set_Message_Status", Posts::setMessageStatus);
        s.op("Report_Bad_Messages", Posts::report);
        s.op("Change_Event_Status", Posts::mute);
        s.op("Change_Event_Status_ForOtherPost", Posts::follow);
        s.op("GetHashtagMessages", Posts::hashtagMessages);
        s.op("GetSpecialTags", Posts::specialTags);
        s.op("GetSpecials", Posts::specials);
        s.op("GetSupportedPosts", c -> list(c, "Sponsored"));
        s.op("Get_Messages", c -> list(c, c.arg("list")));
        s.op("Get_HashTags", Posts::hashtags);
        s.op("Get_Reported_Profiles", Posts::reportedProfiles);
        s.op("Get_Events", Posts::events);
        s.op("Get_UserID", c -> {
            User u = c.state.userByName(c.arg("username"));
            return String.valueOf(u == null ? 0 : u.id);
        });
        s.op("validate_giftCard", Posts::giftCard);
    }

    private static PostSeed readSeed(File f) {
        if (!f.isFile()) return new PostSeed();
        try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, PostSeed.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean supervisor(User u) {
        return u != null && seed.supervisors.contains(u.username);
    }

    static Post find(Call c, String id) {
        for (Post p : c.state.posts.posts)
            if (String.valueOf(p.id).equals(id)) return p;
        return null;
    }

    /** A post the caller may see: shown, or the caller's own, or the caller is a supervisor. */
    static Post visible(Call c, String id) {
        Post p = find(c, id);
        User me = c.caller();
        if (p == null || (p.status != 1 && !supervisor(me) && (me == null || me.id != p.ownerId)))
            throw new Call.Fail("This post was deleted.");
        return p;
    }

    static Post own(Call c, String id) {
        Post p = visible(c, id);
        User me = c.me();
        if (p.ownerId != me.id && !supervisor(me)) throw new Call.Fail("Only the post's owner may do this.");
        return p;
    }

    static User supervisorOnly(Call c) {
        User me = c.me();
        if (!supervisor(me)) throw new Call.Fail("Only a supervisor may do this.");
        return me;
    }

    static List<String> tags(String text) {
        List<String> tags = new ArrayList<>();
        Matcher m = HASHTAG.matcher(text == null ? "" : text);
        while (m.find()) tags.add(m.group(1).toLowerCase(Locale.ROOT));
        return tags;
    }

    static String name(Call c, long id) {
        User u = c.state.users.get(id);
        return u == null ? "" : u.username;
    }

    static String pic(Call c, long id) {
        User u = c.state.users.get(id);
        return u == null ? "" : u.pic;
    }

    /** The post as classes.Messages reads it (MVideo never null; MCommentsCount -3 = commenting closed). */
    static Map<String, Object> json(Call c, Post p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("MID", p.id);
        m.put("MText", p.text);
        m.put("MTime", p.time);
        m.put("MOwnerID", p.ownerId);
        m.put("MOwnerName", name(c, p.ownerId));
        m.put("MOwnerPic", pic(c, p.ownerId));
        m.put("MLikeCount", p.likes.size());
        m.put("MCommentsCount", p.commentsClosed ? -3 : activeComments(p).size());
        String medialist = p.medialist;
        if (p.video.length() > 0) {
            // A video's medialist is "seconds|title|thumbnail"; seed paths are under the media host.
            String[] parts = medialist.split("\\|");
            if (parts.length == 3) medialist = parts[0] + "|" + parts[1] + "|" + media(c, parts[2]);
        }
        m.put("medialist", medialist);
        m.put("feature", p.feature);
        m.put("viewed", String.valueOf(p.likes.size() + p.comments.size()));
        m.put("MVideo", media(c, p.video));
        m.put("videopic", media(c, p.videopic));
        m.put("MPic", p.pic);
        m.put("MStatus", p.status);
        m.put("pageid", 0);
        return m;
    }

    /** A path under the media host as a full URL ("" stays ""). */
    static String media(Call c, String path) {
        if (path.isEmpty() || path.startsWith("http")) return path;
        return c.server.url() + "/media/" + path;
    }

    static List<Comment> activeComments(Post p) {
        List<Comment> l = new ArrayList<>();
        for (Comment k : p.comments) if (k.active) l.add(k);
        return l;
    }

    static Map<String, Object> json(Call c, long postId, Comment k) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("CMID", k.id);
        m.put("CMPID", postId);
        m.put("CMOwnerID", k.ownerId);
        m.put("CMOwnerName", name(c, k.ownerId));
        m.put("CMOwnerPic", pic(c, k.ownerId));
        m.put("CMText", k.text);
        m.put("CMTime", k.time);
        m.put("CMColor", k.color);
        m.put("CSticker", k.sticker);
        m.put("CActive", k.active ? 1 : 0);
        return m;
    }

    /** The specials page; banner pictures (types 1 and 2) are seed paths under the media host. */
    static Object specials(Call c) {
        if (seed.specials == null) return new ArrayList<>();
        JsonArray a = seed.specials.deepCopy().getAsJsonArray();
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("Type").getAsInt() != 3) o.addProperty("PicURL", media(c, o.get("PicURL").getAsString()));
        }
        return a;
    }

    static Object specialTags(Call c) {
        if (seed.special_tags == null) throw new Call.Fail("There is no tag page.");
        JsonObject o = seed.special_tags.deepCopy().getAsJsonObject();
        o.addProperty("pic", media(c, o.get("pic").getAsString()));
        return o;
    }

    static Object getMessage(Call c) {
        Post p = visible(c, c.arg("id"));
        Map<String, Object> m = json(c, p);
        List<Object> comments = new ArrayList<>();
        if (!p.commentsClosed)
            for (Comment k : activeComments(p)) comments.add(json(c, p.id, k));
        m.put("MComments", comments);
        return Collections.singletonList(m);
    }

    /** Comments after max_id (the post's, or for -10 the reported ones); removed comments come back with CActive 0. */
    static Object getNewComments(Call c) {
        long max = parse(c.arg("max_id"));
        List<Object> list = new ArrayList<>();
        Map<String, Object> r = new LinkedHashMap<>();
        if (String.valueOf(BAD_COMMENTS).equals(c.arg("id"))) {
            supervisorOnly(c);
            for (Post p : c.state.posts.posts)
                for (Comment k : p.comments)
                    if (!k.reports.isEmpty()) list.add(json(c, BAD_COMMENTS, k));
            r.put("LCount", "0");
            r.put("MCount", String.valueOf(list.size()));
        } else {
            Post p = visible(c, c.arg("id"));
            for (Comment k : p.comments)
                if (!k.active || p.commentsClosed) {
                    Map<String, Object> gone = json(c, p.id, k);
                    gone.put("CActive", 0);
                    list.add(gone);
                } else if (k.id > max) list.add(json(c, p.id, k));
            r.put("LCount", String.valueOf(p.likes.size()));
            r.put("MCount", String.valueOf(p.commentsClosed ? -3 : activeComments(p).size()));
        }
        r.put("MComments", list);
        return r;
    }

    static Object sendComment(Call c) {
        User me = c.me();
        Post p = visible(c, c.arg("id"));
        if (p.commentsClosed) throw new Call.Fail("The owner has closed the comments of this post.");
        String text = c.arg("text");
        if (text.isEmpty()) throw new Call.Fail("Please write a comment.");
        Comment k = new Comment();
        k.id = c.state.posts.nextCommentId++;
        k.ownerId = me.id;
        k.time = System.currentTimeMillis() / 1000;
        k.text = text;
        k.sticker = c.arg("sticker");
        p.comments.add(k);
        if (p.ownerId != me.id && !p.muted) event(c, p.ownerId, me.id, p, 2);
        for (long f : p.followers)
            if (f != me.id && f != p.ownerId) event(c, f, me.id, p, 3);
        return Reply.ok("Your comment was sent.", k.id);
    }

    static void event(Call c, long to, long actor, Post p, int type) {
        Event e = new Event();
        e.id = c.state.posts.nextEventId++;
        e.userId = to;
        e.actorId = actor;
        e.postId = p.id;
        e.type = type;
        e.postText = p.text.length() > 60 ? p.text.substring(0, 60) : p.text;
        c.state.posts.events.add(e);
    }

    static Object setCommentsStatus(Call c) {
        Post p = own(c, c.arg("id"));
        if (c.arg("status").equals("2")) {
            p.commentsClosed = true;
            return Reply.ok("Commenting on this post is closed.");
        }
        if (c.arg("status").equals("3")) {
            p.commentsClosed = false;
            return Reply.ok("Commenting on this post is open.");
        }
        throw new Call.Fail("Unknown request.");
    }

    static Object deletePost(Call c) {
        Post p = own(c, c.arg("id"));
        c.state.posts.posts.remove(p);
        return Reply.ok("Your post was deleted.");
    }

    /** The edited post waits for a supervisor again; picture "0" drops its pictures. */
    static Object editMessage(Call c) {
        Post p = own(c, c.arg("id"));
        String text = c.arg("text");
        if (text.length() < 5) throw new Call.Fail("The text is too short.");
        p.text = text;
        if (c.arg("picture").equals("0")) {
            p.pic = "";
            p.medialist = "";
        }
        p.status = 0;
        return Reply.ok("Your post was edited. It will be shown again once a supervisor approves it.");
    }

    static Object like(Call c) {
        User me = c.me();
        Post p = visible(c, c.arg("id"));
        if (c.arg("like").equals("1")) {
            if (p.likes.contains(me.id)) return Reply.ok("You like this post.", p.likes.size());
            p.likes.add(me.id);
            if (p.ownerId != me.id && !p.muted) event(c, p.ownerId, me.id, p, 1);
            return Reply.ok("You like this post.", p.likes.size());
        }
        p.likes.remove(me.id);
        return Reply.ok("You no longer like this post.", p.likes.size());
    }

    static Object setMessageStatus(Call c) {
        supervisorOnly(c);
        Post p = find(c, c.arg("id"));
        if (p == null) throw new Call.Fail("This post was deleted.");
        p.status = c.arg("status").equals("1") ? 1 : -1;
        if (p.status == 1) p.reports.clear();
        return Reply.ok(p.status == 1 ? "The post is approved." : "The post is rejected.");
    }

    static Object report(Call c) {
        User me = c.me();
        Post p = visible(c, c.arg("id"));
        if (p.reports.contains(me.id)) throw new Call.Fail("You have already reported this post.");
        p.reports.add(me.id);
        return Reply.ok("Thank you. Your report was sent to the supervisors.");
    }

    static Object mute(Call c) {
        Post p = own(c, c.arg("id"));
        p.muted = c.arg("status").equals("0");
        return Reply.ok(p.muted ? "You will get no notifications of this post." : "You will get the notifications of this post.");
    }

    static Object follow(Call c) {
        User me = c.me();
        Post p = visible(c, c.arg("id"));
        p.followers.remove(me.id);
        if (c.arg("status").equals("1")) {
            p.followers.add(me.id);
            return Reply.ok("You will be told of new comments on this post.");
        }
        return Reply.ok("You no longer follow this post.");
    }

    static List<Post> shown(Call c) {
        List<Post> l = new ArrayList<>();
        for (Post p : c.state.posts.posts) if (p.status == 1) l.add(p);
        l.sort(Comparator.comparingLong((Post p) -> p.time).reversed());
        return l;
    }

    static Object hashtagMessages(Call c) {
        Set<String> wanted = new LinkedHashSet<>();
        for (String t : c.arg("tags").split(","))
            if (!t.trim().isEmpty()) wanted.add(t.trim().replace("#", "").toLowerCase(Locale.ROOT));
        List<Object> l = new ArrayList<>();
        for (Post p : shown(c))
            if (!Collections.disjoint(tags(p.text), wanted)) l.add(json(c, p));
        return l;
    }

    /** One page of a post list; list is the app's MyFragmentsType name. */
    static Object list(Call c, String list) {
        User me = c.caller();
        List<Post> l = new ArrayList<>();
        switch (list) {
            case "Manage":
                supervisorOnly(c);
                for (Post p : c.state.posts.posts) if (p.status == 0) l.add(p);
                break;
            case "Report":
                supervisorOnly(c);
                for (Post p : c.state.posts.posts) if (!p.reports.isEmpty() && p.status == 1) l.add(p);
                break;
            case "ReportedComments":
                supervisorOnly(c);
                for (Post p : shown(c))
                    for (Comment k : p.comments)
                        if (!k.reports.isEmpty() && !l.contains(p)) l.add(p);
                break;
            case "Liked":
                if (me == null) throw new Call.Fail("Please log in to your account again.");
                for (Post p : shown(c)) if (p.likes.contains(me.id)) l.add(p);
                break;
            case "Top":
                l.addAll(shown(c));
                l.sort(Comparator.comparingInt((Post p) -> p.likes.size()).reversed());
                break;
            case "Clip":
                for (Post p : shown(c)) if (p.video.length() > 5) l.add(p);
                break;
            case "Sponsored":
            case "Supported":
                for (Post p : shown(c)) if (p.sponsored) l.add(p);
                break;
            case "Profile":
                for (Post p : shown(c)) if (String.valueOf(p.ownerId).equals(c.arg("user"))) l.add(p);
                break;
            case "Medal":
                for (Post p : shown(c)) if (p.medal) l.add(p);
                break;
            default:
                l.addAll(shown(c));
        }
        String search = c.arg("search").toLowerCase(Locale.ROOT), tag = c.arg("tag").replace("#", "").toLowerCase(Locale.ROOT);
        int offset = (int) parse(c.arg("offset"));
        List<Object> page = new ArrayList<>();
        int i = 0;
        for (Post p : l) {
            if (!search.isEmpty() && !p.text.toLowerCase(Locale.ROOT).contains(search)) continue;
            if (!tag.isEmpty() && !tags(p.text).contains(tag)) continue;
            if (i++ < offset) continue;
            if (page.size() == PAGE) break;
            page.add(json(c, p));
        }
        if (list.equals("ReportedComments") && offset == 0) {
            // The "bad comments" pseudo-post: MessageActivity lists every reported comment under it.
            int count = 0;
            for (Post p : c.state.posts.posts)
                for (Comment k : p.comments) if (!k.reports.isEmpty()) count++;
            Post bad = new Post();
            bad.id = BAD_COMMENTS;
            bad.ownerId = me.id;
            bad.time = System.currentTimeMillis() / 1000;
            bad.text = "Reported comments";
            Map<String, Object> m = json(c, bad);
            m.put("MCommentsCount", count);
            page.add(0, m);
        }
        return page;
    }

    /** The hashtags of the shown posts with their post counts, most used first. */
    static Object hashtags(Call c) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Post p : shown(c))
            for (String t : new LinkedHashSet<>(tags(p.text))) counts.merge(t, 1, Integer::sum);
        String search = c.arg("search").replace("#", "").toLowerCase(Locale.ROOT);
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        entries.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        List<Object> l = new ArrayList<>();
        for (Map.Entry<String, Integer> e : entries) {
            if (!search.isEmpty() && !e.getKey().contains(search)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("htitle", e.getKey());
            m.put("hmcount", String.valueOf(e.getValue()));
            l.add(m);
        }
        return l;
    }

    /** Supervisor: the authors of reported posts and comments, with how often they were reported. */
    static Object reportedProfiles(Call c) {
        supervisorOnly(c);
        Map<Long, Integer> counts = new LinkedHashMap<>();
        // Reports of the profiles themselves (Report_Bad_Profile) first, newest first; then the
        // owners of reported posts and comments.
        List<Profiles.Report> profileReports = new ArrayList<>(Profiles.data(c).reports);
        Collections.reverse(profileReports);
        for (Profiles.Report r : profileReports)
            if ("profile".equals(r.kind)) counts.merge(parse(r.target), 1, Integer::sum);
        for (Post p : c.state.posts.posts) {
            if (!p.reports.isEmpty()) counts.merge(p.ownerId, p.reports.size(), Integer::sum);
            for (Comment k : p.comments)
                if (!k.reports.isEmpty()) counts.merge(k.ownerId, k.reports.size(), Integer::sum);
        }
        List<Object> l = new ArrayList<>();
        int i = 0, offset = (int) parse(c.arg("offset"));
        for (Map.Entry<Long, Integer> e : counts.entrySet()) {
            if (i++ < offset || l.size() == PAGE) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_id", e.getKey());
            m.put("user_username", name(c, e.getKey()));
            m.put("Profile_Picture", pic(c, e.getKey()));
            m.put("StatusM", e.getValue() + " reports");
            m.put("UColor", "");
            m.put("Time", 0);
            l.add(m);
        }
        return l;
    }

    static Object events(Call c) {
        User me = c.me();
        long last = parse(c.arg("last_id"));
        List<Object> l = new ArrayList<>();
        for (Event e : c.state.posts.events) {
            if (e.userId != me.id || e.id <= last) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", e.id);
            m.put("user_id", e.actorId);
            m.put("post_id", e.postId);
            m.put("username", name(c, e.actorId));
            m.put("event_type", e.type);
            m.put("post_text", e.postText);
            m.put("ProfilePic", pic(c, e.actorId));
            l.add(m);
        }
        return l;
    }

    static Object giftCard(Call c) {
        User me = c.me();
        String code = c.arg("code");
        Integer coins = seed.gift_cards.get(code);
        if (coins == null) throw new Call.Fail("This gift card is not valid.");
        if (c.state.posts.usedGiftCards.contains(code)) throw new Call.Fail("This gift card has already been used.");
        c.state.posts.usedGiftCards.add(code);
        me.coins += coins;
        return Reply.ok(coins + " coins were added to your account.", me.coins);
    }

    static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
