// Stand-in for the app's web server (not a library): the support calls (tickets, help pages, ideas, ads).
package backend;

import com.google.gson.Gson;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Support ops. A ticket is 1 (waiting for support), 3 (answered, the user may reply) or 5 (closed).
 * A user has at most 3 tickets that are not closed. The support staff (user names and roles
 * Normal / Technical / Supervisor) and the catalog data (canned answers, help topics, adverts)
 * come from stubs/seed-support.json; a supervisor sees every open ticket, the others the tickets
 * handed to their role.
 */
public class Support {
    static final int MAX_OPEN = 3;

    /** The catalog read from seed-support.json. */
    public static class Catalog {
        public Map<String, String> staff = new LinkedHashMap<>();
        public List<Map<String, Object>> answers = new ArrayList<>();
        public List<Map<String, Object>> help = new ArrayList<>();
        public Map<String, String> adverts = new LinkedHashMap<>();
        public Release release = new Release();
        /** The advert setup (classes.ADV_Info): Type / Popup NoAdv, Adad, Tapsell or Url (ImageUrl, Url). */
        public Map<String, String> ad = new LinkedHashMap<>();
    }

    /** The newest version of the app; versions below min must update. */
    public static class Release {
        public int version, min;
        public String log = "";
    }

    /** Everything support keeps (one field of State). */
    public static class Data {
        public long nextTicketId = 1, nextMessageId = 1;
        public List<Ticket> tickets = new ArrayList<>();
        public List<String> ideas = new ArrayList<>();
        public Map<String, String> status = new LinkedHashMap<>();
    }

    public static class Ticket {
        public long id, userId, time;
        public String subject = "", supporter = "Normal";
        public int type, status = 1;
        public List<Message> messages = new ArrayList<>();
    }

    public static class Message {
        public long id, userId, time;
        public String username = "", text = "", images = "", pic = "";
    }

    public static Catalog catalog = new Catalog();

    static void register(BackendServer s) {
        File f = new File(System.getProperty("backend.seed.support", "stubs/seed-support.json"));
        if (f.isFile()) {
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                catalog = new Gson().fromJson(r, Catalog.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        s.op("GetTickets", Support::getTickets);
        s.op("SendTicket", Support::sendTicket);
        s.op("SendTicketAnswer", Support::sendTicketAnswer);
        s.op("GetSupportTickets", Support::getSupportTickets);
        s.op("getTicketAnswers", c -> { staffRole(c); return catalog.answers; });
        s.op("GetTicketMessages", Support::getTicketMessages);
        s.op("CloseTicket", Support::closeTicket);
        s.op("set_ticket_to_technical", Support::toTechnical);
        s.op("GetHelpList", c -> catalog.help);
        s.op("Get_HelpDetail", Support::helpDetail);
        s.op("SendIDEA", Support::sendIdea);
        s.op("Get_ADV_Content", c -> {
            String html = catalog.adverts.get(c.arg("id"));
            return html == null ? "" : html;
        });
        s.op("GetLastVersion", c -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("version", catalog.release.version);
            m.put("min", catalog.release.min);
            m.put("log", catalog.release.log);
            return m;
        });
        s.op("GetAdvInfo", c -> catalog.ad);
        // The account's staff roles, asked after each log-in: developers are the channel supervisors.
        s.op("GetMyRoles", c -> Map.of("Developer", Channels.supervisor(c.me()), "TicketSupervisor", role(c.me()) != null));
        s.op("SetStatus", Support::setStatus);
        s.op("set_offline_status", c -> { c.me().visibility = "0"; return "1"; });
        s.op("set_contact_visibility", c -> { c.me().contact = c.arg("status").equals("1") ? 1 : 0; return "1"; });
    }

    static Data data(Call c) {
        if (c.state.support == null) c.state.support = new Data();
        return c.state.support;
    }

    /** The caller's support role, or null for a plain user. */
    static String role(User u) {
        return u == null ? null : catalog.staff.get(u.username.toLowerCase());
    }

    static String staffRole(Call c) {
        String role = role(c.me());
        if (role == null) throw new Call.Fail("Only the support team may do this.");
        return role;
    }

    static Map<String, Object> row(Ticket t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("status", t.status);
        m.put("subject", t.subject);
        m.put("type", t.type);
        m.put("mTime", t.time);
        return m;
    }

    /** "5": my closed tickets; otherwise my tickets that are not closed. */
    static Object getTickets(Call c) {
        User me = c.me();
        boolean closed = c.arg("status").equals("5");
        List<Object> list = new ArrayList<>();
        for (Ticket t : data(c).tickets)
            if (t.userId == me.id && (t.status == 5) == closed) list.add(row(t));
        return list;
    }

    static Object sendTicket(Call c) {
        User me = c.me();
        String subject = c.arg("subject"), text = c.arg("text");
        if (subject.isEmpty()) throw new Call.Fail("Please write a subject.");
        if (text.length() < 5) throw new Call.Fail("Please write your request in a few words.");
        int open = 0;
        for (Ticket t : data(c).tickets)
            if (t.userId == me.id && t.status != 5) open++;
        if (open >= MAX_OPEN) throw new Call.Fail("You can not have more than " + MAX_OPEN + " open tickets.");
        Ticket t = new Ticket();
        t.id = data(c).nextTicketId++;
        t.userId = me.id;
        t.subject = subject;
        t.type = parseInt(c.arg("type"));
        t.time = System.currentTimeMillis() / 1000;
        data(c).tickets.add(t);
        add(c, t, me, text);
        return Reply.ok("Your ticket is sent. We will answer it soon.", t.id);
    }

    /** The owner replies to an answered ticket (back to 1); the support team answers (to 3). */
    static Object sendTicketAnswer(Call c) {
        User me = c.me();
        Ticket t = ticket(c);
        String text = c.arg("text");
        if (text.isEmpty()) throw new Call.Fail("Please write your answer.");
        if (t.status == 5) throw new Call.Fail("This ticket is closed.");
        if (role(me) != null && t.userId != me.id) {
            t.status = 3;
            Chat.push(c, t.userId, "Supp", me, "Message", text);
        } else if (t.userId == me.id) {
            if (t.status != 3) throw new Call.Fail("Please wait for the answer of the support team.");
            t.status = 1;
        } else throw new Call.Fail("This ticket is not yours.");
        add(c, t, me, text);
        return Reply.ok("Your answer is sent.", t.id);
    }

    static Object getSupportTickets(Call c) {
        String role = staffRole(c);
        List<Object> list = new ArrayList<>();
        for (Ticket t : data(c).tickets)
            if (t.status != 5 && (role.equals("Supervisor") || role.equals(t.supporter))) list.add(row(t));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("SupporterType", role);
        m.put("Tickets", list);
        return m;
    }

    static Object getTicketMessages(Call c) {
        Ticket t = visible(c);
        List<Object> list = new ArrayList<>();
        for (Message k : t.messages) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", k.id);
            m.put("UserID", k.userId);
            m.put("Username", k.username);
            m.put("Text", k.text);
            m.put("Images", k.images);
            m.put("mTime", String.valueOf(k.time));
            m.put("ProfilePic", k.pic);
            list.add(m);
        }
        return list;
    }

