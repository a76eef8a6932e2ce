/*
 * Keeps one XMPP TCP session for the chat app and links it to the local private-message store and
 * to app broadcasts. connect() builds the configuration, registers a permission-guarded receiver
 * for send and block requests, attaches the acknowledgement and incoming-chat listeners, then
 * connects, logs in and adds a raw packet listener. The lifecycle callbacks write the shared
 * RoosterConnectionService.sConnectionState and announce each change through local
 * "XMPP_USER_ACTION" broadcasts. authenticated() schedules a resend of undelivered rows and drains
 * offline storage before presence is sent. Each message's subject names an XMPPMessageType, which
 * decides how both the sending and the receiving side treat it.
 */
package ir.melvono.baham.network;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.classes.PV_Message;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.enums.BlockAction;
import ir.melvono.baham.enums.XMPPMessageType;
import ir.melvono.baham.enums.XMPP_ChatState;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.share.XMPPTempShareData;
import ir.melvono.baham.tools.pr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.blocking.BlockingCommandManager;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.offline.OfflineMessageHeader;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Implements ConnectionListener so that Smack reports lifecycle events to this same object, which
 * connect() adds as the listener.
 */
public  class RoosterConnection implements ConnectionListener  {

    public enum LoggedInState {
        LOGGED_IN,
        LOGGED_OUT,
    }

    /**
     * Values written to RoosterConnectionService.sConnectionState. connected() writes CONNECTING
     * because login has not finished, and only authenticated() and reconnectionSuccessful() write
     * CONNECTED. setUserBlocked needs CONNECTED in that field, and sendMessage needs it from
     * RoosterConnectionService.getState().
     */
    public enum ConnectionState {
        CONNECTED,
        AUTHENTICATED,
        CONNECTING,
        DISCONNECTING,
        DISCONNECTED;
    }
    /**
     * Created anew by each connect() and set to null by disconnect(), which is why sendMessage
     * checks it for null first.
     */
    private XMPPTCPConnection connection;
    private final String serverHost;
    /**
     * Read from the "MyID" preference; it serves both as the login name and as the id that
     * processOfflineMessages compares with each sender to skip the user's own messages.
     */
    private final CharSequence myId;
    private final String password;
    private final Context context;
    /**
     * Registered by registerSendReceiver during connect() and unregistered and cleared by
     * disconnect(); it is null while no receiver is registered.
     */
    private BroadcastReceiver receiver;
    /**
     * Receives every Message stanza (see the filter in registerPacketListener), which lets it
     * handle stanzas outside the chat dispatch: error bounces of SearchUser probes and chat-state
     * notifications that have no body.
     */
    private PacketListener packetListener = new PacketListener() {
        @Override
        public void processStanza(Stanza packet) {
            if (packet instanceof Message) {
                Message m = ((Message) packet);
                // Typing/active carry no subject and no body (the chat listener drops them), so
                // they are taken here.
                if (m.getSubject() != null && m.getType() == Message.Type.error && XMPPMessageType.valueOf(m.getSubject()) == XMPPMessageType.SearchUser) {
                        String u = m.getFrom().toString().split("@")[0];
                        pr.Print(u + " No XMPP");
                        XMPPUserCheck.setXMPPUserState(context, u, -1);
                } else if (m.getBody() == null && m.getExtension("http://jabber.org/protocol/chatstates") != null)
                        RoosterConnection.this.handleChatState(m);
            }
        }
    };

    /**
     * Keeps the application context, not the caller's, because this object outlives activities.
     * Credentials come from the ShareData keys "MyID" and "upw" and default to empty strings, in
     * which case connect() skips login.
     */
    RoosterConnection(Context context) {
        Log.d("RoosterConnection", "RoosterConnection Constructor called.");
        this.context = context.getApplicationContext();
        String jid = (String) ShareData.getData(context, "MyID", "");
        password = (String) ShareData.getData(context, "upw", "");
        // The XMPP domain; the socket's actual host and port come from Public_Data in connect().
        serverHost = "s4.chat.example";
        myId = jid;
    }

