/*
 * Drives the app's XMPP chat end to end under Robolectric, with an XmppPeer logged in as the other
 * user on the test server. A typical test creates accounts, logs the app in, fires the sync alarm
 * MainActivity scheduled, and then starts the XMPP service from the start request that sync left
 * behind. The tests then wait for messages, ticks, notifications and status texts to show up in
 * the chat list and conversation screens. The peer and service fields hold the live connections
 * and are closed after every test, because the service's connection state is read through a static
 * method that outlives a single test. Order matters: sync must run before runStartedService, since
 * the start request it consumes comes from the sync.
 */
package ir.melvono.baham.xmpp;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.newAccount;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.chat.ChatScreens.api;
import static ir.melvono.baham.chat.ChatScreens.inbox;
import static ir.melvono.baham.chat.ChatScreens.lastRow;
import static ir.melvono.baham.Screens.logIn;
import static ir.melvono.baham.chat.ChatScreens.open;
import static ir.melvono.baham.chat.ChatScreens.openChats;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.widget.ListView;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import ir.melvono.baham.BlockUsersActivity;
import ir.melvono.baham.MainActivity;
import ir.melvono.baham.enums.XMPP_ChatState;
import ir.melvono.baham.tools.ServerSelectorActivity;
import ir.melvono.baham.PrivateMessage_Activity;
import ir.melvono.baham.R;
import ir.melvono.baham.classes.PV_Message;
import ir.melvono.baham.network.RoosterConnection;
import ir.melvono.baham.network.RoosterConnectionService;
import ir.melvono.baham.share.Public_Data;

/** The XMPP chat jobs from the main screen, the other user being a Smack client on the test's prosody. */
@RunWith(RobolectricTestRunner.class)
public class XmppJobsTest {
    /**
     * Controller of the service this test started, or null when none runs, so stopService can be
     * called more than once.
     */
    private ServiceController<RoosterConnectionService> service;
    /**
     * The other user's client, or null if the test never made one; closed after the test.
     */
    private XmppPeer peer;

    /**
     * JUnit runs this after failed tests too, so a failing test still leaves no peer session or
     * running service behind.
     */
    @After
    public void tearDown() throws Exception {
        if (peer != null) peer.close();
        // Waits for DISCONNECTED because getState is static and shared across tests; otherwise the
        // next test's wait for CONNECTED could pass on the old connection.
        stopService();
    }

