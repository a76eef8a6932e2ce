package ir.melvono.baham.chat;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.newAccount;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.chat.ChatScreens.api;
import static ir.melvono.baham.chat.ChatScreens.inbox;
import static ir.melvono.baham.chat.ChatScreens.lastRow;
import static ir.melvono.baham.chat.ChatScreens.logIn;
import static ir.melvono.baham.chat.ChatScreens.open;
import static ir.melvono.baham.chat.ChatScreens.openChats;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.PrivateMessage_Activity;
import ir.melvono.baham.R;

/** The private-chat jobs from the main screen's Chats item, with a second user on the web API. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatJobsTest {

    /** Fires the background sync that MainActivity scheduled (util.AlarmReceiver). */
    static void sync(MainActivity main) throws Exception {
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertTrue("no sync scheduled", alarm != null);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of a list dialog (framework or support AlertDialog). */
    static void pick(Dialog d, int position) {
        ListView items = d instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) d).getListView()
                : ((android.app.AlertDialog) d).getListView();
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView chatList(MainActivity main) {
        return main.findViewById(R.id.pv_list);
    }

    static String rowText(RecyclerView list, int position, int id) {
        View row = list.getLayoutManager().findViewByPosition(position);
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    static PrivateMessage_Activity openFirstChat(MainActivity main) throws Exception {
        RecyclerView list = chatList(main);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getLayoutManager().findViewByPosition(0).performClick();
        return open(main);
    }

    @Test
    public void chatListShowsAReplyAndATextGoesToTheOtherUser() throws Exception {
        String bob = newAccount("chat_bob1", "secret12", "09351110001");
        String ali = newAccount("chat_ali1", "secret12", "09351110002");
        api(ali, "secret12", "Add_Request", "user_id", bob);
        api(bob, "secret12", "Add_Request", "user_id", ali);
        MainActivity main = logIn("chat_ali1", "secret12");
        openChats(main);
        api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "Hi Ali", "local_id", "1");
        sync(main);
        until("the conversation in the chat list", () -> chatList(main) != null && chatList(main).getAdapter().getItemCount() == 1);
        RecyclerView list = chatList(main);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("chat_bob1", rowText(list, 0, R.id.txtName));
        assertEquals("Hi Ali", rowText(list, 0, R.id.txtMessage));
        assertEquals("1", rowText(list, 0, R.id.txtUnread));

        PrivateMessage_Activity chat = openFirstChat(main);
        until("the message on screen", () -> ((RecyclerView) chat.findViewById(R.id.lv)).getAdapter().getItemCount() == 1);
        TextView input = chat.findViewById(R.id.emojicon_edit_text);
        input.setText("Hello Bob");
        chat.findViewById(R.id.submit_btn).performClick();
        until("delivered", () -> "1".equals(lastRow(chat, bob, "MessageDeliver")));
        assertEquals("Hello Bob\n", inbox(bob, "secret12"));

        api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "How are you?", "local_id", "2");
        sync(main);
        until("the reply in the open conversation", () -> ((RecyclerView) chat.findViewById(R.id.lv)).getAdapter().getItemCount() == 3);
    }

    @Test
    public void aUserWhoBlockedYouAnswersMinus777() throws Exception {
        String bob = newAccount("chat_bob2", "secret12", "09351110003");
        String ali = newAccount("chat_ali2", "secret12", "09351110004");
        api(bob, "secret12", "Add_Request", "user_id", ali);
        api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "Hey", "local_id", "1");
        MainActivity main = logIn("chat_ali2", "secret12");
        openChats(main);
        sync(main);
        until("the conversation", () -> chatList(main).getAdapter().getItemCount() == 1);
        PrivateMessage_Activity chat = openFirstChat(main);
        api(bob, "secret12", "Block_For_Chat", "user_id", ali);
        ((TextView) chat.findViewById(R.id.emojicon_edit_text)).setText("Are you there?");
        chat.findViewById(R.id.submit_btn).performClick();
        Dialog d = dialogAfter(null);
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().endsWith(chat.getString(R.string.BlockedYou)));
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(chat.isFinishing());
        assertEquals("", inbox(bob, "secret12"));
    }

    @Test
    public void blockAPartnerFromTheConversationMenu() throws Exception {
        String bob = newAccount("chat_bob3", "secret12", "09351110005");
        String ali = newAccount("chat_ali3", "secret12", "09351110006");
        api(ali, "secret12", "Add_Request", "user_id", bob);
        api(bob, "secret12", "Add_Request", "user_id", ali);
        api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "Spam", "local_id", "1");
        MainActivity main = logIn("chat_ali3", "secret12");
        openChats(main);
        sync(main);
        until("the conversation", () -> chatList(main).getAdapter().getItemCount() == 1);
        PrivateMessage_Activity chat = openFirstChat(main);
        shadowOf(chat).clickMenuItem(R.id.action_Block);
        Dialog options = dialogAfter(null);
        pick(options, 0);
        Dialog confirm = dialogAfter(options);
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        Dialog reply = dialogAfter(confirm);
        press(reply, DialogInterface.BUTTON_POSITIVE);
        assertNull(lastRow(chat, bob, "_id"));
        assertTrue(api(ali, "secret12", "Get_Block_List", "offset", "0", "q", "").contains("chat_bob3"));
        assertEquals("-777", api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "Again", "local_id", "3"));
    }

    @Test
    public void acceptAChatRequest() throws Exception {
        String carl = newAccount("chat_carl4", "secret12", "09351110007");
        String ali = newAccount("chat_ali4", "secret12", "09351110008");
        api(carl, "secret12", "SendPrivateMessage", "to", ali, "text", "Can we talk?", "local_id", "1");
        MainActivity main = logIn("chat_ali4", "secret12");
        openChats(main);
        sync(main);
        until("the request", () -> chatList(main).getAdapter().getItemCount() == 1);
        PrivateMessage_Activity chat = openFirstChat(main);
        until("the request panel", () -> chat.findViewById(R.id.lnChatRequest).getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.btnAccept).performClick();
        until("accepted", () -> "Can we talk?".equals(lastRow(chat, carl, "MessageText")));
        assertEquals("0", lastRow(chat, carl, "mType"));
        api(carl, "secret12", "SendPrivateMessage", "to", ali, "text", "Thanks", "local_id", "2");
        assertEquals("Thanks\n", inbox(ali, "secret12"));
    }
}