    /**
     * Listeners are attached before connecting so that no early stanza or acknowledgement is
     * missed; the raw packet listener is added only after login. If myId or password is empty the
     * socket connects but no login happens, so authenticated() never fires and nothing gets sent.
     * An InterruptedException is only printed, while IO, XMPP and Smack failures propagate to the
     * caller.
     */
    public void connect() throws IOException, XMPPException, SmackException {
        Log.d("RoosterConnection", "Connecting to server " + serverHost);

        // Uses PLAIN SASL and requires TLS. Automatic presence is off so that
        // retrieveOfflineMessages can fetch stored messages first and send the available presence
        // itself.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(serverHost).setResource("client")
                .setHost(ir.melvono.baham.share.Public_Data.XMPPHost).setPort(ir.melvono.baham.share.Public_Data.XMPPPort)
                .setDebuggerEnabled(false)
                .addEnabledSaslMechanism("PLAIN").setSendPresence(false)
                .setKeystoreType(null)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).setCompressionEnabled(true)
                .build();

        // The receiver exists before the connection does. A send broadcast that arrives now is
        // dropped by sendMessage's check for a null connection and CONNECTED state.
        registerSendReceiver();
        connection = new XMPPTCPConnection(config);
        connection.addConnectionListener(this);
        // Runs when the server acknowledges a stanza through stream management;
        // handleStanzaAcknowledged turns that acknowledgement into delivery flags in the database.
        connection.addStanzaAcknowledgedListener(stanza -> {
            handleStanzaAcknowledged(stanza);

        });
        // Chat-type messages from other users arrive here and are dispatched by subject in
        // onIncomingMessage.
        ChatManager.getInstanceFor(connection).addIncomingListener((from, message, chat) -> {
            onIncomingMessage(from, message, chat);

        });

