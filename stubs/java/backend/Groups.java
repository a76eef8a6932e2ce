// Stand-in for the app's web server (not a library): the group calls (groups, members, managers,
// invite links, group messages, moderation of group names and reports, paid group services).
package backend;

import com.google.gson.Gson;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Group ops. The creator owns the group; the owner and the managers manage it. A removed member
 * is blocked until unblocked. A public group is listed once a supervisor approves its name.
 * Contract kept for the app: the invite link is a 32-character token; a send answers with the
 * sender's local id as plain text; message lists are newest first and leave out the caller's own
 * messages (the app keeps those under their local id). Supervisors and prices come from
 * stubs/seed-groups.json.
 */
public class Groups {
    private static final SecureRandom random = new SecureRandom();
    private static final Gson gson = new Gson();
    /** The app shows GetGroupInfo's first 25 members, then asks for pages of 50 from 25, 75, 125... */
    static final int FIRST_MEMBERS = 25, MEMBERS_PAGE = 50;

    /** Everything the server keeps about groups (State.groups). */
    public static class Data {
        public long nextGroupId = 1, nextMessageId = 1, nextRequestId = 1;
        public Map<Long, Group> groups = new LinkedHashMap<>();
        public List<Message> messages = new ArrayList<>();
        /** Names of public groups waiting for a supervisor. */
        public List<Request> names = new ArrayList<>();
        public List<Request> groupReports = new ArrayList<>();
        /** Reports of channels (the channel area adds them; listed and closed here). */
        public List<Request> channelReports = new ArrayList<>();
        public List<Request> warnings = new ArrayList<>();
    }

    public static class Group {
        public long id, owner, created, supportedUntil;
        public String name, pic = "", desc = "", token;
        public boolean isPublic, approved, top;
        public List<Long> members = new ArrayList<>(), managers = new ArrayList<>(), blocked = new ArrayList<>();
        /** Users who opened the current invite link: they may see and join a private group. */
        public List<Long> invited = new ArrayList<>();
    }

    public static class Message {
        public long mid, gid, localId, owner, time, fileLength;
        public String text = "", pic = "", sticker = "", fileSize = "", fileTitle = "", extra = "";
    }

    /** A name to approve, a report or a warning: classes.GroupNames as ConfirmGroupActivity reads it. */
    public static class Request {
        public long id, gid, owner, user;
        public String name = "", pic = "", desc = "", reason = "", type = "";
    }

    /** stubs/seed-groups.json. */
    static class GroupSeed {
        List<String> supervisors = new ArrayList<>();
        Map<String, Integer> service_prices = new LinkedHashMap<>();
    }

    private static GroupSeed seed = new GroupSeed();

