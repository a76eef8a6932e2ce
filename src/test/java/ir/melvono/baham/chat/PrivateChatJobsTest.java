/*
 * Drives the app's private-chat screens under Robolectric, with a second account acting only
 * through direct web API calls. Every test creates fresh accounts and seeds friendships or
 * messages with api. Most then log one user into MainActivity, open the chats list and fire the
 * scheduled sync alarm so the app pulls messages. The test then taps rows, menu items and dialogs
 * and checks both the on-screen lists and the backend's view through inbox, lastRow or other API
 * replies. Work that finishes asynchronously is polled with until, and RecyclerViews are measured
 * and laid out by hand before any row can be read or clicked.
 */
package ir.melvono.baham.chat;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import ir.melvono.baham.GcmMessageHandler;
import ir.melvono.baham.MainActivity;
import ir.melvono.baham.TestBackend;
import ir.melvono.baham.PrivateMessage_Activity;
import ir.melvono.baham.R;

/** The private-chat jobs from the main screen's Chats item, with a second user on the web API. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatJobsTest {

    /** Fires the background sync that MainActivity scheduled (util.AlarmReceiver). */
    static void sync(MainActivity main) throws Exception {
        // Nothing is waited for: the alarm the AlarmManager shadow reports as next is taken and
        // fails the test at once if MainActivity scheduled none.
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertTrue("no sync scheduled", alarm != null);
        // Sending the PendingIntent directly runs the receiver without waiting for the alarm's
        // time; the following idle lets the broadcast and anything it posted to the main thread
        // finish before the caller checks results.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of a list dialog (framework or support AlertDialog). */
    static void pick(Dialog d, int position) {
        // The two AlertDialog classes each have their own getListView, so the cast is chosen with
        // instanceof; a dialog of any other kind throws ClassCastException here.
        ListView items = d instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) d).getListView()
                : ((android.app.AlertDialog) d).getListView();
        // performItemClick needs a row view, so one is built fresh from the adapter for that
        // position (no recycled view, the list as parent), and the position is passed as the id
        // too.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null while the chats fragment's view is not attached, which is why the first test
     * checks for null before counting rows.
     */
    static RecyclerView chatList(MainActivity main) {
        return main.findViewById(R.id.pv_list);
    }

    /**
     * Yields "" when no row is bound at that position, so an assertion made before measure and
     * layout fails as a text mismatch instead of a NullPointerException; the id must name a
     * TextView inside the row.
     */
    static String rowText(RecyclerView list, int position, int id) {
        View row = list.getLayoutManager().findViewByPosition(position);
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A RecyclerView binds no rows until measured and laid out, so measure(0, 0) and a 1000 by
     * 1000 layout make row 0 exist; clicking it starts the conversation screen that open then
     * returns, and an empty list fails with a NullPointerException.
     */
    static PrivateMessage_Activity openFirstChat(MainActivity main) throws Exception {
        RecyclerView list = chatList(main);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getLayoutManager().findViewByPosition(0).performClick();
        return open(main);
    }

    @Test
    public void chatListShowsAReplyAndATextGoesToTheOtherUser() throws Exception {
        // Both accounts send Add_Request to each other before any message, unlike the request
        // tests, where the sender never adds the receiver and the message shows as a chat request.
        String bob = newAccount("chat_bob1", "secret12", "09351110001");
        String ali = newAccount("chat_ali1", "secret12", "09351110002");
        api(ali, "secret12", "Add_Request", "user_id", bob);
        api(bob, "secret12", "Add_Request", "user_id", ali);
        MainActivity main = logIn("chat_ali1", "secret12");
        // The chats list is opened before the partner sends, so the conversation row can only
        // appear once sync pulls the message.
        openChats(main);
        api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "Hi Ali", "local_id", "1");
        sync(main);
        // The null check covers the chats fragment not being attached yet when polling starts.
        until("the conversation in the chat list", () -> chatList(main) != null && chatList(main).getAdapter().getItemCount() == 1);
        RecyclerView list = chatList(main);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("chat_bob1", rowText(list, 0, R.id.txtName));
        assertEquals("Hi Ali", rowText(list, 0, R.id.txtMessage));
        // One unread incoming message shows as an unread badge of "1".
        assertEquals("1", rowText(list, 0, R.id.txtUnread));

        PrivateMessage_Activity chat = openFirstChat(main);
        until("the message on screen", () -> ((RecyclerView) chat.findViewById(R.id.lv)).getAdapter().getItemCount() == 1);
        TextView input = chat.findViewById(R.id.emojicon_edit_text);
        input.setText("Hello Bob");
        chat.findViewById(R.id.submit_btn).performClick();
        // Completion of the send is shown by the last stored row for the partner reaching a
        // MessageDeliver of "1"; the inbox check after it then sees the text on the backend.
        until("delivered", () -> "1".equals(lastRow(chat, bob, "MessageDeliver")));
        // The partner's inbox, as the backend reports it, holds exactly the one sent text,
        // newline-terminated.
        assertEquals("Hello Bob\n", inbox(bob, "secret12"));

        api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "How are you?", "local_id", "2");
        sync(main);
        // Three items means the received message, the sent one and the reply, so a sync also
        // refreshes a conversation that is already open.
        until("the reply in the open conversation", () -> ((RecyclerView) chat.findViewById(R.id.lv)).getAdapter().getItemCount() == 3);
    }

    @Test
    public void aUserWhoBlockedYouAnswersMinus777() throws Exception {
        String bob = newAccount("chat_bob2", "secret12", "09351110003");
        String ali = newAccount("chat_ali2", "secret12", "09351110004");
        // Only the sender adds the receiver here; the first message is sent before the receiver
        // logs in, so the first sync already brings the conversation.
        api(bob, "secret12", "Add_Request", "user_id", ali);
        api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "Hey", "local_id", "1");
        MainActivity main = logIn("chat_ali2", "secret12");
        openChats(main);
        sync(main);
        until("the conversation", () -> chatList(main).getAdapter().getItemCount() == 1);
        PrivateMessage_Activity chat = openFirstChat(main);
        // The block happens after the chat screen opened, so typing is still allowed and only the
        // send reveals the block.
        api(bob, "secret12", "Block_For_Chat", "user_id", ali);
        ((TextView) chat.findViewById(R.id.emojicon_edit_text)).setText("Are you there?");
        chat.findViewById(R.id.submit_btn).performClick();
        Dialog d = dialogAfter(null);
        // The dialog's message must end with the BlockedYou text; confirming it finishes the chat
        // screen, and the partner's inbox stays empty because nothing was delivered.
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
        // The block menu item leads through three dialogs: an options list, where entry 0 is
        // chosen, a confirmation, and a result; each later dialogAfter call is given the dialog
        // shown before it.
        shadowOf(chat).clickMenuItem(R.id.action_Block);
        Dialog options = dialogAfter(null);
        pick(options, 0);
        Dialog confirm = dialogAfter(options);
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        Dialog reply = dialogAfter(confirm);
        press(reply, DialogInterface.BUTTON_POSITIVE);
        // Blocking leaves no local message row for the partner.
        assertNull(lastRow(chat, bob, "_id"));
        assertTrue(api(ali, "secret12", "Get_Block_List", "offset", "0", "q", "").contains("chat_bob3"));
        // After the block, the backend answers the partner's new send with "-777" instead of
        // delivering it.
        assertEquals("-777", api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "Again", "local_id", "3"));
    }

    @Test
    public void acceptAChatRequest() throws Exception {
        String carl = newAccount("chat_carl4", "secret12", "09351110007");
        // No Add_Request is sent in this test, so the first message arrives as a chat request;
        // phone registers a push token for the requester's own device so the acceptance push can
        // be read afterwards.
        String ali = newAccount("chat_ali4", "secret12", "09351110008"), phone = PrivateChatPushes.phone(carl);
        api(carl, "secret12", "SendPrivateMessage", "to", ali, "text", "Can we talk?", "local_id", "1");
        MainActivity main = logIn("chat_ali4", "secret12");
        openChats(main);
        sync(main);
        until("the request", () -> chatList(main).getAdapter().getItemCount() == 1);
        PrivateMessage_Activity chat = openFirstChat(main);
        // The request panel is polled because it becomes visible only after the conversation
        // loads.
        until("the request panel", () -> chat.findViewById(R.id.lnChatRequest).getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.btnAccept).performClick();
        until("accepted", () -> "Can we talk?".equals(lastRow(chat, carl, "MessageText")));
        // Once accepted, the stored request message has an mType of "0".
        assertEquals("0", lastRow(chat, carl, "mType"));
        api(carl, "secret12", "SendPrivateMessage", "to", ali, "text", "Thanks", "local_id", "2");
        // After acceptance, the requester's next message reaches the receiver's inbox directly.
        assertEquals("Thanks\n", inbox(ali, "secret12"));

        // chat_carl4's phone was pushed the acceptance; its notification opens chat_ali4's profile.
        logIn("chat_carl4", "secret12");
        // tapped asserts that exactly one push waits for the requester's phone token, runs it
        // through the app's push service and returns the intent its notification opens, which must
        // name ProfileActivity and carry the accepting user's id as "userid".
        android.content.Intent tap = PrivateChatPushes.tapped(phone);
        assertEquals(ir.melvono.baham.ProfileActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(ali, tap.getStringExtra("userid"));
    }

    @Test
    public void aPushedMessageIsStoredAndNotified() throws Exception {
        String bob = newAccount("chat_bob6", "secret12", "09351110011");
        // Only the receiver adds the sender here, and no sync is fired: the message reaches the
        // app only through the push handled below.
        String ali = newAccount("chat_ali6", "secret12", "09351110012");
        api(ali, "secret12", "Add_Request", "user_id", bob);
        MainActivity main = logIn("chat_ali6", "secret12");
        // deviceToken waits until the app stored its push token after log-in and discards pushes
        // already queued for it, so the single push counted next belongs to this send.
        String token = PrivateChatPushes.deviceToken(main);
        api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "Pushed hello", "local_id", "1");
        java.util.List<java.util.Map<String, String>> sent = PrivateChatPushes.pushes(token);
        assertEquals(1, sent.size());
        // The intent rebuilds what the messaging service receives, carrying the backend's payload
        // under the "cloud" extra.
        android.content.Intent push = new android.content.Intent("com.google.firebase.MESSAGING_EVENT").putExtra("cloud", sent.get(0).get("cloud"));
        // create then startCommand delivers the intent to GcmMessageHandler as a started service
        // would get it, with start id 1.
        Robolectric.buildService(GcmMessageHandler.class, push).create().startCommand(0, 1);
        // The message must first be written to local storage, read back through lastRow, before
        // any notification is checked.
        until("stored", () -> "Pushed hello".equals(lastRow(main, bob, "MessageText")));
        android.app.NotificationManager nm = (android.app.NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        until("notified", () -> shadowOf(nm).getAllNotifications().size() > 0);
    }

    @Test
    public void partnerLastSeenAndADeletedAccount() throws Exception {
        String bob = newAccount("chat_bob7", "secret12", "09351110013");
        String ali = newAccount("chat_ali7", "secret12", "09351110014");
        api(ali, "secret12", "Add_Request", "user_id", bob);
        api(bob, "secret12", "Add_Request", "user_id", ali);
        api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "Bye", "local_id", "1");
        MainActivity main = logIn("chat_ali7", "secret12");
        openChats(main);
        sync(main);
        until("the conversation", () -> chatList(main).getAdapter().getItemCount() == 1);
        PrivateMessage_Activity chat = openFirstChat(main);
        TextView status = chat.findViewById(R.id.txtUserStatus);
        // Once the partner's details load, the status line shows the Online text.
        until("online", () -> status.getText().toString().equals(chat.getString(R.string.Online)));
        // Finishing the screen lets the second openFirstChat start a fresh conversation screen
        // that loads the partner's new state.
        chat.finish();

        // Deleting an account is two calls: check_account_mobile with type DeleteAccount has an
        // SMS code sent, then delete_account passes the code the backend last sent to that number.
        api(bob, "secret12", "check_account_mobile", "type", "DeleteAccount");
        api(bob, "secret12", "delete_account", "code", TestBackend.lastSmsCode("09351110013"));
        PrivateMessage_Activity again = openFirstChat(main);
        // A deleted partner reuses the request panel, with the AccountIsDeleted text in BtmText;
        // its accept button then clears the partner's local rows.
        until("account deleted", () -> again.findViewById(R.id.lnChatRequest).getVisibility() == View.VISIBLE);
        assertEquals(again.getString(R.string.AccountIsDeleted), ((TextView) again.findViewById(R.id.BtmText)).getText().toString());
        again.findViewById(R.id.btnAccept).performClick();
        assertNull(lastRow(again, bob, "_id"));
    }

    @Test
    public void clearTheConversation() throws Exception {
        String bob = newAccount("chat_bob8", "secret12", "09351110015");
        String ali = newAccount("chat_ali8", "secret12", "09351110016");
        api(bob, "secret12", "Add_Request", "user_id", ali);
        api(ali, "secret12", "Add_Request", "user_id", bob);
        api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "One", "local_id", "1");
        api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "Two", "local_id", "2");
        MainActivity main = logIn("chat_ali8", "secret12");
        openChats(main);
        sync(main);
        until("the conversation", () -> chatList(main).getAdapter().getItemCount() == 1);
        PrivateMessage_Activity chat = openFirstChat(main);
        until("two messages", () -> ((RecyclerView) chat.findViewById(R.id.lv)).getAdapter().getItemCount() == 2);
        // The menu id is spelled as the resource declares it; the positive button of the dialog it
        // opens clears the conversation.
        shadowOf(chat).clickMenuItem(R.id.action_CleareMessages);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        assertNull(lastRow(chat, bob, "_id"));
        // Clearing the messages also drops the conversation from the chats list.
        until("the chat list emptied", () -> chatList(main).getAdapter().getItemCount() == 0);
    }

    /** The phone's contacts, as the contacts app's provider answers. */
    public static class PhoneContacts extends android.content.ContentProvider {
        /**
         * Returning true marks the provider as loaded, so Robolectric can register it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri, selection, arguments and sort are ignored; values fill the caller's
            // projection by position, so a projection of other than two columns makes addRow throw
            // IllegalArgumentException.
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            // The first contact's number is written with spaces but otherwise equals the mobile of
            // the test's second account.
            c.addRow(new Object[]{"Bob Home", "0935 111 0017"});
            c.addRow(new Object[]{"Aunt", "09129999999"});
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        /**
         * insert, delete and update change nothing and report no rows, so the two contacts are
         * fixed.
         */
        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void contactsTabListsAppUsersAndAddsAFriend() throws Exception {
        String bob = newAccount("chat_bob9", "secret12", "09351110017");
        String ali = newAccount("chat_ali9", "secret12", "09351110018");
        // Registering under the ContactsContract authority routes the app's contacts queries here,
        // and the granted READ_CONTACTS permission lets the app ask.
        Robolectric.setupContentProvider(PhoneContacts.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        MainActivity main = logIn("chat_ali9", "secret12");
        openChats(main);
        android.support.design.widget.TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Tab 0 of the chats screen is the contacts tab.
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        until("the contacts", () -> {
            RecyclerView l = main.findViewById(R.id.contacts_list);
            // Three rows stand for the two phone contacts: the app user is checked at position 1
            // and the other contact at position 2.
            return l != null && l.getAdapter().getItemCount() == 3;
        });
        RecyclerView list = main.findViewById(R.id.contacts_list);
        list.measure(0, 0);
        // A 2000-pixel height gives room for all three rows to bind.
        list.layout(0, 0, 1000, 2000);
        View user = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Bob Home", ((TextView) user.findViewById(R.id.txtNumber)).getText().toString());
        // The app user's row has an add button; the backend shows the add once Get_Contacts_Users
        // for that mobile reports a follow_status of 1, and a failing call only counts as not yet.
        user.findViewById(R.id.btn).performClick();
        until("added", () -> {
            try {
                return api(ali, "secret12", "Get_Contacts_Users", "mobiles", "09351110017").contains("\"follow_status\":1");
            } catch (Exception e) {
                return false;
            }
        });
        View aunt = list.getLayoutManager().findViewByPosition(2);
        // A contact who is not an app user shows the contact name in txtName instead.
        assertEquals("Aunt", ((TextView) aunt.findViewById(R.id.txtName)).getText().toString());
    }

    /**
     * Lays the message list out at 1000 by 2000 on every call so the row is bound; returns null
     * when no row sits at that position.
     */
    static View messageRow(PrivateMessage_Activity chat, int position) {
        RecyclerView lv = chat.findViewById(R.id.lv);
        lv.measure(0, 0);
        lv.layout(0, 0, 1000, 2000);
        return lv.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void copyReplyToAndDeleteAMessage() throws Exception {
        String bob = newAccount("chat_bob11", "secret12", "09351110021");
        String ali = newAccount("chat_ali11", "secret12", "09351110022");
        api(bob, "secret12", "Add_Request", "user_id", ali);
        api(ali, "secret12", "Add_Request", "user_id", bob);
        api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "Meet at five?", "local_id", "1");
        MainActivity main = logIn("chat_ali11", "secret12");
        openChats(main);
        sync(main);
        until("the conversation", () -> chatList(main).getAdapter().getItemCount() == 1);
        PrivateMessage_Activity chat = openFirstChat(main);
        until("the message", () -> ((RecyclerView) chat.findViewById(R.id.lv)).getAdapter().getItemCount() == 1);

        messageRow(chat, 0).performClick();
        // Entry 0 of a message's menu copies its text, which is read back from the clipboard's
        // primary clip.
        pick(dialogAfter(null), 0);
        android.content.ClipboardManager clip = (android.content.ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Meet at five?", clip.getPrimaryClip().getItemAt(0).getText().toString());

        messageRow(chat, 0).performClick();
        Dialog menu = dialogAfter(null);
        // Entry 1 starts a reply, adding one quote view to TopOfFooter above the input.
        pick(menu, 1);
        assertEquals(1, ((android.view.ViewGroup) chat.findViewById(R.id.TopOfFooter)).getChildCount());
        ((TextView) chat.findViewById(R.id.emojicon_edit_text)).setText("Yes");
        chat.findViewById(R.id.submit_btn).performClick();
        until("delivered", () -> "1".equals(lastRow(chat, bob, "MessageDeliver")));
        // The reply's stored row carries the quoted text in Extra_Data, and the partner's
        // GetPrivateMessage from bg 0 contains it too.
        assertTrue(lastRow(chat, bob, "Extra_Data").contains("Meet at five?"));
        String sent = api(bob, "secret12", "GetPrivateMessage", "bg", "0");
        assertTrue(sent, sent.contains("Meet at five?"));

        messageRow(chat, 0).performClick();
        Dialog menu2 = dialogAfter(menu);
        // Entry 2 deletes, after a confirmation; the list drops from two items (the received and
        // the reply) to one, leaving "Yes" as the partner's last row.
        pick(menu2, 2);
        press(dialogAfter(menu2), DialogInterface.BUTTON_POSITIVE);
        until("deleted", () -> ((RecyclerView) chat.findViewById(R.id.lv)).getAdapter().getItemCount() == 1);
        assertEquals("Yes", lastRow(chat, bob, "MessageText"));
    }

    @Test
    public void declineAChatRequest() throws Exception {
        String carl = newAccount("chat_carl12", "secret12", "09351110023");
        String ali = newAccount("chat_ali12", "secret12", "09351110024");
        api(carl, "secret12", "SendPrivateMessage", "to", ali, "text", "Hello?", "local_id", "1");
        MainActivity main = logIn("chat_ali12", "secret12");
        openChats(main);
        sync(main);
        until("the request", () -> chatList(main).getAdapter().getItemCount() == 1);
        PrivateMessage_Activity chat = openFirstChat(main);
        until("the request panel", () -> chat.findViewById(R.id.lnChatRequest).getVisibility() == View.VISIBLE);
        // Decline opens a list where entry 0 is chosen; the partner's local rows are then gone,
        // the screen finishes and the chats list empties.
        chat.findViewById(R.id.btnDecline).performClick();
        pick(dialogAfter(null), 0);
        assertNull(lastRow(chat, carl, "_id"));
        assertTrue(chat.isFinishing());
        until("the chat list emptied", () -> chatList(main).getAdapter().getItemCount() == 0);
    }

    @Test
    public void olderMessagesLoadOnScrollingToTheTop() throws Exception {
        String bob = newAccount("chat_bob13", "secret12", "09351110025");
        String ali = newAccount("chat_ali13", "secret12", "09351110026");
        api(bob, "secret12", "Add_Request", "user_id", ali);
        // Thirty messages are seeded so the conversation needs more than its first page.
        for (int i = 1; i <= 30; i++)
            api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "Line " + i, "local_id", String.valueOf(i));
        MainActivity main = logIn("chat_ali13", "secret12");
        openChats(main);
        sync(main);
        until("the conversation", () -> chatList(main).getAdapter().getItemCount() == 1);
        PrivateMessage_Activity chat = openFirstChat(main);
        RecyclerView lv = chat.findViewById(R.id.lv);
        // A short first page lies wholly on screen, so its layout may already page to the older rows.
        until("the newest page", () -> lv.getAdapter().getItemCount() >= 25);
        // Each poll scrolls to the top and lays the list out again, since reaching the top is what
        // loads the next older page, until all 30 messages are present.
        until("the older messages", () -> {
            lv.scrollToPosition(0);
            lv.measure(0, 0);
            lv.layout(0, 0, 1000, 2000);
            return lv.getAdapter().getItemCount() == 30;
        });
    }
}