        try {
            Log.d("RoosterConnection", "Calling connect() ");
            connection.connect();
            if (myId != null && password != null && myId.length() > 0 && !password.isEmpty())
                connection.login(myId, password);
            Log.d("RoosterConnection", " login() Called ");
            registerPacketListener();
        } catch (InterruptedException e) {
            e.printStackTrace();

        }

    }

    /**
     * A stanza that is not a Message, or whose subject is missing or names no XMPPMessageType,
     * throws into the empty catch and stays Unknown, so it only produces the log line. For Chat
     * and Seen it sets MessageDeliver 1 on the row with that StanzaID.
     */
    private void handleStanzaAcknowledged(Stanza stanza) throws  SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
        XMPPMessageType type = XMPPMessageType.Unknown;
        Message res = null;
        try {
            res = ((Message) stanza);
            type = XMPPMessageType.valueOf(res.getSubject());
        } catch (Exception ex) {
        }
        Log.d("RoosterConnection", "MSG SENT : " + stanza.getStanzaId());
        if (type == XMPPMessageType.Chat || type == XMPPMessageType.Seen) {
            Public_Function.SaveToLogFile("MSG SENT : " + stanza.getStanzaId());
            ContentValues v = new ContentValues();
            v.put("MessageDeliver", 1);
            int res1 = context.getContentResolver()
                    .update(BahamContentProvider.CONTENT_URI_PrivateMessage, v, "StanzaID=? AND MessageDeliver<>?", new String[]{String.valueOf(stanza.getStanzaId()), "2"});
            // Acknowledged chats also go through checkUserEnabled, which may call
            // MainNetwork.sendEnableXMPPCommand for the recipient.
            if (type == XMPPMessageType.Chat)
                checkUserEnabled(stanza);

        } else if (type == XMPPMessageType.SearchUser) {
            // A SearchUser probe's body is the searched number. State 1 is set only when the
            // current state is 0, so a -1 written by an error bounce is not overwritten.
            if (res != null) {
                String number = res.getBody();
                if (XMPPUserCheck.isXMPPUser(context, number) == 0)
                    XMPPUserCheck.setXMPPUserState(context, number, 1);
            }
        }

    }

    /**
     * The time comes from a urn:xmpp:delay stamp when the server attached one, and is 0 otherwise.
     * The subject selects the handling. SearchUser and Unknown match no case, so they are only
     * logged.
     */
    private void onIncomingMessage(EntityBareJid from, Message message, Chat chat) {
        pr.Print(message.getBody());
        XMPPMessageType m = XMPPMessageType.Unknown;
        DelayInformation inf = ((DelayInformation) message.getExtension("delay", "urn:xmpp:delay"));
        long mtime = 0;
        if (inf != null)
            mtime = inf.getStamp().getTime();
        try {
            m = XMPPMessageType.valueOf(message.getSubject());
        } catch (Exception ex) {
        }
        if (m != XMPPMessageType.ChatState)
            Public_Function.SaveToLogFile("Received MSG From : " + message.getFrom() + " Type : " + m);

        // The local part of the sender's jid, e.g. "12345" from "12345@domain/res", serves as the
        // user id in the database.
        String number = message.getFrom().toString().split("@")[0];
        switch (m) {
            case Chat:
                // true shows a notification, unlike messages drained from offline storage.
                saveIncomingMessage(message, number, mtime, true);
                break;
            case ChatState:
                handleChatState(message);
                break;
            case Seen:
                markMessageSeen(message);
                break;
        }
    }


    /**
     * Maps the chatstates element name: "composing" becomes IsTyping, "active" becomes Normal, and
     * any other name leaves status null. Without the extension, the body must be an XMPP_ChatState
     * name, which is how sendMessage encodes the other states. The result is broadcast locally
     * with the sender's local part as UID.
     */
    private void handleChatState(Message msg) {
        ExtensionElement ex = msg.getExtension("http://jabber.org/protocol/chatstates");
        String fromJid = msg.getFrom().toString().split("@")[0];
        XMPP_ChatState status = null;
        if (ex != null) {
            switch (ex.getElementName()) {
                case "composing":
                    status = XMPP_ChatState.IsTyping;
                    break;
                case "active":
                    status = XMPP_ChatState.Normal;
                    break;
            }
        } else
            status = XMPP_ChatState.valueOf(msg.getBody());

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("XMPP_USER_ACTION").putExtra("Action", status).putExtra("UID", fromJid));
    }


    /**
     * Retrieves the offline messages from the server in batches of up to 20,
     * deletes each processed batch and then sends an available presence.
     */
    private void retrieveOfflineMessages() throws XMPPException.XMPPErrorException, SmackException.NotConnectedException, InterruptedException, SmackException.NoResponseException {
        // Uses flexible offline retrieval. If the server does not support it, or reports zero
        // messages, nothing is fetched and only presence is sent.
        OfflineMessageManager offlineMessageManager = new OfflineMessageManager(connection);
        boolean isSupport = offlineMessageManager.supportsFlexibleRetrieval();
        int count=0;
        if (isSupport) {
            count = offlineMessageManager.getMessageCount();
        }
        if (isSupport && count > 0) {
            List<String> Ids = new ArrayList<>();
            List<OfflineMessageHeader> Headers = offlineMessageManager.getHeaders();
            List<Message> msgs;
            // Headers are taken from the front until the list is empty. For example, 45 headers
            // give batches of 20, 20 and 5. Each header's stamp is the node id passed to
            // getMessages and deleteMessages.
            while (Headers.size() > 0) {
                int batchSize = 0;
                if (Headers.size() < 20) {
                    batchSize = Headers.size();
                } else {
                    batchSize = 20;
                }
                Ids.clear();
                for (int i = 0; i < batchSize; i++) {
                    Ids.add(Headers.get(0).getStamp());
                    Headers.remove(0);
                }
                msgs = offlineMessageManager.getMessages(Ids);
                // A batch is deleted from the server only after processOfflineMessages returns. A
                // null or empty result leaves that batch stored, and the loop moves on.
                if (msgs != null && msgs.size() > 0) {
                    processOfflineMessages(msgs);
                    offlineMessageManager.deleteMessages(Ids);
                }
            }
        }
        // Sent only after the drain, because presence was turned off in the configuration. An
        // exception thrown earlier in this method skips it.
        connection.sendPacket(new Presence(Presence.Type.available));
    }

    /**
     * Uses the same subject dispatch as onIncomingMessage, with these differences: only Chat and
     * Seen are handled, so chat states are ignored; notifications are suppressed; the user's own
     * messages are skipped. A failing delay stamp leaves the time at 0.
     */
    private void processOfflineMessages(List<Message> msgs) {
        for (Message msg : msgs) {
            String number = msg.getFrom().toString().split("@")[0];
            if (number.contentEquals(myId))
                continue;

            XMPPMessageType m = XMPPMessageType.Unknown;
            DelayInformation inf = ((DelayInformation) msg.getExtension("delay", "urn:xmpp:delay"));
            long mtime = 0;
            if (inf != null)
                try {
                    mtime = inf.getStamp().getTime();
                } catch (Exception ignored) {
                }
            try {
                m = XMPPMessageType.valueOf(msg.getSubject());
            } catch (Exception ex) {
            }
            switch (m) {
                case Chat:
                    saveIncomingMessage(msg, number, mtime, false);
                    break;
                case Seen:
                    markMessageSeen(msg);
                    break;
            }
        }


    }

    /**
     * XMPPTempShareData holds a millisecond time per recipient's local part. The enable command is
     * sent when none is stored (0) or when the stored time is older than CALL_USER_WITH_GCM_DELAY.
     * For example, stored 1000, delay 60000 and now 70000 give 61000 < 70000, so it is sent.
     */
    private void checkUserEnabled(Stanza stanza) {
        String to = stanza.getTo().toString().split("@")[0];
        long data = XMPPTempShareData.getData(context, to);
        if (data == 0 || (data + XMPPConfig.CALL_USER_WITH_GCM_DELAY < System.currentTimeMillis()))
            MainNetwork.sendEnableXMPPCommand(context, pr::Print, RoosterConnection::logVolleyError, to);
    }

    private static void logVolleyError(VolleyError error) {
        pr.Print(error.toString());
    }

    /**
     * Builds one chat message whose subject names the type and whose body depends on it. Nothing
     * happens unless the state is CONNECTED, and a jid that fails to parse returns silently. Send
     * failures are only printed, so callers get no result back.
     */
    private void sendMessage(Object s, String toJid, XMPPMessageType type) {
        if (connection != null && RoosterConnectionService.getState() == RoosterConnection.ConnectionState.CONNECTED) {
            Log.d("RoosterConnection", "Sending message to :" + toJid);
            EntityBareJid jid = null;
            ChatManager chatmanager = ChatManager.getInstanceFor(connection);
            try {
                jid = JidCreate.entityBareFrom(toJid);
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }
            try {
                if (jid == null) {
                    return;
                }

                Chat newChat = chatmanager.chatWith(jid);
                Message message = new Message(jid, Message.Type.chat);

                // A null type is treated as Unknown, whose body must be a String; any other object
                // becomes "BadMSG".
                if (type == null)
                    type = XMPPMessageType.Unknown;
                // ChatState leaves the subject unset so that the peer's packet listener, rather
                // than the chat dispatch, handles standard typing and active states.
                if (type != XMPPMessageType.ChatState) {
                    message.setSubject(type.toString());
                    Public_Function.SaveToLogFile("Sending message to :" + toJid);
                }
                switch (type) {
                    case Chat:
                        // The PV_Message is sent as JSON, which saveIncomingMessage on the
                        // receiving side parses back.
                        message.setBody((String) new Gson().toJson(s));
                        ContentValues v = new ContentValues();
                        // The new stanza id is stored on the row whose _id is getMID() before
                        // sending. Both the acknowledgement handler and the peer's Seen reply
                        // match rows by StanzaID.
                        v.put("StanzaID", message.getStanzaId());
                        int res = context.getContentResolver()
                                .update(BahamContentProvider.CONTENT_URI_PrivateMessage, v, "_id=?", new String[]{String.valueOf(((PV_Message) s).getMID())});
                        break;
                    case Seen:
                        // A Seen message reuses the seen chat's own stanza id as its id, which
                        // markMessageSeen on the peer uses to find that row.
                        message.setStanzaId((String) s);
                        message.setBody("");
                        break;
                    case ChatState:
                        switch (XMPP_ChatState.valueOf(s.toString())) {
                            case Normal:
                                message.addExtension(new ChatStateExtension(ChatState.active));
                                break;
                            case IsTyping:
                                message.addExtension(new ChatStateExtension(ChatState.composing));
                                break;
                            default:
                                message.setBody(s.toString());
                                message.setSubject(type.toString());
                                break;
                        }
                        break;
                    case SearchUser:
                        message.setBody((String) s);
                        break;
                    case Unknown:
                        try {
                            message.setBody((String) s);
                        } catch (Exception ss) {
                            message.setBody("BadMSG");
                        }
                        break;

                }

                // The chat from chatWith and the message are built fresh on every call; nothing is
                // cached between sends.
                newChat.send(message);
                if (type != XMPPMessageType.ChatState)
                    Log.d("RoosterConnection", "MSG send : " + message.getStanzaId());
                Public_Function.SaveToLogFile("MSG send : " + message.getStanzaId() + " Type : " + type);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Uses blocking commands and requires sConnectionState to be CONNECTED and the jid to parse;
     * otherwise nothing is sent. Any BlockAction other than Block unblocks. Failures are only
     * printed.
     */
    private void setUserBlocked(String user, BlockAction type) {
        if (RoosterConnectionService.sConnectionState == ConnectionState.CONNECTED) {
            List<Jid> jids = new ArrayList<>();
            try {
                pr.Print("XMPP Block this user : " + user);
                jids.add(JidCreate.entityFrom(user));
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }
            try {
                if (jids.size() > 0) {
                    if (type ==  BlockAction.Block)
                        BlockingCommandManager.getInstanceFor(connection).blockContacts(jids);
                    else
                        BlockingCommandManager.getInstanceFor(connection).unblockContacts(jids);
                }
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-queues rows with MessageDeliver 0 that already carry a StanzaID, meaning they were handed
     * to the connection but never acknowledged. Rows whose StanzaID is empty or NULL do not match.
     * Each row is broadcast as the same send intent registerSendReceiver handles, so it goes
     * through sendMessage again and gets a fresh stanza id.
     */
    private void resendPendingMessages() {
        String[] pvMessage_hint = new String[]{"_id", "MessageOwnerID", "MessageText", "MessageTime", "MessageOwnerPic", "MessagePic",
                "MessageOwnerName", "FSize", "FLenght", "MessageType", "FTitle", "MessageDeliver", "JokeSticker",
                "JokeOrder", "mType", "Content", "ScreenShot", "Extra_Data", "MRealURl", "Status", "StanzaID"};
        String[] args1 = new String[]{"0","" };

        String where = "MessageDeliver=? AND StanzaID<>?";
        Cursor cursor = context.getContentResolver().query(BahamContentProvider.CONTENT_URI_PrivateMessage, pvMessage_hint, where, args1, null);
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                Intent intent = new Intent("ir.melvono.baham2.sendmessage");
                cursor.moveToPosition(i);
                // MessageType 2 rows are seen receipts. Only those with Status 3 are resent, as
                // Seen with their stored stanza id; the rest are skipped.
                boolean isSeen = cursor.getInt(cursor.getColumnIndex("MessageType")) == 2;
                if (isSeen) {
                    boolean sent = cursor.getInt(cursor.getColumnIndex("Status")) == 3;
                    if (sent) {

                        String ForWho = cursor.getString(cursor.getColumnIndex("MessageOwnerID"));
                        String StanzaID = cursor.getString(cursor.getColumnIndex("StanzaID"));
                        Log.w("RoosterConnection", " Send  Seen Again To " + ForWho + " StanzaID : " + StanzaID);
                        Public_Function.SaveToLogFile(" Send  Seen Again To " + ForWho + " StanzaID : " + StanzaID);
                        intent.putExtra("b_body", StanzaID);
                        intent.putExtra("b_type", XMPPMessageType.Seen);
                    } else
                        continue;
                } else {
                    // Sender fields come from the user's own profile, while content comes from the
                    // row. The _id becomes the MID, so sendMessage can write the new stanza id
                    // back to this row.
                    PV_Message MyP = new PV_Message();
                    MyP.setUID((String) ShareData.getData(context, "MyID", ""));
                    MyP.setUPic((String) ShareData.getData(context, "MyPic", ""));
                    MyP.setUName((String) ShareData.getData(context, "uname", ""));

                    MyP.setMessage(cursor.getString(cursor.getColumnIndex("MessageText")));
                    MyP.setMID(cursor.getString(cursor.getColumnIndex("_id")));
                    MyP.setExtra_data(cursor.getString(cursor.getColumnIndex("Extra_Data")));
                    MyP.setFTitle(cursor.getString(cursor.getColumnIndex("FTitle")));
                    MyP.setFLenght(cursor.getString(cursor.getColumnIndex("FLenght")));
                    MyP.setFSize(cursor.getString(cursor.getColumnIndex("FSize")));
                    MyP.setMPic(cursor.getString(cursor.getColumnIndex("MRealURl")));
                    MyP.setSticker(cursor.getString(cursor.getColumnIndex("JokeSticker")));
                    intent.putExtra("b_body", MyP);
                    intent.putExtra("b_type", XMPPMessageType.Chat);
                    Log.w("RoosterConnection", " Send  msg again " + cursor.getString(cursor.getColumnIndex("MessageText")));
                    Public_Function.SaveToLogFile(" Send  Message Again To " + cursor.getString(cursor.getColumnIndex("MessageOwnerID")) + " Text : " + cursor.getString(cursor.getColumnIndex("MessageText")) + "Message : " + cursor.getString(cursor.getColumnIndex("MessageText")));
                }
                if (intent.getExtras() != null) {
                    // The owner id is joined directly with XMPPConfig.XMPPServerAddress to form
                    // the jid that sendMessage parses. setPackage keeps the broadcast inside this
                    // app.
                    intent.putExtra("b_to", cursor.getString(cursor.getColumnIndex("MessageOwnerID")) + XMPPConfig.XMPPServerAddress);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
            }
            cursor.close();
        }
        // Closes a cursor that was opened but empty, which the branch above does not close.
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * Send requests carry b_body, b_to and b_type; block requests carry b_user and b_type. Senders
     * must hold the CHAT permission. With no handler given, onReceive runs on the main thread, so
     * sendMessage and setUserBlocked do their network calls there.
     */
    private void registerSendReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context cntxt, Intent ii) {
                String action = ii.getAction();
                if (action != null) {
                    switch (action) {

                        case "ir.melvono.baham2.sendmessage":
                            sendMessage(ii.getSerializableExtra("b_body"), ii.getStringExtra("b_to"), (XMPPMessageType) ii.getSerializableExtra("b_type"));
                            break;
                        case "ir.melvono.baham2.block":
                            setUserBlocked(ii.getStringExtra("b_user"), (BlockAction) ii.getSerializableExtra("b_type"));
                            break;
                    }
                }
            }
        };
        final IntentFilter filter = new IntentFilter();
        filter.addAction("ir.melvono.baham2.sendmessage");
        filter.addAction("ir.melvono.baham2.block");
        context.registerReceiver(receiver, filter, "ir.melvono.baham2.permission.CHAT", null);

    }

    /**
     * The state is set to DISCONNECTED before the socket closes, and the field is cleared so later
     * sends are dropped. The null checks make a second call skip both the disconnect and the
     * unregister.
     */
    public void disconnect() {
        Log.d("RoosterConnection", "Disconnecting from serser " + serverHost);
        RoosterConnectionService.sConnectionState = RoosterConnection.ConnectionState.DISCONNECTED;
        if (connection != null) {
            connection.disconnect();
        }
        connection = null;
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * The broadcast uses UID "-1", the marker every lifecycle broadcast here uses in place of a
     * user id.
     */
    @Override
    public void connected(XMPPConnection connection) {
        // Not logged in yet: sends wait for authenticated().
        RoosterConnectionService.sConnectionState = RoosterConnection.ConnectionState.CONNECTING;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("XMPP_USER_ACTION").putExtra("Action", XMPP_ChatState.Connected).putExtra("UID", "-1"));
        Log.d("RoosterConnection", "Connected Successfully");
        Public_Function.SaveToLogFile("Connected Successfully");
    }

    /**
     * The resend runs 3 s later on the main looper, while offline retrieval runs at once on this
     * callback's thread. Retrieval failures are only printed, and presence is then not sent. The
     * resumed flag is not consulted.
     */
    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        RoosterConnectionService.sConnectionState = RoosterConnection.ConnectionState.CONNECTED;
        Log.d("RoosterConnection", "Authenticated Successfully");
        Public_Function.SaveToLogFile("Authenticated Successfully");
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("XMPP_USER_ACTION").putExtra("Action", XMPP_ChatState.Connected).putExtra("UID", "-1"));
        new Handler(Looper.getMainLooper()).postDelayed(this::resendPendingMessages, 3000);
        try {
            retrieveOfflineMessages();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Broadcasts Normal for a deliberate close, whereas an error close broadcasts Connecting.
     */
    @Override
    public void connectionClosed() {
        RoosterConnectionService.sConnectionState = RoosterConnection.ConnectionState.DISCONNECTED;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("XMPP_USER_ACTION").putExtra("Action", XMPP_ChatState.Normal).putExtra("UID", "-1"));
        Log.d("RoosterConnection", "Connectionclosed()");
        Public_Function.SaveToLogFile("Connectionclosed()");
    }

    /**
     * Broadcasts Connecting, the same action reconnectingIn sends, so listeners see an error close
     * as the start of a reconnect.
     */
    @Override
    public void connectionClosedOnError(Exception e) {
        RoosterConnectionService.sConnectionState = RoosterConnection.ConnectionState.DISCONNECTED;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("XMPP_USER_ACTION").putExtra("Action", XMPP_ChatState.Connecting).putExtra("UID", "-1"));
        Log.d("RoosterConnection", "ConnectionClosedOnError, error " + e);
        Public_Function.SaveToLogFile("ConnectionClosedOnError, error " + e);
    }

    @Override
    public void reconnectingIn(int seconds) {
        RoosterConnectionService.sConnectionState = RoosterConnection.ConnectionState.CONNECTING;
        Log.d("RoosterConnection", "ReconnectingIn() ");
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("XMPP_USER_ACTION").putExtra("Action", XMPP_ChatState.Connecting).putExtra("UID", "-1"));
    }

    /**
     * Sets CONNECTED without a broadcast, a resend or offline retrieval; those happen only in
     * authenticated().
     */
    @Override
    public void reconnectionSuccessful() {
        RoosterConnectionService.sConnectionState = RoosterConnection.ConnectionState.CONNECTED;
        Log.d("RoosterConnection", "ReconnectionSuccessful()");
        Public_Function.SaveToLogFile("ReconnectionSuccessful()");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        RoosterConnectionService.sConnectionState = RoosterConnection.ConnectionState.DISCONNECTED;
        Log.d("RoosterConnection", "ReconnectionFailed()");
    }

    /**
     * Removing the listener first stops it being registered twice on this connection. Any error is
     * only printed.
     */
    private void registerPacketListener() {
        PacketTypeFilter packetFilter = new PacketTypeFilter(Message.class);
        try {
            if (packetListener != null)
                connection.removePacketListener(packetListener);
            connection.addPacketListener(packetListener, packetFilter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The body must be the JSON of a PV_Message as sendMessage produces it. The stanza id, sender
     * local part and delay time (0 when live) overwrite the parsed fields, and Status 1 and
     * JokeType 2 are set on every incoming chat. Receiving a chat also marks the sender as an XMPP
     * user (state 1).
     */
    private void saveIncomingMessage(Message message, String from, long time, boolean showNotification) {
        Gson gson = new GsonBuilder().create();


        PV_Message mex = gson.fromJson(message.getBody(), new TypeToken<PV_Message>() {
        }.getType());

        mex.setStanzaId(message.getStanzaId());
        mex.setStatus(1);
        mex.setJokeType(2);
        mex.setUID(from);
        mex.setMTime(String.valueOf(time));
        Public_Function.InsertPVMessage(context, mex,showNotification);

        if (XMPPUserCheck.isXMPPUser(context, from) != 1)
            XMPPUserCheck.setXMPPUserState(context, from, 1);

    }

    /**
     * A Seen reply carries the original chat's stanza id, so this sets MessageDeliver 2 on the
     * matching sent row. If the id is unknown, no row matches and nothing changes.
     */
    private void markMessageSeen(Message message) {
        ContentValues v = new ContentValues();

        v.put("MessageDeliver", 2);
        pr.Print("Received Seen : " + message.getStanzaId());
        int res = context.getContentResolver()
                .update(BahamContentProvider.CONTENT_URI_PrivateMessage, v, "StanzaID" + "=?", new String[]{message.getStanzaId()});
    }

}