    static void register(BackendServer s) {
        File f = new File(System.getProperty("backend.seed.groups", "stubs/seed-groups.json"));
        if (f.isFile()) {
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                seed = gson.fromJson(r, GroupSeed.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        s.op("Create_Group", Groups::create);
        s.op("EditGroup", Groups::edit);
        s.op("DeleteGroup", Groups::delete);
        s.op("GetGroupInfo", Groups::info);
        s.op("Get_moreGroupMembers", c -> members(group(c), c.arg("offset"), c));
        s.op("JoinTo_Group", Groups::join);
        s.op("LeftFromGroup", Groups::left);
        s.op("SetGroupManager", Groups::setManager);
        s.op("GetGroupManagers", Groups::managers);
        s.op("DeleteGroupManager", Groups::deleteManager);
        s.op("GetGroupBlockList", Groups::blockList);
        s.op("UnBlockUserFromGroup", Groups::unblock);
        s.op("GetGroupLink", Groups::link);
        s.op("Get_GroupLinkInfo", Groups::linkInfo);
        s.op("Group_Set_as_Fave", Groups::fave);
        s.op("SendWarningToChannelOrGroup", Groups::warn);
        s.op("SendGroupMSG", Groups::send);
        s.op("SendMSG_OnGroup", Groups::send);
        s.op("Get_Groups_MSG", Groups::messages);
        s.op("ReportGroup", Groups::report);
        s.op("GetMyGroups", Groups::myGroups);
        s.op("GetPublicGroups", Groups::publicGroups);
        s.op("InviteToGroup", Groups::invite);
        s.op("GetGroupNames", c -> requests(c, data(c).names));
        s.op("GetGroupsReport", c -> requests(c, data(c).groupReports));
        s.op("GetChannelReport", c -> requests(c, data(c).channelReports));
        s.op("SetGroupNameStatus", Groups::nameStatus);
        s.op("SetGroupReportStatus", c -> close(c, data(c).groupReports));
        s.op("SetChannelReportStatus", c -> closeChannelReport(c));
        s.op("Get_Service_Price", Groups::servicePrice);
        s.op("SetMoreView", Groups::moreView);
        s.op("IsGroupSupervisor", c -> isSupervisor(c.me()) ? "1" : "0");
    }

    static Data data(Call c) {
        if (c.state.groups == null) c.state.groups = new Data();
        return c.state.groups;
    }

    static boolean isSupervisor(User u) {
        for (String name : seed.supervisors)
            if (name.equalsIgnoreCase(u.username)) return true;
        return false;
    }

    static long id(Call c, String name) {
        String v = c.arg(name);
        if (!v.matches("\\d{1,18}")) throw new Call.Fail("Unknown group.");
        return Long.parseLong(v);
    }

    static Group group(Call c) {
        Group g = data(c).groups.get(id(c, "gid"));
        if (g == null) throw new Call.Fail("This group no longer exists.");
        return g;
    }

    static boolean canManage(Group g, User u) {
        return g.owner == u.id || g.managers.contains(u.id);
    }

    static Group managed(Call c, User me) {
        Group g = group(c);
        if (!canManage(g, me)) throw new Call.Fail("Only the group's owner and managers may do this.");
        return g;
    }

    static List<Long> ids(String csv) {
        List<Long> ids = new ArrayList<>();
        for (String part : csv.split(","))
            if (part.trim().matches("\\d{1,18}") && !ids.contains(Long.parseLong(part.trim())))
                ids.add(Long.parseLong(part.trim()));
        return ids;
    }

    static String newToken() {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 32; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    /** A user as classes.LikerList reads it. */
    static Map<String, Object> user(Call c, long id, Group g) {
        User u = c.state.users.get(id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", id);
        m.put("user_username", u == null ? "" : u.username);
        m.put("Profile_Picture", u == null ? "" : u.pic);
        m.put("StatusM", "");
        m.put("UColor", "");
        m.put("Manager", g != null && g.managers.contains(id));
        return m;
    }

    /** A group as classes.Group reads it. */
    static Map<String, Object> summary(Group g, User me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("gid", g.id);
        m.put("gname", g.name);
        m.put("gpic", g.pic);
        m.put("gownerid", g.owner);
        m.put("gpublic", g.isPublic ? 1 : 0);
        m.put("gdesc", g.desc);
        m.put("gmcount", g.members.size());
        m.put("member", me != null && g.members.contains(me.id));
        return m;
    }

    static void requireName(String name) {
        if (name.length() <= 3) throw new Call.Fail("The group's name must have more than 3 letters.");
    }

    /** A public group's name waits for a supervisor before the group is listed. */
    static void askForName(Call c, Group g, User me) {
        Data d = data(c);
        d.names.removeIf(r -> r.gid == g.id);
        g.approved = false;
        if (!g.isPublic) return;
        Request r = new Request();
        r.id = d.nextRequestId++;
        r.gid = g.id;
        r.owner = g.owner;
        r.user = me.id;
        r.name = g.name;
        r.pic = g.pic;
        r.desc = g.desc;
        d.names.add(r);
    }

    static Object create(Call c) {
        User me = c.me();
        String name = c.arg("name");
        requireName(name);
        int price = price("create_group");
        if (me.coins < price) throw new Call.Fail("You need " + price + " coins to make a group.");
        me.coins -= price;
        Data d = data(c);
        Group g = new Group();
        g.id = d.nextGroupId++;
        g.name = name;
        g.pic = c.arg("logo");
        g.owner = me.id;
        g.isPublic = c.arg("public").equals("1");
        g.created = System.currentTimeMillis() / 1000;
        g.token = newToken();
        g.members.add(me.id);
        for (long id : ids(c.arg("members")))
            if (c.state.users.containsKey(id) && !g.members.contains(id)) addMember(c, g, me, id);
        d.groups.put(g.id, g);
        askForName(c, g, me);
        return Reply.ok("The group " + name + " is made." + (g.isPublic ? " It is listed once its name is approved." : ""), g.id);
    }

    static Object edit(Call c) {
        User me = c.me();
        Group g = group(c);
        if (g.owner != me.id) throw new Call.Fail("Only the group's owner may edit it.");
        String name = c.arg("name");
        requireName(name);
        boolean wasPublic = g.isPublic;
        boolean renamed = !name.equals(g.name);
        g.name = name;
        g.desc = c.arg("desc");
        if (!c.arg("logo").isEmpty()) g.pic = c.arg("logo");
        g.isPublic = c.arg("public").equals("1");
        if (g.isPublic && (renamed || !wasPublic || !g.approved)) askForName(c, g, me);
        if (!g.isPublic) data(c).names.removeIf(r -> r.gid == g.id);
        return Reply.ok("The group is saved.", g.id);
    }

    static Object delete(Call c) {
        User me = c.me();
        Group g = group(c);
        if (g.owner != me.id && !isSupervisor(me)) throw new Call.Fail("Only the group's owner may delete it.");
        if (g.owner != me.id && c.arg("reason").length() <= 3) throw new Call.Fail("Please give a reason.");
        Data d = data(c);
        d.groups.remove(g.id);
        d.messages.removeIf(m -> m.gid == g.id);
        d.names.removeIf(r -> r.gid == g.id);
        d.groupReports.removeIf(r -> r.gid == g.id);
        return Reply.ok("The group " + g.name + " is deleted.");
    }

    static Object info(Call c) {
        User me = c.caller();
        Group g = group(c);
        if (!g.isPublic && (me == null || !(g.members.contains(me.id) || g.invited.contains(me.id) || isSupervisor(me))))
            throw new Call.Fail("This group is private.");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Desc", g.desc);
        StringBuilder managers = new StringBuilder();
        for (long id : g.managers) managers.append(managers.length() == 0 ? "" : ",").append(id);
        m.put("GManagers", managers.toString());
        m.put("GOwnerID", String.valueOf(g.owner));
        m.put("Members_Count", String.valueOf(g.members.size()));
        m.put("GType", g.isPublic ? 1 : 0);
        m.put("MCount", g.members.size());
        List<Map<String, Object>> first = members(g, c.arg("offset"), c);
        m.put("Members", new ArrayList<>(first.subList(0, Math.min(FIRST_MEMBERS, first.size()))));
        return m;
    }

    static List<Map<String, Object>> members(Group g, String offset, Call c) {
        int from = offset.matches("\\d{1,9}") ? Integer.parseInt(offset) : 0;
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = from; i < g.members.size() && page.size() < MEMBERS_PAGE; i++)
            page.add(user(c, g.members.get(i), g));
        return page;
    }

    static Object join(Call c) {
        User me = c.me();
        Group g = group(c);
        if (g.members.contains(me.id)) return Reply.ok("You are a member of " + g.name + ".", g.id);
        if (g.blocked.contains(me.id)) throw new Call.Fail("You may not join this group.");
        if (!g.isPublic && !g.invited.contains(me.id)) throw new Call.Fail("This group is private.");
        g.members.add(me.id);
        g.invited.remove(me.id);
        return Reply.ok("You joined " + g.name + ".", g.id);
    }

    static Object left(Call c) {
        User me = c.me();
        Group g = group(c);
        long who = id(c, "user_id");
        if (who == me.id) {
            if (g.owner == me.id) throw new Call.Fail("The owner may not leave the group; delete it instead.");
            g.members.remove(who);
            g.managers.remove(who);
            return Reply.ok("You left " + g.name + ".");
        }
        managed(c, me);
        if (who == g.owner) throw new Call.Fail("The owner may not be removed.");
        if (g.managers.contains(who) && g.owner != me.id) throw new Call.Fail("Only the owner may remove a manager.");
        if (!g.members.remove(who)) throw new Call.Fail("This user is not a member.");
        g.managers.remove(who);
        if (!g.blocked.contains(who)) g.blocked.add(who);
        return Reply.ok("The member is removed from the group.");
    }

    static Object setManager(Call c) {
        User me = c.me();
        Group g = managed(c, me);
        List<Long> who = ids(c.arg("user_id"));
        if (who.isEmpty()) throw new Call.Fail("Please choose a member.");
        for (long id : who)
            if (!g.members.contains(id)) throw new Call.Fail("Only members may be managers.");
        for (long id : who)
            if (id != g.owner && !g.managers.contains(id)) g.managers.add(id);
        return Reply.ok(who.size() == 1 ? "The member is a manager now." : "The members are managers now.");
    }

    static Object managers(Call c) {
        User me = c.me();
        Group g = group(c);
        if (!g.members.contains(me.id)) throw new Call.Fail("This group is private.");
        List<Map<String, Object>> list = new ArrayList<>();
        for (long id : g.managers) list.add(user(c, id, g));
        return list;
    }

    static Object deleteManager(Call c) {
        User me = c.me();
        Group g = group(c);
        if (g.owner != me.id) throw new Call.Fail("Only the group's owner may remove a manager.");
        if (!g.managers.remove(id(c, "user_id"))) throw new Call.Fail("This user is not a manager.");
        return Reply.ok("The manager is removed.");
    }

    static Object blockList(Call c) {
        User me = c.me();
        Group g = managed(c, me);
        int offset = c.arg("offset").matches("\\d{1,9}") ? Integer.parseInt(c.arg("offset")) : 0;
        String search = c.arg("search").toLowerCase();
        List<Map<String, Object>> all = new ArrayList<>();
        for (long id : g.blocked) {
            Map<String, Object> u = user(c, id, g);
            if (String.valueOf(u.get("user_username")).toLowerCase().contains(search)) all.add(u);
        }
        return all.subList(Math.min(offset, all.size()), Math.min(offset + 25, all.size()));
    }

    static Object unblock(Call c) {
        User me = c.me();
        Group g = managed(c, me);
        if (!g.blocked.remove(id(c, "user_id"))) throw new Call.Fail("This user is not blocked.");
        return Reply.ok("The user may join the group again.");
    }

    /** Plain text: the 32-character token. */
    static Object link(Call c) {
        User me = c.me();
        Group g = managed(c, me);
        if (c.arg("mode").equals("1") || g.token == null) {
            g.token = newToken();
            g.invited.clear();
        }
        return g.token;
    }

    static Object linkInfo(Call c) {
        User me = c.caller();
        for (Group g : data(c).groups.values())
            if (g.token != null && g.token.equals(c.arg("token"))) {
                if (me != null && !g.members.contains(me.id) && !g.invited.contains(me.id)) g.invited.add(me.id);
                return Reply.ok(g.name).with("return", Collections.singletonMap("MID", gson.toJson(summary(g, me))));
            }
        return Reply.fail("This link is not valid any more.").with("return", Collections.singletonMap("MID", ""));
    }

    static Object fave(Call c) {
        User me = c.me();
        if (!isSupervisor(me)) throw new Call.Fail("Only supervisors may do this.");
        Group g = group(c);
        g.top = !g.top;
        return Reply.ok(g.top ? "The group is at the top." : "The group is no longer at the top.");
    }

    static Object warn(Call c) {
        User me = c.me();
        if (!isSupervisor(me)) throw new Call.Fail("Only supervisors may do this.");
        Request r = new Request();
        Data d = data(c);
        r.id = d.nextRequestId++;
        r.gid = id(c, "id");
        r.owner = id(c, "owner_id");
        r.user = me.id;
        r.name = c.arg("name");
        r.type = c.arg("type");
        d.warnings.add(r);
        return Reply.ok("The owner is warned.");
    }

    /** Text, sticker or media; the reply is the local id. */
    static Object send(Call c) {
        User me = c.me();
        Group g = group(c);
        if (!g.members.contains(me.id)) throw new Call.Fail("You are not a member of this group.");
        String localId = c.arg("local_id");
        if (!localId.matches("\\d{1,18}")) throw new Call.Fail("The message has no id.");
        Data d = data(c);
        for (Message m : d.messages)
            if (m.gid == g.id && m.owner == me.id && m.localId == Long.parseLong(localId)) return localId;
        Message m = new Message();
        m.mid = d.nextMessageId++;
        m.gid = g.id;
        m.localId = Long.parseLong(localId);
        m.owner = me.id;
        m.time = System.currentTimeMillis() / 1000;
        m.text = c.arg("text");
        m.sticker = c.arg("sticker");
        m.pic = c.arg("file_url");
        m.fileSize = c.arg("file_size");
        m.fileTitle = c.arg("file_title");
        m.fileLength = c.arg("video_length").matches("\\d{1,18}") ? Long.parseLong(c.arg("video_length")) : 0;
        m.extra = c.arg("extra_data");
        if (m.text.isEmpty() && m.sticker.isEmpty() && m.pic.isEmpty()) throw new Call.Fail("The message is empty.");
        d.messages.add(m);
        for (long member : g.members)
            if (member != me.id) Chat.push(c, member, cloud(m, me));
        return localId;
    }

    /** The push of a group message to a member's device (classes.Cloud fields, FN "GPV"). */
    static Map<String, Object> cloud(Message m, User from) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("FN", "GPV");
        o.put("MID", String.valueOf(m.mid));
        o.put("GID", String.valueOf(m.gid));
        o.put("UID", String.valueOf(m.owner));
        o.put("UName", from.username);
        o.put("UPic", from.pic);
        o.put("Message", m.text);
        o.put("MPic", m.pic);
        o.put("Sticker", m.sticker);
        o.put("FSize", m.fileSize.matches("\\d{1,18}") ? m.fileSize : "0");
        o.put("FTitle", m.fileTitle);
        o.put("FLenght", String.valueOf(m.fileLength));
        o.put("MTime", String.valueOf(m.time));
        o.put("extra_data", m.extra);
        return o;
    }

    /** classes.GroupMessages of the asked groups the caller belongs to, after last_mid, newest first. */
    static Object messages(Call c) {
        User me = c.me();
        Data d = data(c);
        List<Long> gids = ids(c.arg("gids"));
        long after = c.arg("last_mid").matches("\\d{1,18}") ? Long.parseLong(c.arg("last_mid")) : 0;
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = d.messages.size() - 1; i >= 0; i--) {
            Message m = d.messages.get(i);
            Group g = d.groups.get(m.gid);
            if (m.mid <= after || m.owner == me.id || !gids.contains(m.gid) || g == null || !g.members.contains(me.id))
                continue;
            User owner = c.state.users.get(m.owner);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("MID", m.mid);
            r.put("GID", m.gid);
            r.put("localID", m.localId);
            r.put("MTime", m.time);
            r.put("MText", m.text);
            r.put("MPic", m.pic);
            r.put("MVideo", "");
            r.put("sticker", m.sticker);
            r.put("MOwnerID", m.owner);
            r.put("MOwnerName", owner == null ? "" : owner.username);
            r.put("MOwnerPic", owner == null ? "" : owner.pic);
            r.put("FSize", m.fileSize);
            r.put("FTitle", m.fileTitle);
            r.put("FLenght", m.fileLength);
            r.put("extra_data", m.extra);
            list.add(r);
        }
        return list;
    }

    static Object report(Call c) {
        User me = c.me();
        Group g = group(c);
        if (c.arg("text").length() <= 5) throw new Call.Fail("Please write what is wrong with this group.");
        Data d = data(c);
        Request r = new Request();
        r.id = d.nextRequestId++;
        r.gid = g.id;
        r.owner = g.owner;
        r.user = me.id;
        r.name = g.name;
        r.pic = g.pic;
        r.desc = g.desc;
        r.reason = c.arg("text");
        d.groupReports.add(r);
        return Reply.ok("Thank you; a supervisor will look at the group.");
    }

    static Object myGroups(Call c) {
        User me = c.me();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Group g : data(c).groups.values())
            if (g.members.contains(me.id)) list.add(summary(g, me));
        return list;
    }

