// Stand-in for the app's web server (not a library): the private-chat, contacts, block-list,
// push-token and chatting ops.
package backend;

import com.google.gson.Gson;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Private chat over the web API. A message to someone who has not added the sender as a friend
 * is a chat request (Type 1: its text is in Content, MText says it is a request) until accepted.
 * A blocked sender gets -777. Every message is also pushed ("cloud" JSON with FN "PV") to the
 * receiver's registered token, as are the events the app notifies (ADD, ACR, NewGroup, NewChanel,
 * Supp); {@link #pushes} hands them to whoever plays the push service.
 */
public class Chat {
    static final String REQUEST_TEXT = "Sent you a chat request";

    static class SeedChat {
        List<Map<String, Object>> chatting_values = new ArrayList<>();
    }

    private static SeedChat seed = new SeedChat();

    static void register(BackendServer s) {
        File f = new File(System.getProperty("backend.seed.chat", "stubs/seed-chat.json"));
        if (f.isFile())
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                seed = new Gson().fromJson(r, SeedChat.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        s.op("SendPrivateMessage", c -> send(c, false));
        s.op("SendPic_OnPV", c -> send(c, true));
        s.op("GetPrivateMessage", Chat::getPrivateMessage);
        s.op("Deliver_Messages", Chat::deliver);
        s.op("get_user_status", Chat::userStatus);
        s.op("ReportChatRequest", c -> block(c, true));
        s.op("UnBlock_For_Chat", Chat::unblock);
        s.op("AcceptChatRequest", Chat::accept);
        s.op("DeleteSinglePVMessage", Chat::deleteMessage);
        s.op("Get_Block_List", Chat::blockList);
        s.op("Get_Contacts_Users", Chat::contactsUsers);
        s.op("register_user_GCM", Chat::registerToken);
        s.op("sendEnableXMPPCommand", Chat::enableXmpp);
        s.op("get_chatting_list", Chat::chattingList);
        s.op("Get_Chatting_Values", c -> seed.chatting_values);
        s.op("Buy_Chatting_Service", Chat::buyChatting);
    }

    static ChatState chat(Call c) {
        return c.state.chat;
    }

    /** The caller, whose last-seen time is now. */
    static User me(Call c) {
        User me = c.me();
        chat(c).lastSeen.put(me.id, System.currentTimeMillis() / 1000);
        return me;
    }

    static User user(Call c, String id) {
        User u = id.matches("\\d{1,18}") ? c.state.users.get(Long.parseLong(id)) : null;
        if (u == null) throw new Call.Fail("This account does not exist.");
        return u;
    }

    static Object send(Call c, boolean media) {
        User me = me(c), to = user(c, c.arg("to"));
        ChatState s = chat(c);
        if (s.list(s.blocks, to.id).contains(me.id)) return "-777";
        ChatState.Message m = new ChatState.Message();
        m.id = s.nextMessageId++;
        m.from = me.id;
        m.to = to.id;
        m.time = System.currentTimeMillis() / 1000;
        m.text = c.arg("text");
        m.sticker = c.arg("sticker");
        m.extra = c.raw("extra_data");
        if (media) {
            m.pic = c.arg("url");
            m.title = c.arg("title");
            m.size = number(c.arg("size"));
            m.length = number(c.arg("length"));
        }
        if (!s.list(s.friends, to.id).contains(me.id)) {
            m.type = 1;
            m.content = m.text;
            m.text = REQUEST_TEXT;
        }
        s.messages.add(m);
        push(c, to.id, cloud(c, m));
        return c.arg("local_id");
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The message as classes.Messages reads it. */
    static Map<String, Object> messages(Call c, ChatState.Message m) {
        User from = c.state.users.get(m.from);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("MID", m.id);
        o.put("MTime", m.time);
        o.put("MText", m.text);
        o.put("MOwnerID", m.from);
        o.put("MOwnerName", from == null ? "" : from.username);
        o.put("MOwnerPic", from == null ? "" : from.pic);
        o.put("sticker", m.sticker);
        o.put("MPic", m.pic);
        o.put("FSize", m.size);
        o.put("FTitle", m.title);
        o.put("FLenght", m.length);
        o.put("extra_data", m.extra);
        o.put("Content", m.content);
        o.put("Type", m.type);
        return o;
    }

    /** The push of a message (classes.Cloud / PV_Message fields, FN "PV"). */
    static Map<String, Object> cloud(Call c, ChatState.Message m) {
        User from = c.state.users.get(m.from);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("FN", "PV");
        o.put("myid", m.to);
        o.put("MID", String.valueOf(m.id));
        o.put("UID", String.valueOf(m.from));
        o.put("UName", from == null ? "" : from.username);
        o.put("UPic", from == null ? "" : from.pic);
        o.put("Message", m.text);
        o.put("MPic", m.pic);
        o.put("Sticker", m.sticker);
        o.put("FSize", String.valueOf(m.size));
        o.put("FTitle", m.title);
        o.put("FLenght", String.valueOf(m.length));
        o.put("MTime", String.valueOf(m.time));
        o.put("extra_data", m.extra);
        o.put("Content", m.content);
        o.put("Type", String.valueOf(m.type));
        return o;
    }

    static void push(Call c, long userId, Map<String, Object> cloud) {
        String token = chat(c).tokens.get(userId);
        if (token == null) return;
        Map<String, String> data = new LinkedHashMap<>();
        data.put("cloud", new Gson().toJson(cloud));
        chat(c).pushes.computeIfAbsent(token, k -> new ArrayList<>()).add(data);
    }

    /** The push of an event from a user (FN, UID, UName, UPic and the given name/value pairs). */
    static void push(Call c, long userId, String fn, User from, Object... fields) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("FN", fn);
        o.put("UID", String.valueOf(from.id));
        o.put("UName", from.username);
        o.put("UPic", from.pic);
        for (int i = 0; i + 1 < fields.length; i += 2) o.put(String.valueOf(fields[i]), fields[i + 1]);
        push(c, userId, o);
    }

    /** Takes the pushes waiting for a token (what the push service hands to the device). */
    public static List<Map<String, String>> pushes(BackendServer s, String token) {
        synchronized (s.state) {
            List<Map<String, String>> list = s.state.chat.pushes.remove(token);
            return list == null ? new ArrayList<>() : list;
        }
    }

    static Object getPrivateMessage(Call c) {
        User me = me(c);
        List<Object> out = new ArrayList<>();
        for (ChatState.Message m : chat(c).messages)
            if (m.to == me.id && !m.delivered) out.add(messages(c, m));
        return out;
    }

    static Object deliver(Call c) {
        User me = me(c);
        long last = number(c.arg("last_mid"));
        for (ChatState.Message m : chat(c).messages)
            if (m.to == me.id && m.id <= last) m.delivered = true;
        return "1";
    }

    static Object userStatus(Call c) {
        me(c);
        String id = c.arg("user_id");
        User u = id.matches("\\d{1,18}") ? c.state.users.get(Long.parseLong(id)) : null;
        if (u == null) return "-2";
        if ("0".equals(u.visibility)) return "-1";
        Long seen = chat(c).lastSeen.get(u.id);
        return seen == null ? "" : String.valueOf(seen);
    }

    static Object block(Call c, boolean report) {
        User me = me(c), other = user(c, c.arg("user_id"));
        List<Long> mine = chat(c).list(chat(c).blocks, me.id);
        if (!mine.contains(other.id)) mine.add(other.id);
        chat(c).list(chat(c).friends, me.id).remove(other.id);
        if (report) {
            chat(c).reports.add(me.id + " reported " + other.id + " for " + c.arg("reason"));
            return Reply.ok(other.username + " is blocked and reported.");
        }
        return Reply.ok(other.username + " is blocked.");
    }

    static Object unblock(Call c) {
        User me = me(c), other = user(c, c.arg("user_id"));
        chat(c).list(chat(c).blocks, me.id).remove(other.id);
        Profiles.data(c).blocks.removeIf(e -> e.from == me.id && e.to == other.id);
        return Reply.ok(other.username + " is unblocked.");
    }

    /** Adds the requester as a friend, so its messages are no longer requests. */
    static Object accept(Call c) {
        User me = me(c), other = user(c, c.arg("user_id"));
        List<Long> mine = chat(c).list(chat(c).friends, me.id);
        if (!mine.contains(other.id)) mine.add(other.id);
        for (ChatState.Message m : chat(c).messages)
            if (m.from == other.id && m.to == me.id && m.type == 1) {
                m.type = 0;
                m.text = m.content;
            }
        push(c, other.id, "ACR", me);
        return "1";
    }

    static Object deleteMessage(Call c) {
        User me = me(c);
        long id = number(c.arg("mid"));
        for (Iterator<ChatState.Message> it = chat(c).messages.iterator(); it.hasNext(); ) {
            ChatState.Message m = it.next();
            if (m.id == id && (m.to == me.id || m.from == me.id)) it.remove();
        }
        return "1";
    }

    static Map<String, Object> liker(User u) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("user_id", u.id);
        o.put("user_username", u.username);
        o.put("Profile_Picture", u.pic);
        return o;
    }

    static Object blockList(Call c) {
        User me = me(c);
        int offset = (int) number(c.arg("offset"));
        String q = c.arg("q").toLowerCase();
        List<Object> out = new ArrayList<>();
        List<Long> ids = chat(c).list(chat(c).blocks, me.id);
        for (int i = 0; i < ids.size(); i++) {
            User u = c.state.users.get(ids.get(i));
            if (u != null && u.username.toLowerCase().contains(q)) out.add(liker(u));
        }
        return out.subList(Math.min(offset, out.size()), Math.min(offset + 25, out.size()));
    }

    /** The accounts whose mobile is one of the given numbers (classes.Contact). */
    static Object contactsUsers(Call c) {
        User me = me(c);
        List<Object> out = new ArrayList<>();
        for (String mobile : c.arg("mobiles").split(",")) {
            User u = mobile.isEmpty() ? null : c.state.userByMobile(mobile);
            if (u == null || u.id == me.id) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("Name", u.username);
            o.put("user_mobile", mobile);
            o.put("user_id", String.valueOf(u.id));
            o.put("user_username", u.username);
            o.put("Profile_Picture", u.pic);
            o.put("Pixeli", true);
            o.put("follow_status", chat(c).list(chat(c).friends, me.id).contains(u.id) ? 1 : 0);
            out.add(o);
        }
        return out;
    }

    static Object registerToken(Call c) {
        User me = me(c);
        if (c.arg("token").isEmpty()) throw new Call.Fail("No token.");
        chat(c).tokens.put(me.id, c.arg("token"));
        return "1";
    }

    static Object enableXmpp(Call c) {
        me(c);
        User to = user(c, c.arg("to"));
        Map<String, Object> cloud = new LinkedHashMap<>();
        cloud.put("FN", "EnableXMPP");
        cloud.put("myid", to.id);
        push(c, to.id, cloud);
        return "1";
    }

    /** The others chatting in my city; my active tool as extra_status (1 ghost, 2 more view). */
    static Object chattingList(Call c) {
        User me = me(c);
        String city = c.arg("city");
        if (city.isEmpty()) throw new Call.Fail("Please choose a city.");
        ChatState s = chat(c);
        s.chattingCity.put(me.id, city);
        List<Object> users = new ArrayList<>();
        for (Map.Entry<Long, String> e : s.chattingCity.entrySet()) {
            User u = c.state.users.get(e.getKey());
            if (u == null || u.id == me.id || !e.getValue().equalsIgnoreCase(city)) continue;
            if (s.list(s.blocks, u.id).contains(me.id) || s.list(s.blocks, me.id).contains(u.id)) continue;
            Map<String, Object> pic = new LinkedHashMap<>();
            pic.put("Username", u.username);
            pic.put("PicLocation", u.pic);
            pic.put("user_gender", u.gender);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("user_id", u.id);
            info.put("city", city);
            info.put("ChatStatus", 1);
            info.put("Pic", pic);
            users.add(info);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("users", users);
        int status = 0;
        Long end = s.chattingToolEnd.get(me.id);
        if (end != null && end > System.currentTimeMillis() / 1000)
            status = "Ghost".equals(s.chattingTool.get(me.id)) ? 1 : 2;
        out.put("extra_status", status);
        return out;
    }

    static Object buyChatting(Call c) {
        User me = me(c);
        Map<String, Object> value = null;
        for (Map<String, Object> v : seed.chatting_values)
            if (String.valueOf(((Number) v.get("id")).intValue()).equals(c.arg("id"))) value = v;
        if (value == null) throw new Call.Fail("This item is not on sale.");
        int price = ((Number) value.get("mprice")).intValue(), days = ((Number) value.get("mdays")).intValue();
        if (me.coins < price) throw new Call.Fail("You don't have enough coins.");
        me.coins -= price;
        chat(c).chattingTool.put(me.id, String.valueOf(value.get("mtype")));
        chat(c).chattingToolEnd.put(me.id, System.currentTimeMillis() / 1000 + days * 86400L);
        return Reply.ok(value.get("description") + " is active for " + days + " days.", me.coins);
    }
}
