package ir.melvono.baham.xmpp;

import static ir.melvono.baham.Screens.newAccount;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.chat.ChatScreens.api;
import static ir.melvono.baham.chat.ChatScreens.lastRow;
import static ir.melvono.baham.chat.ChatScreens.logIn;
import static ir.melvono.baham.chat.ChatScreens.open;
import static ir.melvono.baham.chat.ChatScreens.openChats;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.PrivateMessage_Activity;
import ir.melvono.baham.R;
import ir.melvono.baham.classes.PV_Message;
import ir.melvono.baham.network.RoosterConnection;
import ir.melvono.baham.network.RoosterConnectionService;
import ir.melvono.baham.share.Public_Data;

/** The XMPP chat jobs from the main screen, the other user being a Smack client on the test's prosody. */
@RunWith(RobolectricTestRunner.class)
public class XmppJobsTest {
    private ServiceController<RoosterConnectionService> service;
    private XmppPeer peer;

    @After
    public void tearDown() throws Exception {
        if (peer != null) peer.close();
        stopService();
        Public_Data.IsDeveloper = false;
    }

    /** Fires the background sync that MainActivity scheduled (util.AlarmReceiver). */
    static void sync(MainActivity main) throws Exception {
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull("no sync scheduled", alarm);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service the app asked Android to start (the host doesn't run services by itself). */
    void runStartedService() throws Exception {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the XMPP service was not started", started);
        assertEquals(RoosterConnectionService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(RoosterConnectionService.class, started).create().startCommand(0, 1);
        until("logged in to the XMPP server", () -> RoosterConnectionService.getState() == RoosterConnection.ConnectionState.CONNECTED);
    }

    void stopService() throws Exception {
        if (service != null) service.destroy();
        service = null;
        long end = System.currentTimeMillis() + 5000;
        while (RoosterConnectionService.getState() != RoosterConnection.ConnectionState.DISCONNECTED && System.currentTimeMillis() < end)
            Thread.sleep(20);
    }

    static PrivateMessage_Activity openFirstChat(MainActivity main) throws Exception {
        RecyclerView list = main.findViewById(R.id.pv_list);
        until("a conversation in the chat list", () -> main.findViewById(R.id.pv_list) != null
                && ((RecyclerView) main.findViewById(R.id.pv_list)).getAdapter().getItemCount() > 0);
        list = main.findViewById(R.id.pv_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getLayoutManager().findViewByPosition(0).performClick();
        return open(main);
    }

    static String status(PrivateMessage_Activity chat) {
        return ((TextView) chat.findViewById(R.id.txtUserStatus)).getText().toString();
    }

    @Test
    public void openingAChatConnectsLogsInAndShowsTheState() throws Exception {
        String bob = newAccount("xmpp_bob1", "secret12", "09361110001");
        String ali = newAccount("xmpp_ali1", "secret12", "09361110002");
        api(bob, "secret12", "Add_Request", "user_id", ali);
        api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "Hi", "local_id", "1");
        Public_Data.IsDeveloper = true;
        MainActivity main = logIn("xmpp_ali1", "secret12");
        openChats(main);
        sync(main);
        PrivateMessage_Activity chat = openFirstChat(main);
        runStartedService();
        until("the state in the chat screen", () -> chat.getString(R.string.Connected).equals(status(chat)));
        // The server knows the app's user by its id: the other user's client reaches it.
        peer = new XmppPeer(bob, "secret12");
        peer.sendText(ali, "xmpp_bob1", 11, "over xmpp");
        until("the message in the conversation", () -> "over xmpp".equals(lastRow(chat, bob, "MessageText")));
    }
}