    /** classes.Groups: the supported and top groups, then the newest approved public groups. */
    static Object publicGroups(Call c) {
        User me = c.caller();
        long now = System.currentTimeMillis() / 1000;
        List<Map<String, Object>> top = new ArrayList<>(), newest = new ArrayList<>();
        List<Group> all = new ArrayList<>(data(c).groups.values());
        Collections.reverse(all);
        for (Group g : all) {
            if (!g.isPublic || !g.approved) continue;
            if (g.top || g.supportedUntil > now) top.add(summary(g, me));
            else newest.add(summary(g, me));
        }
        List<Map<String, Object>> categories = new ArrayList<>();
        if (!top.isEmpty()) categories.add(category(1, "Top groups", top));
        categories.add(category(2, "Newest groups", newest));
        return categories;
    }

    /** Listed public groups whose name holds the query (any case), newest first, 25 from offset. */
    static Object search(Call c) {
        String query = c.arg("query").trim().toLowerCase(java.util.Locale.ROOT);
        int offset = c.arg("offset").matches("\\d{1,9}") ? Integer.parseInt(c.arg("offset")) : 0;
        List<Group> all = new ArrayList<>(data(c).groups.values());
        Collections.reverse(all);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Group g : all) {
            if (!g.isPublic || !g.approved || query.isEmpty() || !g.name.toLowerCase(java.util.Locale.ROOT).contains(query)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", g.id);
            m.put("name", g.name);
            m.put("pic", g.pic);
            m.put("ownerid", g.owner);
            m.put("members", g.members.size());
            found.add(m);
        }
        return found.subList(Math.min(offset, found.size()), Math.min(offset + Search.PAGE, found.size()));
    }

