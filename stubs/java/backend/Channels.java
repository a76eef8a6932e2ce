// Stand-in for the app's web server (not a library): the channel calls (create, lists, join, messages, managers, reports).
package backend;

import com.google.gson.Gson;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Channel ops. Anyone logged in may read a channel and join it; only the owner and the managers
 * post; the owner edits, names managers and sees the members; supervisors (usernames listed in
 * stubs/seed-channels.json) delete any channel, put one on top and warn owners. A message keeps the
 * sender's local id as its MID, which the app uses as the row id. Times are in seconds. Each new
 * message is pushed (FN "CPV") to the other members' registered tokens.
 */
public class Channels {
    /** A page of messages. */
    static final int PAGE = 50;
    /** A page of channels or members. */
    static final int LIST_PAGE = 25;

    /** Everything the channels keep, one field of {@link State}. */
    public static class Data {
        public long nextChannelId = 1;
        public Map<Long, Channel> channels = new LinkedHashMap<>();
        public List<Message> messages = new ArrayList<>();
    }

    public static class Channel {
        public long id, owner, created, top;
        public String name = "", desc = "", link = "", pic = "";
        public Set<Long> managers = new LinkedHashSet<>();
        public Set<Long> members = new LinkedHashSet<>();
    }

    public static class Message {
        public long id, cid, time, owner;
        public String text = "", sticker = "", pic = "", title = "", size = "", extra = "";
        public long length;
        public int status = 1;
        public Set<Long> viewers = new LinkedHashSet<>();
    }

    /** The seed: supervisors by username. */
    static class ChannelSeed {
        List<String> supervisors = new ArrayList<>();
    }

    private static ChannelSeed seed = new ChannelSeed();

