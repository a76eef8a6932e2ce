/*
 * Drives the app's chat screens under Robolectric against a live backend: accounts come from
 * newAccount, server calls go through api, and each test checks the result both on screen and on
 * the server. The tests cover browsing people in a city, the chatting shop's coin charge, the push
 * token sent at log-in, local database backup and restore, and what the chatting screen does with
 * no city or too few coins. Each test makes its own accounts, so server state from one test does
 * not disturb another. Dialogs are found with dialogAfter, passing the previous dialog so each
 * step waits for a new one rather than reusing the latest.
 */
package ir.melvono.baham.chat;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.newAccount;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.chat.ChatScreens.api;
import static ir.melvono.baham.chat.ChatScreens.lastRow;
import static ir.melvono.baham.chat.ChatScreens.openChats;
import static ir.melvono.baham.Screens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.melvono.baham.BackUpActivity;
import ir.melvono.baham.MainActivity;
import ir.melvono.baham.PrivateMessage_Activity;
import ir.melvono.baham.R;
import ir.melvono.baham.SettingActivity;
import ir.melvono.baham.chatting.ChattingActivity;
import ir.melvono.baham.share.Public_Function;

/**
 * The chat jobs: "Chatting" (people in a city, the chatting
 * shop), the local backup, and the push token sent at log-in. The conversation jobs are in
 * PrivateChatJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Clicks one row of a list dialog, handling both the support and the framework AlertDialog,
     * since the screens use either kind.
     */
    static void pick(Dialog d, int position) {
        ListView items = d instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) d).getListView()
                : ((android.app.AlertDialog) d).getListView();
        // The list may be filled after the dialog shows, so this waits until the adapter has more
        // than position rows; without it getView could be asked for a row that does not exist yet.
        until0(() -> items.getAdapter() != null && items.getAdapter().getCount() > position);
        // The row view comes from the adapter, and position is passed as both position and id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        // Runs the work the click handler posted, so the next dialog exists when the caller looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Turns until's checked InterruptedException into an IllegalStateException, so pick can wait
     * without declaring throws.
     */
    static void until0(java.util.function.BooleanSupplier c) {
        try {
            until("the list", c);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void browsePeopleInACityAndBuyAChattingTool() throws Exception {
        String dana = newAccount("chat_dana5", "secret12", "09351110009");
        newAccount("chat_ali5", "secret12", "09351110010");
        // Dana's Shiraz request runs before ali logs in; the wait below expects exactly one page
        // for that city.
        api(dana, "secret12", "get_chatting_list", "city", "Shiraz");
        MainActivity main = logIn("chat_ali5", "secret12");
        // The balance is read before the purchase so the server's figure can be checked
        // afterwards: 100 coins before should read "MConis":"70".
        int coins = Public_Function.GetCoins(main);

        ChatScreens.openChats(main);
        shadowOf(main).clickMenuItem(R.id.action_Chatting);
        ChattingActivity chatting = ChatScreens.open(main);
        // A null predecessor takes the first dialog, the location picker the chatting screen shows
        // on opening.
        Dialog location = dialogAfter(null);
        android.widget.Spinner city = location.findViewById(R.id.spCity);
        // The city is set before the positive press so the choice goes with the request.
        city.setSelection(4);
        press(location, DialogInterface.BUTTON_POSITIVE);
        until("the people of Shiraz", () -> {
            ViewPager pager = chatting.findViewById(R.id.hicvp);
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() == 1;
        });

        chatting.findViewById(R.id.ShopFloat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Passing the location dialog makes this wait for a dialog newer than it.
        Dialog shop = dialogAfter(location);
        pick(shop, 0);
        Dialog reply = dialogAfter(shop);
        assertEquals(chatting.getString(R.string.Success), shadowOf(reply).getTitle().toString());
        press(reply, DialogInterface.BUTTON_POSITIVE);
        // A log-in response for ali carries the coin balance, which must have dropped by 30 for
        // the first shop item.
        assertTrue(api(dana, "secret12", "Login", "username", "chat_ali5", "password", "secret12").contains("\"MConis\":\"" + (coins - 30) + "\""));
    }

    @Test
    public void loggingInSendsThePushTokenThatMessagesArePushedTo() throws Exception {
        String bob = newAccount("chat_bob10", "secret12", "09351110019");
        String ali = newAccount("chat_ali10", "secret12", "09351110020");
        MainActivity main = logIn("chat_ali10", "secret12");
        // The token is read from the device after log-in, and pushes are then looked up by it, so
        // a push proves log-in sent that token.
        String token = PrivateChatPushes.deviceToken(main);
        api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "Ping", "local_id", "1");
        java.util.List<java.util.Map<String, String>> sent = PrivateChatPushes.pushes(token);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).get("cloud").contains("\"Content\":\"Ping\""));
    }

    /** The backup screen, from the main menu's settings. */
    static BackUpActivity backUpScreen(MainActivity main) throws Exception {
        // Goes main menu, then settings, then the Backup preference; next returns the activity the
        // given one started.
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        SettingActivity settings = next(main);
        android.preference.Preference backup = settings.findPreference("Backup");
        // The preference's click listener is called directly instead of clicking a list row.
        backup.getOnPreferenceClickListener().onPreferenceClick(backup);
        return next(settings);
    }

    @Test
    public void backUpAndRestoreTheLocalDatabase() throws Exception {
        String bob = newAccount("chat_bob17", "secret12", "09351117001");
        String ali = newAccount("chat_ali17", "secret12", "09351117002");
        // Mutual add requests make the two friends, so bob's message lands in a conversation.
        api(bob, "secret12", "Add_Request", "user_id", ali);
        api(ali, "secret12", "Add_Request", "user_id", bob);
        api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "Keep this", "local_id", "1");
        MainActivity main = logIn("chat_ali17", "secret12");
        openChats(main);
        PrivateChatJobsTest.sync(main);
        // Waiting for the conversation ensures the message is in the local database before it is
        // backed up.
        until("the conversation", () -> PrivateChatJobsTest.chatList(main).getAdapter().getItemCount() == 1);
        BackUpActivity backup = backUpScreen(main);
        backup.findViewById(R.id.btn_Backup).performClick();
        // A finished backup closes its screen.
        assertTrue(backup.isFinishing());

        PrivateMessage_Activity chat = PrivateChatJobsTest.openFirstChat(main);
        shadowOf(chat).clickMenuItem(R.id.action_CleareMessages);
        Dialog clear = dialogAfter(null);
        press(clear, DialogInterface.BUTTON_POSITIVE);
        // After clearing, bob's last row has no text, so the restore below is what brings "Keep
        // this" back.
        assertNull(lastRow(chat, bob, "MessageText"));
        BackUpActivity restore = backUpScreen(main);
        restore.findViewById(R.id.btn_Restore).performClick();
        // Restoring asks for confirmation, a dialog newer than the clear dialog.
        press(dialogAfter(clear), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Keep this", lastRow(chat, bob, "MessageText"));
    }

    @Test
    public void restoringWithoutABackupSaysItFailed() throws Exception {
        newAccount("chat_ali18", "secret12", "09351118001");
        MainActivity main = logIn("chat_ali18", "secret12");
        BackUpActivity restore = backUpScreen(main);
        restore.findViewById(R.id.btn_Restore).performClick();
        // A fresh account has no backup, so confirming the restore shows the failure text in the
        // app's custom toast view.
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.BackupIsFail), ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast)).getText().toString());
    }

    @Test
    public void chattingNeedsACityAndEnoughCoins() throws Exception {
        String ali = newAccount("chat_ali14", "secret12", "09351110027");
        // Opened before any log-in, the chatting screen closes when its location dialog is
        // cancelled.
        ChattingActivity cancelled = Robolectric.buildActivity(ChattingActivity.class).setup().get();
        press(dialogAfter(null), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());

        logIn("chat_ali14", "secret12");
        // Two service purchases are made first; the shop attempt below must then get an Error
        // reply.
        api(ali, "secret12", "Buy_Chatting_Service", "id", "2");
        api(ali, "secret12", "Buy_Chatting_Service", "id", "2");
        // The latest dialog is kept so the location dialog is found as a newer one.
        Dialog before = ShadowDialog.getLatestDialog();
        ChattingActivity chatting = Robolectric.buildActivity(ChattingActivity.class).setup().get();
        Dialog location = dialogAfter(before);
        press(location, DialogInterface.BUTTON_POSITIVE);
        // Only the adapter's presence is awaited, as the count of people does not matter here.
        until("the list", () -> {
            ViewPager pager = chatting.findViewById(R.id.hicvp);
            return pager != null && pager.getAdapter() != null;
        });
        chatting.findViewById(R.id.ShopFloat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shop = dialogAfter(location);
        pick(shop, 0);
        Dialog reply = dialogAfter(shop);
        assertEquals(chatting.getString(R.string.Error), shadowOf(reply).getTitle().toString());
    }
}