    static Map<String, Object> category(long id, String title, List<Map<String, Object>> groups) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ID", id);
        m.put("Title", title);
        m.put("Groups", groups);
        return m;
    }

    static Object invite(Call c) {
        User me = c.me();
        Group g = group(c);
        if (!g.members.contains(me.id)) throw new Call.Fail("You are not a member of this group.");
        int added = 0;
        for (long id : ids(c.arg("user_ids"))) {
            if (!c.state.users.containsKey(id) || g.members.contains(id)) continue;
            if (g.blocked.contains(id)) {
                if (!canManage(g, me)) continue;
                g.blocked.remove(id);
            }
            addMember(c, g, me, id);
            added++;
        }
        if (added == 0) throw new Call.Fail("Nobody new was added.");
        return Reply.ok(added == 1 ? "1 friend is added to the group." : added + " friends are added to the group.");
    }

    /** Adds a member, who is pushed (FN NewGroup) that they are in the group. */
    static void addMember(Call c, Group g, User me, long id) {
        g.members.add(id);
        Chat.push(c, id, "NewGroup", me, "GID", String.valueOf(g.id), "GName", g.name, "GPic", g.pic, "GOwnerID", String.valueOf(g.owner));
    }

    static Object requests(Call c, List<Request> list) {
        if (!isSupervisor(c.me())) throw new Call.Fail("Only supervisors may do this.");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Request r : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", r.id);
            m.put("gid", String.valueOf(r.gid));
            m.put("Name", r.name);
            m.put("GPic", r.pic);
            m.put("gownerid", String.valueOf(r.owner));
            m.put("Description", r.desc);
            m.put("user_id", String.valueOf(r.user));
            m.put("user_reason", r.reason);
            out.add(m);
        }
        return out;
    }

    static Request take(Call c, List<Request> list) {
        if (!isSupervisor(c.me())) throw new Call.Fail("Only supervisors may do this.");
        long id = id(c, "id");
        for (Request r : list)
            if (r.id == id) {
                list.remove(r);
                return r;
            }
        throw new Call.Fail("This request is already handled.");
    }

    /** 1 approves the name (the group is listed); 2+ rejects it: the group stays unlisted and private. */
    static Object nameStatus(Call c) {
        Request r = take(c, data(c).names);
        Group g = data(c).groups.get(r.gid);
        if (g == null) return Reply.ok("The group no longer exists.");
        if (c.arg("status").equals("1")) {
            g.approved = true;
            return Reply.ok("The name is approved.");
        }
        g.approved = false;
        g.isPublic = false;
        return Reply.ok("The name is rejected.");
    }

    static Object close(Call c, List<Request> list) {
        take(c, list);
        return Reply.ok("The report is closed.");
    }

    /** The app sends the channel's id (AdminManageAdapter.getRealId) to close its reports. */
    static Object closeChannelReport(Call c) {
        if (!isSupervisor(c.me())) throw new Call.Fail("Only supervisors may do this.");
        long cid = id(c, "id");
        if (!data(c).channelReports.removeIf(r -> r.gid == cid)) throw new Call.Fail("This request is already handled.");
        return Reply.ok("The report is closed.");
    }

    static int price(String service) {
        Integer p = seed.service_prices.get(service);
        if (p == null) throw new Call.Fail("Unknown service.");
        return p;
    }

    /** classes.PaymentService: the price of one service and the caller's coins. */
    static Object servicePrice(Call c) {
        User me = c.me();
        Map<String, Object> service = new LinkedHashMap<>();
        service.put("price", String.valueOf(price(c.arg("service"))));
        service.put("extra_data", "");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("MyCoins", me.coins);
        m.put("services", Collections.singletonList(service));
        return m;
    }

    /** A week at the top of the public groups for the more_view price. */
    static Object moreView(Call c) {
        User me = c.me();
        if (!c.arg("is_group").equals("1")) return Channels.moreView(c, price("more_view"));
        Data d = data(c);
        Group g = d.groups.get(id(c, "id"));
        if (g == null) throw new Call.Fail("This group no longer exists.");
        if (!g.members.contains(me.id)) throw new Call.Fail("You are not a member of this group.");
        if (!g.isPublic || !g.approved) throw new Call.Fail("Only listed public groups may be supported.");
        int price = price("more_view");
        if (me.coins < price) throw new Call.Fail("You need " + price + " coins to support this group.");
        me.coins -= price;
        long now = System.currentTimeMillis() / 1000;
        g.supportedUntil = Math.max(g.supportedUntil, now) + 7 * 24 * 3600;
        return Reply.ok("Thank you; " + g.name + " is shown at the top of the public groups for a week.", me.coins);
    }
}