    static Object closeTicket(Call c) {
        Ticket t = visible(c);
        if (t.status == 5) throw new Call.Fail("This ticket is already closed.");
        t.status = 5;
        return Reply.ok("The ticket is closed.");
    }

    static Object toTechnical(Call c) {
        staffRole(c);
        Ticket t = ticket(c);
        String to = c.arg("type");
        if (!to.equals("Normal") && !to.equals("Technical") && !to.equals("Supervisor"))
            throw new Call.Fail("Unknown support team.");
        t.supporter = to;
        return Reply.ok("The ticket is handed to " + to + " support.");
    }

    /** By ID or by EnName (links /guide/<name>, the group rules). */
    static Object helpDetail(Call c) {
        String key = c.arg("id");
        for (Map<String, Object> h : catalog.help)
            if (key.equals(String.valueOf(h.get("ID")).replaceAll("\\.0$", "")) || key.equalsIgnoreCase(String.valueOf(h.get("EnName"))))
                return h;
        Map<String, Object> none = new LinkedHashMap<>();
        none.put("ID", 0);
        return none;
    }

    static Object sendIdea(Call c) {
        String text = c.arg("text");
        if (text.length() <= 5) throw new Call.Fail("Please write your idea in a few words.");
        User me = c.caller();
        data(c).ideas.add((me == null ? "guest" : me.username) + ": " + text);
        return Reply.ok("Thank you, your idea is sent.");
    }

    /** "picture" (who sees my pictures) or "private" (who may message me); the value 0..2. */
    static Object setStatus(Call c) {
        User me = c.me();
        int value = parseInt(c.arg("value"));
        if (value < 0 || value > 2) return "0";
        if (c.arg("type").equals("picture")) me.picLock = String.valueOf(value);
        else if (c.arg("type").equals("private")) me.privateLock = String.valueOf(value);
        else return "0";
        return "1";
    }

    static Ticket ticket(Call c) {
        long id = parseInt(c.arg("id"));
        for (Ticket t : data(c).tickets)
            if (t.id == id) return t;
        throw new Call.Fail("No such ticket.");
    }

    /** The ticket, if the caller owns it or is on the support team. */
    static Ticket visible(Call c) {
        User me = c.me();
        Ticket t = ticket(c);
        if (t.userId != me.id && role(me) == null) throw new Call.Fail("This ticket is not yours.");
        return t;
    }

    static void add(Call c, Ticket t, User u, String text) {
        Message m = new Message();
        m.id = data(c).nextMessageId++;
        m.userId = u.id;
        m.username = u.username;
        m.text = text;
        m.pic = u.pic;
        m.time = System.currentTimeMillis() / 1000;
        t.messages.add(m);
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