    /** Fires the background sync that MainActivity scheduled (util.AlarmReceiver). */
    static void sync(MainActivity main) throws Exception {
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // Robolectric only records scheduled alarms and never fires them, so the test fetches the
        // recorded alarm and sends its PendingIntent by hand.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull("no sync scheduled", alarm);
        alarm.operation.send();
        // Idling the main looper delivers the broadcast and runs whatever it posts before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service the app asked Android to start (the host doesn't run services by itself). */
    void runStartedService() throws Exception {
        // Robolectric only records startService calls, and each call here takes one recorded
        // request off the list.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the XMPP service was not started", started);
        // Fails if the recorded start is for some component other than the XMPP service.
        assertEquals(RoosterConnectionService.class.getName(), started.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would
        // for a first start.
        service = Robolectric.buildService(RoosterConnectionService.class, started).create().startCommand(0, 1);
        until("logged in to the XMPP server", () -> RoosterConnectionService.getState() == RoosterConnection.ConnectionState.CONNECTED);
    }

    /**
     * Safe to call with no service running; it then only waits for the static state to settle.
     */
    void stopService() throws Exception {
        if (service != null) service.destroy();
        service = null;
        // Polls every 20 ms for up to 20 s and gives up without failing, so a test that needs
        // DISCONNECTED has to assert it itself.
        long end = System.currentTimeMillis() + 20000;
        while (RoosterConnectionService.getState() != RoosterConnection.ConnectionState.DISCONNECTED && System.currentTimeMillis() < end)
            Thread.sleep(20);
    }

    /** The chat list's row of the conversation with this user, laid out as on screen; null if not there. */
    static View chatRow(MainActivity main, String partner) {
        // Null when the list or its adapter does not exist yet, which keeps the waiting callers
        // polling.
        RecyclerView list = main.findViewById(R.id.pv_list);
        if (list == null || list.getAdapter() == null) return null;
        // Robolectric does not lay views out by itself; measuring with unspecified specs and
        // laying out in a 1000 by 1000 box makes the RecyclerView create child views, but only for
        // rows that fit in that box.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Matches the shown name exactly, so a row whose name differs in case or spacing is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++)
            if (partner.equals(((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString()))
                return list.getChildAt(i);
        return null;
    }

    /** Opens the conversation with this user from the chat list. */
    static PrivateMessage_Activity openChat(MainActivity main, String partner) throws Exception {
        until("the conversation with " + partner + " in the chat list", () -> chatRow(main, partner) != null);
        // Looks the row up again because the wait does not keep the view it found; this assumes
        // the row is still shown.
        chatRow(main, partner).performClick();
        return open(main);
    }

    /**
     * Every text that the chat's status line shows from now on. The partner's last-seen reply (web
     * API) and the chat's first load write the same line whenever they come in, after a state too.
     */
    static List<String> shownStates(PrivateMessage_Activity chat) {
        // Filled on the main thread by the watcher and read from the waiting lambdas.
        List<String> shown = new ArrayList<>();
        ((TextView) chat.findViewById(R.id.txtUserStatus)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records every new full text rather than only the latest, so tests check
                // membership, since another write can replace the state text right away.
                shown.add(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Only changes made after this call are recorded, so it has to be attached before the
        // event under test.
        return shown;
    }

    @Test
    public void openingAChatConnectsLogsInAndShowsTheState() throws Exception {
        // The connection state shows to developers: the seed's supervisor (id 10) is one.
        String bob = newAccount("xmpp_bob1", "secret12", "09361110001");
        String ali = "10";
        // The contact request and the web-API message put this conversation in the supervisor's
        // chat list once the sync runs.
        api(bob, "secret12", "Add_Request", "user_id", ali);
        api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "Hi", "local_id", "1");
        MainActivity main = ir.melvono.baham.Screens.logInStaff("supervisor");
        openChats(main);
        sync(main);
        PrivateMessage_Activity chat = openChat(main, "xmpp_bob1");
        // Attached before the service starts so that the Connected text is caught when it first
        // appears.
        List<String> shown = shownStates(chat);
        runStartedService();
        until("the state in the chat screen", () -> shown.contains(chat.getString(R.string.Connected)));
        // The server knows the app's user by its id: the other user's client reaches it.
        peer = new XmppPeer(bob, "secret12");
        // The peer addresses the app user by its numeric id, here with message id 11.
        peer.sendText(ali, "xmpp_bob1", 11, "over xmpp");
        until("the message in the conversation", () -> "over xmpp".equals(lastRow(chat, bob, "MessageText")));

        // The connection wrote its log; About opens it for the developer as a content URI that may leave the app.
        shadowOf(main).clickMenuItem(R.id.menu_about);
        // The fragment can exist before its view is created, so the wait checks both before the
        // log button is clicked.
        until("about", () -> main.getSupportFragmentManager().findFragmentByTag("AboutActivity") != null
                && ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AboutActivity")).getView() != null);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AboutActivity")).getView().findViewById(R.id.txtShowLog).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("content", edit.getData().getScheme());
        // The log is handed out with write permission for the editing app.
        assertTrue((edit.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The delimiter \A makes next() return the whole stream as one token.
        try (java.util.Scanner log = new java.util.Scanner(main.getContentResolver().openInputStream(edit.getData())).useDelimiter("\\A")) {
            assertTrue(log.next().contains("Authenticated Successfully"));
        }
        // These StrictMode and Intent methods are called reflectively; with death on file URI
        // exposure switched on, prepareToLeaveProcess throws for a file URI, so the call passes
        // only because the log is a content URI. The finally block switches the check off again so
        // later tests are unaffected.
        StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        try {
            Intent.class.getMethod("prepareToLeaveProcess", boolean.class).invoke(edit, true);
        } finally {
            StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
        }
    }

    /**
     * Set by connected() and used by the tests that call it; the first test uses locals instead.
     */
    private String ali, bob;
    private MainActivity main;

    /** Ali logged in, XMPP up (started by the background sync); Bob online on XMPP, who says hello. */
    void connected(int n) throws Exception {
        // Numbers are derived from n so each test gets its own pair, for example n = 2 gives
        // endings 1004 and 1005, and n = 3 gives 1006 and 1007.
        bob = newAccount("xmpp_bob" + n, "secret12", "0936111" + (1000 + n * 2));
        ali = newAccount("xmpp_ali" + n, "secret12", "0936111" + (1001 + n * 2));
        // The peer logs in before the app, so Bob is online when Ali's connection comes up.
        peer = new XmppPeer(bob, "secret12");
        main = logIn("xmpp_ali" + n, "secret12");
        openChats(main);
        sync(main);
        runStartedService();
    }

    PrivateMessage_Activity chatOpen(int n) throws Exception {
        connected(n);
        // Message id is 100 + n, for example 102 for n = 2.
        peer.sendText(ali, "xmpp_bob" + n, 100 + n, "hello");
        return openChat(main, "xmpp_bob" + n);
    }

    static int rows(PrivateMessage_Activity chat) {
        // Counts adapter items, so rows that are not laid out on screen are counted too.
        return ((RecyclerView) chat.findViewById(R.id.lv)).getAdapter().getItemCount();
    }

    static void send(PrivateMessage_Activity chat, String text) {
        ((TextView) chat.findViewById(R.id.emojicon_edit_text)).setText(text);
        // Sends whatever text was just set, through the same button the user presses.
        chat.findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void aTextGoesOverXmppAndTheAckTicksIt() throws Exception {
        PrivateMessage_Activity chat = chatOpen(2);
        // Waits for the hello row so that the sent text becomes the last row.
        until("hello on screen", () -> rows(chat) == 1);
        send(chat, "Hi Bob");
        // next keeps idling the main looper, because the app's send only happens there.
        Message got = peer.next("Chat");
        assertNotNull("Bob's client got nothing", got);
        // The body is a PV_Message as JSON; the text and the sender id must come through
        // unchanged.
        assertEquals("Hi Bob", new Gson().fromJson(got.getBody(), PV_Message.class).getMessage());
        assertEquals(ali, new Gson().fromJson(got.getBody(), PV_Message.class).getUID());
        // MessageDeliver becomes 1 once the server acknowledges the stanza; the stored StanzaID
        // must match what the peer received.
        until("delivered (stream-management ack)", () -> "1".equals(lastRow(chat, bob, "MessageDeliver")));
        assertEquals(got.getStanzaId(), lastRow(chat, bob, "StanzaID"));
        // An empty web inbox shows the text travelled only over XMPP.
        assertEquals("not over the web API", "", inbox(bob, "secret12"));
    }

    @Test
    public void aReceivedMessageIsListedNotifiedAndShownInTheOpenChat() throws Exception {
        connected(3);
        peer.sendText(ali, "xmpp_bob3", 301, "first");
        until("the conversation in the chat list", () -> chatRow(main, "xmpp_bob3") != null);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message arrived while no chat was open, so exactly one notification is expected.
        until("a notification", () -> shadowOf(nm).size() == 1);
        PrivateMessage_Activity chat = openChat(main, "xmpp_bob3");
        until("first on screen", () -> rows(chat) == 1);
        // The chat is the top activity (what the app asks the system for).
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = chat.getComponentName();
        shadowOf((ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(top));
        // Opening the chat has already cleared the earlier notification.
        assertEquals(0, shadowOf(nm).size());
        peer.sendText(ali, "xmpp_bob3", 302, "second");
        until("second in the open chat", () -> rows(chat) == 2);
        assertEquals("no notification while the chat is open", 0, shadowOf(nm).size());
        assertEquals("xmpp_bob3", lastRow(chat, bob, "MessageOwnerName"));
    }

    @Test
    public void openingTheChatSendsSeenAndBobsSeenTurnsMyTicks() throws Exception {
        connected(4);
        String hello = peer.sendText(ali, "xmpp_bob4", 401, "hello");
        PrivateMessage_Activity chat = openChat(main, "xmpp_bob4");
        Message seen = peer.next("Seen");
        assertNotNull("no seen receipt", seen);
        // The seen receipt carries the stanza id of the message that was read.
        assertEquals(hello, seen.getStanzaId());
        // Status 3 marks the received message as seen on the app's side.
        until("marked seen here", () -> "3".equals(lastRow(chat, bob, "Status")));

        send(chat, "did you see?");
        Message got = peer.next("Chat");
        until("delivered", () -> "1".equals(lastRow(chat, bob, "MessageDeliver")));
        // A Seen stanza with the acknowledged id moves the app's own message from delivered (1) to
        // seen (2).
        peer.sendSeen(ali, got.getStanzaId());
        until("seen ticks", () -> "2".equals(lastRow(chat, bob, "MessageDeliver")));
    }

    @Test
    public void chatStatesShowOnBothSides() throws Exception {
        PrivateMessage_Activity chat = chatOpen(5);
        until("hello on screen", () -> rows(chat) == 1);
        List<String> shown = shownStates(chat);
        peer.sendChatState(ali, ChatState.composing);
        until("typing shown", () -> shown.contains(chat.getString(R.string.isTyping)));
        peer.sendState(ali, XMPP_ChatState.SendingPhoto.name());
        until("sending a photo shown", () -> shown.contains(chat.getString(R.string.isSendingImage)));
        peer.sendState(ali, XMPP_ChatState.RecordingVoice.name());
        until("recording shown", () -> shown.contains(chat.getString(R.string.isRecordingVoice)));

        // Drops earlier stanzas so only states sent after the typing below count.
        peer.inbox.clear();
        ((TextView) chat.findViewById(R.id.emojicon_edit_text)).setText("I am typ");
        shadowOf(Looper.getMainLooper()).idle();
        // Polls for up to 15 s in 100 ms steps and idles the looper each time, since the app's
        // chat state is sent from the main thread; messages without a chat state are skipped.
        long end = System.currentTimeMillis() + 15000;
        Message typing = null;
        while (typing == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Message m = peer.inbox.poll(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (m != null && m.getExtension("http://jabber.org/protocol/chatstates") != null) typing = m;
        }
        assertNotNull("Bob's client saw no chat state", typing);
        // The element name of the XEP-0085 extension is the state's name.
        assertEquals("composing", typing.getExtension("http://jabber.org/protocol/chatstates").getElementName());
    }

    @Test
    public void messagesSentWhileOfflineArriveAtTheNextLogIn() throws Exception {
        bob = newAccount("xmpp_bob6", "secret12", "09361113012");
        ali = newAccount("xmpp_ali6", "secret12", "09361113013");
        peer = new XmppPeer(bob, "secret12");
        peer.sendText(ali, "xmpp_bob6", 601, "while you were away");
        // The send time is taken after the stanza goes out, and the 1.2 s sleep means a time
        // stamped on arrival would be at least sent + 1200 and fail the check below, which allows
        // at most sent + 1000.
        long sent = System.currentTimeMillis();
        Thread.sleep(1200);
        main = logIn("xmpp_ali6", "secret12");
        openChats(main);
        sync(main);
        runStartedService();
        PrivateMessage_Activity chat = openChat(main, "xmpp_bob6");
        until("the stored message", () -> "while you were away".equals(lastRow(chat, bob, "MessageText")));
        long time = Long.parseLong(lastRow(chat, bob, "MessageTime"));
        assertTrue("keeps the time it was sent", time <= sent + 1000 && time > sent - 5000);
    }

    @Test
    public void blockingAUserBlocksItOnTheXmppServerTooAndUnblockingLetsItThrough() throws Exception {
        PrivateMessage_Activity chat = chatOpen(7);
        until("hello on screen", () -> rows(chat) == 1);
        shadowOf(chat).clickMenuItem(R.id.action_Block);
        Dialog options = dialogAfter(null);
        // The app may show either AlertDialog class, so the list is taken from whichever one it
        // is.
        ListView items = options instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) options).getListView()
                : ((android.app.AlertDialog) options).getListView();
        // Clicks the first option with its real item view, as a touch would.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = dialogAfter(options);
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        Dialog reply = dialogAfter(confirm);
        press(reply, DialogInterface.BUTTON_POSITIVE);
        peer.inbox.clear();
        peer.sendText(ali, "xmpp_bob7", 702, "are you there?");
        // A message to a user who blocked the sender comes back as an error stanza.
        Message bounce = peer.nextError();
        assertNotNull("no bounce", bounce);
        // No row exists for Bob's blocked message, so lastRow finds nothing.
        assertEquals(null, lastRow(chat, bob, "_id"));

        shadowOf(main).clickMenuItem(R.id.action_Block_list);
        BlockUsersActivity list = open(main);
        until("Bob in the block list", () -> ((RecyclerView) list.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount() == 1);
        RecyclerView rv = list.findViewById(R.id.my_recycler_view);
        // Layout is needed before findViewByPosition can return the row.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        rv.getLayoutManager().findViewByPosition(0).performClick();
        Dialog ask = dialogAfter(reply);
        press(ask, DialogInterface.BUTTON_POSITIVE);
        press(dialogAfter(ask), DialogInterface.BUTTON_POSITIVE);
        peer.sendText(ali, "xmpp_bob7", 703, "now?");
        until("the message after unblocking", () -> "now?".equals(lastRow(chat, bob, "MessageText")));
    }

    @Test
    public void switchingToFcmClosesXmppAndBackStartsIt() throws Exception {
        connected(8);
        shadowOf(main).clickMenuItem(R.id.menu_server_selector);
        ServerSelectorActivity selector = open(main);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        ((android.widget.RadioButton) selector.findViewById(R.id.optFCM)).setChecked(true);
        String base = Public_Data.BaseURL;
        selector.onClick(null);
        // Switching to FCM leaves the web API base address as it was.
        assertEquals(base, Public_Data.BaseURL);
        sync(main);
        // The app's request to stop the service is only recorded, so stopService below destroys it
        // for real.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertNotNull("XMPP not stopped", stopped);
        stopService();
        assertEquals(RoosterConnection.ConnectionState.DISCONNECTED, RoosterConnectionService.getState());
        // Both users add each other before Bob's web message is sent.
        api(ali, "secret12", "Add_Request", "user_id", bob);
        api(bob, "secret12", "Add_Request", "user_id", ali);
        api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "over the web", "local_id", "802");
        sync(main);
        PrivateMessage_Activity chat = openChat(main, "xmpp_bob8");
        until("the web message", () -> "over the web".equals(lastRow(chat, bob, "MessageText")));
        // Null means no new start request was recorded while FCM was selected.
        assertEquals("no XMPP start with FCM", null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        shadowOf(main).clickMenuItem(R.id.menu_server_selector);
        ServerSelectorActivity back = open(main);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        ((android.widget.RadioButton) back.findViewById(R.id.optXMPP)).setChecked(true);
        back.onClick(null);
        sync(main);
        // The peer sends before the service starts, so the message must be waiting for the app
        // when it logs in.
        peer.sendText(ali, "xmpp_bob8", 801, "over xmpp again");
        runStartedService();
        until("the XMPP message", () -> "over xmpp again".equals(lastRow(chat, bob, "MessageText")));
    }
}