    static void register(BackendServer s) {
        File f = new File(System.getProperty("backend.seed.channels", "stubs/seed-channels.json"));
        if (f.isFile()) {
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                seed = new Gson().fromJson(r, ChannelSeed.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        s.op("Create_Chanel", Channels::create);
        s.op("Get_MyChannels", c -> mine(c));
        s.op("Get_PublicChannels", Channels::publicLists);
        s.op("Get_ChannelsByCat", Channels::byCategory);
        s.op("GetChannelInfo", Channels::info);
        s.op("JoinTo_Channel", Channels::join);
        s.op("LeftFromChannel", Channels::leave);
        s.op("InviteToChanel", Channels::invite);
        s.op("SetChanelManager", Channels::setManagers);
        s.op("GetChanelManagers", Channels::managers);
        s.op("DeleteChanelManager", Channels::deleteManager);
        s.op("GetChannelMembers", Channels::members);
        s.op("Edit_Chanel", Channels::edit);
        s.op("Chanel_Check_Link", c -> linkFree(c, c.arg("link").toLowerCase(), 0) ? "1" : "0");
        s.op("DeleteChannel", Channels::delete);
        s.op("Channel_Set_as_Fave", Channels::setTop);
        s.op("Get_ChannelLinkInfo", Channels::linkInfo);
        s.op("SendChanelMSG", c -> send(c, "", "", "", 0));
        s.op("SendMSG_OnChanel", c -> send(c, c.arg("url"), c.arg("title"), c.arg("size"), num(c.arg("length"))));
        s.op("DeleteChannelMessage", Channels::deleteMessages);
        s.op("Get_LastChannels_MSG", c -> page(c, Long.MAX_VALUE));
        s.op("Get_OldChannels_MSG", c -> page(c, num(c.arg("time")) / 1000));
        s.op("Get_Channels_MSG", Channels::sync);
        s.op("ReportChannel", Channels::report);
    }

    static Data data(Call c) {
        if (c.state.channels == null) c.state.channels = new Data();
        return c.state.channels;
    }

    static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean supervisor(User u) {
        for (String name : seed.supervisors)
            if (name.equalsIgnoreCase(u.username)) return true;
        return false;
    }

    static Channel channel(Call c) {
        Channel ch = data(c).channels.get(num(c.arg("cid")));
        if (ch == null) throw new Call.Fail("This channel does not exist.");
        return ch;
    }

    static boolean canPost(Channel ch, User u) {
        return ch.owner == u.id || ch.managers.contains(u.id);
    }

    /** A channel as channel.classes.Chanel reads it. */
    static Map<String, Object> chanel(Call c, Channel ch) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cid", ch.id);
        m.put("cname", ch.name);
        m.put("cpic", ch.pic);
        m.put("cownerid", ch.owner);
        m.put("cdesc", ch.desc);
        m.put("members", ch.members.size());
        m.put("isgroup", false);
        return m;
    }

    /** A user as classes.LikerList reads it. */
    static Map<String, Object> liker(User u, boolean manager) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.id);
        m.put("user_username", u.username);
        m.put("Profile_Picture", u.pic);
        m.put("Manager", manager);
        m.put("Time", u.created);
        return m;
    }

    static List<Long> ids(String csv) {
        List<Long> out = new ArrayList<>();
        for (String s : csv.split(","))
            if (num(s) > 0) out.add(num(s));
        return out;
    }

    static Object create(Call c) {
        User me = c.me();
        String name = c.arg("name");
        if (name.length() < 4) throw new Call.Fail("The channel's name must have at least 4 letters.");
        Data d = data(c);
        Channel ch = new Channel();
        ch.id = d.nextChannelId++;
        ch.owner = me.id;
        ch.name = name;
        ch.desc = c.arg("desc");
        ch.created = System.currentTimeMillis() / 1000;
        ch.members.add(me.id);
        d.channels.put(ch.id, ch);
        return Reply.ok("Your channel " + name + " is made.", ch.id);
    }

    static List<Map<String, Object>> mine(Call c) {
        User me = c.me();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Channel ch : data(c).channels.values())
            if (ch.members.contains(me.id) || canPost(ch, me)) out.add(chanel(c, ch));
        return out;
    }

    /** The channels of a category, best first: 1 = on top (newest first), 2 = most members, -1 = newest. */
    static List<Channel> category(Call c, long cat) {
        List<Channel> out = new ArrayList<>();
        for (Channel ch : data(c).channels.values())
            if (cat != 1 || ch.top > 0) out.add(ch);
        if (cat == 1) out.sort((a, b) -> Long.compare(b.top, a.top));
        else if (cat == 2) out.sort((a, b) -> Integer.compare(b.members.size(), a.members.size()));
        else if (cat == -1) out.sort((a, b) -> Long.compare(b.created, a.created));
        else throw new Call.Fail("This category does not exist.");
        return out;
    }

    /** The categories as channel.classes.Channels reads them (ID, Title, Channels), each with its first page. */
    static Object publicLists(Call c) {
        c.me();
        List<Map<String, Object>> out = new ArrayList<>();
        String[] titles = {"Top channels", "Most members"};
        for (int cat = 1; cat <= 2; cat++) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Channel ch : category(c, cat))
                if (list.size() < LIST_PAGE) list.add(chanel(c, ch));
            if (list.isEmpty()) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", cat);
            m.put("Title", titles[cat - 1]);
            m.put("Channels", list);
            out.add(m);
        }
        return out;
    }

    static Object byCategory(Call c) {
        User me = c.me();
        long cat = num(c.arg("cat_id"));
        if (c.arg("cat_id").equals("-1")) cat = -1;
        if (cat == -1 && !supervisor(me)) throw new Call.Fail("Only supervisors see the newest channels.");
        List<Channel> all = category(c, cat);
        int from = (int) Math.max(0, num(c.arg("offset")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = from; i < all.size() && i < from + LIST_PAGE; i++) out.add(chanel(c, all.get(i)));
        return out;
    }

    /** channel.classes.ChanelProfile: all values as strings. */
    static Object info(Call c) {
        c.me();
        Channel ch = channel(c);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("COwnerID", String.valueOf(ch.owner));
        StringBuilder managers = new StringBuilder();
        for (long id : ch.managers) managers.append(managers.length() == 0 ? "" : ",").append(id);
        m.put("CManagers", managers.toString());
        m.put("clink", ch.link);
        m.put("Desc", ch.desc);
        m.put("memberscount", String.valueOf(ch.members.size()));
        return m;
    }

    static Object join(Call c) {
        User me = c.me();
        Channel ch = channel(c);
        if (!ch.members.add(me.id)) return Reply.ok("You are already a member of " + ch.name + ".", ch.id);
        return Reply.ok("You joined " + ch.name + ".", ch.id);
    }

    static Object leave(Call c) {
        User me = c.me();
        Channel ch = channel(c);
        if (num(c.arg("user_id")) != me.id) throw new Call.Fail("You can only leave a channel yourself.");
        if (ch.owner == me.id) throw new Call.Fail("The owner cannot leave the channel; delete it instead.");
        ch.members.remove(me.id);
        ch.managers.remove(me.id);
        return Reply.ok("You left " + ch.name + ".");
    }

    static Object invite(Call c) {
        User me = c.me();
        Channel ch = channel(c);
        if (!canPost(ch, me)) throw new Call.Fail("Only the channel's managers can invite.");
        int added = 0;
        for (long id : ids(c.arg("users")))
            if (c.state.users.containsKey(id) && ch.members.add(id)) {
                added++;
                Chat.push(c, id, "NewChanel", me, "GID", String.valueOf(ch.id), "GName", ch.name, "GPic", ch.pic, "GOwnerID", String.valueOf(ch.owner));
            }
        return Reply.ok(added + " friends were added to " + ch.name + ".");
    }

    static Object setManagers(Call c) {
        User me = c.me();
        Channel ch = channel(c);
        if (ch.owner != me.id) throw new Call.Fail("Only the channel's owner can name managers.");
        int added = 0;
        for (long id : ids(c.arg("users")))
            if (id != ch.owner && c.state.users.containsKey(id) && ch.managers.add(id)) {
                ch.members.add(id);
                added++;
            }
        return Reply.ok(added + " managers were added to " + ch.name + ".");
    }

    static Object managers(Call c) {
        c.me();
        Channel ch = channel(c);
        List<Map<String, Object>> out = new ArrayList<>();
        for (long id : ch.managers) {
            User u = c.state.users.get(id);
            if (u != null) out.add(liker(u, true));
        }
        return out;
    }

    static Object deleteManager(Call c) {
        User me = c.me();
        Channel ch = channel(c);
        if (ch.owner != me.id) throw new Call.Fail("Only the channel's owner can remove managers.");
        if (!ch.managers.remove(num(c.arg("user_id")))) throw new Call.Fail("This user is not a manager of the channel.");
        return Reply.ok("The manager was removed.");
    }

    static Object members(Call c) {
        User me = c.me();
        Channel ch = channel(c);
        if (ch.owner != me.id) throw new Call.Fail("Only the channel's owner sees its members.");
        String search = c.arg("search").toLowerCase();
        List<Map<String, Object>> all = new ArrayList<>();
        for (long id : ch.members) {
            User u = c.state.users.get(id);
            if (u != null && u.username.toLowerCase().contains(search)) all.add(liker(u, ch.managers.contains(id)));
        }
        int from = (int) Math.max(0, num(c.arg("offset")));
        return all.subList(Math.min(from, all.size()), Math.min(from + LIST_PAGE, all.size()));
    }

    /** A link is free when it has 5+ letters, digits or _ and no other channel has it. */
    static boolean linkFree(Call c, String link, long channelId) {
        if (!link.matches("[a-z0-9_]{5,32}")) return false;
        for (Channel ch : data(c).channels.values())
            if (ch.id != channelId && ch.link.equalsIgnoreCase(link)) return false;
        return true;
    }

    static Object edit(Call c) {
        User me = c.me();
        Channel ch = channel(c);
        if (ch.owner != me.id) throw new Call.Fail("Only the channel's owner can edit it.");
        String name = c.arg("name"), link = c.arg("link").toLowerCase();
        if (name.length() < 4) throw new Call.Fail("The channel's name must have at least 4 letters.");
        if (!link.isEmpty() && !linkFree(c, link, ch.id)) throw new Call.Fail("The link " + link + " is taken or not valid.");
        ch.name = name;
        ch.desc = c.raw("desc");
        ch.link = link;
        if (!c.arg("pic").isEmpty()) ch.pic = c.arg("pic");
        return Reply.ok("The channel is saved.", ch.id);
    }

    static Object delete(Call c) {
        User me = c.me();
        Channel ch = channel(c);
        if (ch.owner != me.id && !supervisor(me)) throw new Call.Fail("Only the channel's owner can delete it.");
        if (ch.owner != me.id && c.arg("reason").length() <= 3) throw new Call.Fail("Please give a reason.");
        Data d = data(c);
        d.channels.remove(ch.id);
        d.messages.removeIf(m -> m.cid == ch.id);
        return Reply.ok("The channel " + ch.name + " is deleted.");
    }

    static Object setTop(Call c) {
        User me = c.me();
        if (!supervisor(me)) throw new Call.Fail("Only supervisors can do this.");
        Channel ch = channel(c);
        ch.top = System.currentTimeMillis();
        return Reply.ok("Success");
    }

    /** SetMoreView for a channel (is_group "0", answered through Groups): a member pays the price and it goes on top. */
    static Object moreView(Call c, int price) {
        User me = c.me();
        Channel ch = data(c).channels.get(num(c.arg("id")));
        if (ch == null) throw new Call.Fail("This channel does not exist.");
        if (!ch.members.contains(me.id)) throw new Call.Fail("You are not a member of this channel.");
        if (me.coins < price) throw new Call.Fail("You need " + price + " coins to support this channel.");
        me.coins -= price;
        ch.top = System.currentTimeMillis();
        return Reply.ok("Thank you; " + ch.name + " is shown among the top channels.", me.coins);
    }

    /** The channel as a JSON string in return.MID (LinkActivity parses it again). */
    static Object linkInfo(Call c) {
        c.me();
        String link = c.arg("link").toLowerCase();
        Map<String, Object> ret = new LinkedHashMap<>();
        for (Channel ch : data(c).channels.values())
            if (!ch.link.isEmpty() && ch.link.equals(link)) {
                ret.put("MID", new Gson().toJson(chanel(c, ch)));
                return Reply.ok("", ch.id).with("return", ret);
            }
        ret.put("MID", "");
        return Reply.fail("This channel link does not exist.").with("return", ret);
    }

    /** Stores a message under the sender's local id; the reply is that id as plain text. */
    static Object send(Call c, String pic, String title, String size, long length) {
        User me = c.me();
        Channel ch = channel(c);
        if (!canPost(ch, me)) throw new Call.Fail("Only the channel's managers can post in it.");
        long id = num(c.arg("local_id"));
        if (id <= 0) throw new Call.Fail("The message has no id.");
        for (Message m : data(c).messages)
            if (m.id == id) return String.valueOf(id);
        Message m = new Message();
        m.id = id;
        m.cid = ch.id;
        m.time = System.currentTimeMillis() / 1000;
        m.owner = me.id;
        m.text = c.raw("text");
        m.sticker = c.arg("sticker");
        m.pic = pic;
        m.title = title;
        m.size = size;
        m.length = length;
        m.extra = c.raw("extra_data");
        data(c).messages.add(m);
        for (long member : ch.members)
            if (member != me.id) Chat.push(c, member, cloud(ch, me, m));
        return String.valueOf(id);
    }

    /** The push of a channel message to a member (classes.Cloud fields, FN "CPV"). */
    static Map<String, Object> cloud(Channel ch, User from, Message m) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("FN", "CPV");
        o.put("MID", m.id);
        o.put("UID", String.valueOf(from.id));
        o.put("UName", from.username);
        o.put("UPic", from.pic);
        o.put("GID", String.valueOf(ch.id));
        o.put("GName", ch.name);
        o.put("Message", m.text);
        o.put("MPic", m.pic);
        o.put("Sticker", m.sticker);
        o.put("FSize", num(m.size));
        o.put("FTitle", m.title);
        o.put("FLenght", String.valueOf(m.length));
        o.put("MTime", m.time);
        o.put("extra_data", m.extra);
        return o;
    }

    /** channel.classes.ChanelMessages. */
    static Map<String, Object> json(Call c, Message m) {
        User u = c.state.users.get(m.owner);
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("MID", m.id);
        j.put("CID", m.cid);
        j.put("MTime", m.time);
        j.put("MText", m.text);
        j.put("sticker", m.sticker);
        j.put("MOwnerID", m.owner);
        j.put("MOwnerName", u == null ? "" : u.username);
        j.put("MOwnerPic", u == null ? "" : u.pic);
        j.put("MPic", m.pic);
        j.put("FSize", m.size);
        j.put("FTitle", m.title);
        j.put("FLenght", m.length);
        j.put("mview", m.viewers.size());
        j.put("status", m.status);
        j.put("extra_data", m.extra);
        return j;
    }

    /** The 50 messages before the given time (seconds), newest first; reading counts a view. */
    static Object page(Call c, long before) {
        User me = c.me();
        Channel ch = channel(c);
        List<Message> list = new ArrayList<>();
        for (Message m : data(c).messages)
            if (m.cid == ch.id && m.time < before) list.add(m);
        list.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.id, a.id));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Message m : list.subList(0, Math.min(PAGE, list.size()))) {
            if (m.owner != me.id) m.viewers.add(me.id);
            out.add(json(c, m));
        }
        return out;
    }

    /** Background sync of the caller's channels: messages after time (seconds), newest first, not the caller's own. */
    static Object sync(Call c) {
        User me = c.me();
        Set<Long> wanted = new LinkedHashSet<>(ids(c.arg("cids")));
        long after = num(c.arg("time"));
        List<Message> list = new ArrayList<>();
        for (Message m : data(c).messages) {
            Channel ch = data(c).channels.get(m.cid);
            if (ch != null && wanted.contains(m.cid) && ch.members.contains(me.id) && m.owner != me.id && m.time > after)
                list.add(m);
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Message m : list) out.add(json(c, m));
        return out;
    }

    /** The owner deletes (status 0, sent to the readers as deleted); the reply is plain "1". */
    static Object deleteMessages(Call c) {
        User me = c.me();
        Channel ch = channel(c);
        if (ch.owner != me.id) return "0";
        List<Long> wanted = ids(c.arg("ids"));
        for (Message m : data(c).messages)
            if (m.cid == ch.id && wanted.contains(m.id)) m.status = 0;
        return "1";
    }

    static Object report(Call c) {
        User me = c.me();
        Channel ch = channel(c);
        if (c.arg("text").length() <= 5) throw new Call.Fail("Please write a little more about the problem.");
        Groups.Request r = new Groups.Request();
        r.id = Groups.data(c).nextRequestId++;
        r.gid = ch.id;
        r.owner = ch.owner;
        r.user = me.id;
        r.name = ch.name;
        r.pic = ch.pic;
        r.desc = ch.desc;
        r.reason = c.arg("text");
        Groups.data(c).channelReports.add(r);
        return Reply.ok("Your report was sent. Thank you.");
    }
}
