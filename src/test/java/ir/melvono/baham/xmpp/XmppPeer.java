package ir.melvono.baham.xmpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jxmpp.jid.impl.JidCreate;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ir.melvono.baham.classes.PV_Message;

/** The other user's XMPP client (Smack) on the test's prosody, speaking the app's message format. */
public class XmppPeer implements AutoCloseable {
    final String id;
    final XMPPTCPConnection connection;
    /** Every message stanza that reaches this client. */
    final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

    XmppPeer(String id, String password) throws Exception {
        this.id = id;
        XMPPTCPConnectionConfiguration conf = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(XmppServer.DOMAIN)
                .setHost("127.0.0.1").setPort(Integer.getInteger("baham.xmpp.port"))
                .setUsernameAndPassword(id, password).setResource("peer")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setConnectTimeout(10_000)
                .build();
        connection = new XMPPTCPConnection(conf);
        connection.addAsyncStanzaListener(s -> inbox.add((Message) s), StanzaTypeFilter.MESSAGE);
        connection.connect().login();
        connection.sendStanza(new Presence(Presence.Type.available));
    }

    /**
     * The next message with this subject (Chat, Seen, ChatState, ...), or null after 15 s. Runs
     * the app's main looper meanwhile (its sends are broadcasts delivered there).
     */
    Message next(String subject) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Message m = inbox.poll(20, TimeUnit.MILLISECONDS);
            if (m != null && subject.equals(m.getSubject())) return m;
        }
        return null;
    }

    /** The next error bounce (a blocked message comes back as one), or null after 15 s. */
    Message nextError() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Message m = inbox.poll(20, TimeUnit.MILLISECONDS);
            if (m != null && m.getType() == Message.Type.error) return m;
        }
        return null;
    }

    /** A text as the app sends it (subject Chat, body = PV_Message as JSON); the stanza id. */
    String sendText(String to, String name, long mid, String text) throws Exception {
        PV_Message m = new PV_Message();
        m.setUID(id);
        m.setUName(name);
        m.setMID(String.valueOf(mid));
        m.setMessage(text);
        Message msg = message(to, "Chat", new Gson().toJson(m));
        connection.sendStanza(msg);
        return msg.getStanzaId();
    }

    /** "Seen" for the message with this stanza id. */
    void sendSeen(String to, String stanzaId) throws Exception {
        Message msg = message(to, "Seen", "");
        msg.setStanzaId(stanzaId);
        connection.sendStanza(msg);
    }

    /** A bare XEP-0085 chat state (typing = composing), as the app sends it. */
    void sendChatState(String to, ChatState state) throws Exception {
        Message msg = new Message(JidCreate.entityBareFrom(to + XmppServer.DOMAIN_SUFFIX), Message.Type.chat);
        msg.addExtension(new ChatStateExtension(state));
        connection.sendStanza(msg);
    }

    /** A chat state with a body (SendingPhoto, RecordingVoice, ...), as the app sends those. */
    void sendState(String to, String state) throws Exception {
        connection.sendStanza(message(to, "ChatState", state));
    }

    private Message message(String to, String subject, String body) throws Exception {
        Message msg = new Message(JidCreate.entityBareFrom(to + XmppServer.DOMAIN_SUFFIX), Message.Type.chat);
        msg.setSubject(subject);
        msg.setBody(body);
        return msg;
    }

    @Override
    public void close() {
        connection.disconnect();
    }

}
