// Stand-in for the app's web server (not a library): what the backend stand-in keeps for private chat.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Private messages, blocks, friends (who follows whom), push tokens and pushes, chatting state. */
public class ChatState {
    public long nextMessageId = 5001;
    public List<Message> messages = new ArrayList<>();
    /** user id -> the ids that user blocked. */
    public Map<Long, List<Long>> blocks = new LinkedHashMap<>();
    /** user id -> the ids that user added as friends. */
    public Map<Long, List<Long>> friends = new LinkedHashMap<>();
    public List<String> reports = new ArrayList<>();
    /** user id -> last call (seconds). */
    public Map<Long, Long> lastSeen = new LinkedHashMap<>();
    /** user id -> its device's push token. */
    public Map<Long, String> tokens = new LinkedHashMap<>();
    /** token -> the data of the pushes sent to it, oldest first (key "cloud"). */
    public Map<String, List<Map<String, String>>> pushes = new LinkedHashMap<>();
    /** user id -> city chosen for chatting. */
    public Map<Long, String> chattingCity = new LinkedHashMap<>();
    /** user id -> active chatting tool (ChattingValues.mtype) and its end (seconds). */
    public Map<Long, String> chattingTool = new LinkedHashMap<>();
    public Map<Long, Long> chattingToolEnd = new LinkedHashMap<>();

    public static class Message {
        public long id, from, to, time;
        public String text = "", sticker = "", pic = "", title = "", extra = "", content = "";
        public long size, length;
        /** 1 = a chat request (the receiver has not added the sender). */
        public int type;
        public boolean delivered;
    }

    public List<Long> list(Map<Long, List<Long>> m, long user) {
        return m.computeIfAbsent(user, k -> new ArrayList<>());
    }
}
