/*
 * Checks conversation features under Robolectric against the live backend: opening a sticker pack
 * from a received sticker, inviting phone contacts by SMS or share, selecting several messages to
 * copy or delete them, and opening a received video. friends sets up two befriended accounts with
 * bob's messages already sent, and conversation logs ali in and opens that chat once the expected
 * count of messages has arrived, so the two must be called with the same n. Multi-select state is
 * static on PrivateMessage_Activity and is reset after every test. System services the test runner
 * does not really provide, such as contacts and downloads, are played by the test itself.
 */
package ir.melvono.baham.chat;

import static ir.melvono.baham.Screens.field;
import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.newAccount;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.Screens.upload;
import static ir.melvono.baham.chat.ChatScreens.api;
import static ir.melvono.baham.Screens.logIn;
import static ir.melvono.baham.chat.ChatScreens.openChats;
import static ir.melvono.baham.chat.PrivateChatJobsTest.chatList;
import static ir.melvono.baham.chat.PrivateChatJobsTest.messageRow;
import static ir.melvono.baham.chat.PrivateChatJobsTest.openFirstChat;
import static ir.melvono.baham.chat.PrivateChatJobsTest.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.PrivateMessage_Activity;
import ir.melvono.baham.R;
import ir.melvono.baham.VideoPlayer;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.shop.StickerDetail;

/** A sticker pack opened from a message, invites to the phone's contacts, multi-select, a received video. */
@RunWith(RobolectricTestRunner.class)
public class ChatLastJobsTest {

    /**
     * MultiSelect and Selected_MessagesID are static, so without this reset a selection left by
     * one test would carry into the next.
     */
    @After
    public void endSelection() {
        PrivateMessage_Activity.MultiSelect = false;
        PrivateMessage_Activity.Selected_MessagesID.clear();
    }

    /** Friends bob and ali; bob has sent ali the given texts. Ids of bob and ali. */
    static String[] friends(String n, String... texts) throws Exception {
        // Names and phone numbers come from n; with n of "41" the numbers are 09357744101 and
        // 09357744102, so n must differ between tests to keep accounts distinct.
        String bob = newAccount("cl_bob" + n, "secret12", "0935774" + n + "01");
        String ali = newAccount("cl_ali" + n, "secret12", "0935774" + n + "02");
        api(ali, "secret12", "Add_Request", "user_id", bob);
        api(bob, "secret12", "Add_Request", "user_id", ali);
        for (int i = 0; i < texts.length; i++)
            api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", texts[i], "local_id", String.valueOf(i + 1));
        return new String[]{bob, ali};
    }

    /** Ali logged in, the conversation with bob opened from the Chats tab once n messages are in it. */
    static PrivateMessage_Activity conversation(String n, int messages) throws Exception {
        MainActivity main = logIn("cl_ali" + n, "secret12");
        openChats(main);
        sync(main);
        until("the conversation", () -> chatList(main).getAdapter().getItemCount() == 1);
        PrivateMessage_Activity chat = openFirstChat(main);
        // Waiting for the exact count makes sure every message row exists before a test looks rows
        // up by position.
        until(messages + " messages", () -> ((RecyclerView) chat.findViewById(R.id.lv)).getAdapter().getItemCount() == messages);
        return chat;
    }

    @Test
    public void openAStickerPackFromAReceivedSticker() throws Exception {
        String[] ids = friends("41");
        // A sticker message is sent with empty text and only a sticker id.
        api(ids[0], "secret12", "SendPrivateMessage", "to", ids[1], "text", "", "sticker", "1001002", "local_id", "1");
        PrivateMessage_Activity chat = conversation("41", 1);
        View sticker = messageRow(chat, 0).findViewById(R.id.imgMedia);
        assertEquals(View.VISIBLE, sticker.getVisibility());
        sticker.performClick();
        until("the pack", () -> chat.findViewById(R.id.AddSticker).getVisibility() == View.VISIBLE);
        // 36 stickers in rows of four.
        assertEquals(9, ((android.view.ViewGroup) chat.findViewById(R.id.linPicLines)).getChildCount());
        chat.findViewById(R.id.AddSticker).performClick();
        Intent detail = shadowOf(chat).getNextStartedActivity();
        assertEquals(StickerDetail.class.getName(), detail.getComponent().getClassName());
        // On a device the manifest's PicassoProvider starts with the app; Robolectric makes providers only when asked.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "ir.melvono.baham2.com.squareup.picasso");
        StickerDetail pack = Robolectric.buildActivity(StickerDetail.class, detail).setup().get();
        assertEquals("Sheytoonak", ((TextView) pack.findViewById(R.id.txtStickerName)).getText().toString());
    }

    /** The phone's contacts: someone not on the app. */
    public static class PhoneBook extends PrivateChatJobsTest.PhoneContacts {
        /**
         * Returns one contact for every query, whatever the uri or selection; the name and number
         * fill the first two projected columns.
         */
        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            c.addRow(new Object[]{"Cousin Nima", "09127740042"});
            return c;
        }
    }

    @Test
    public void inviteAPhoneContactBySmsOrShareTheInvite() throws Exception {
        newAccount("cl_ali42", "secret12", "09357744202");
        // Registered under the contacts authority, so the app's contact reads reach PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        MainActivity main = logIn("cl_ali42", "secret12");
        openChats(main);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        until("the contacts", () -> {
            RecyclerView l = main.findViewById(R.id.contacts_list);
            // Two rows are expected: the invite row at position 0 and Cousin Nima at position 1.
            return l != null && l.getAdapter().getItemCount() == 2;
        });
        RecyclerView list = main.findViewById(R.id.contacts_list);
        // A RecyclerView that has never been laid out has no child views, so findViewByPosition
        // would return null without this measure and layout.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String invite = main.getString(R.string.SMSBody) + "\n";

        View nima = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Cousin Nima", ((TextView) nima.findViewById(R.id.txtName)).getText().toString());
        nima.findViewById(R.id.btn).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:09127740042", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        // The SMS body must be the SMSBody text, a newline and something more after it.
        assertTrue(body, body.startsWith(invite) && body.length() > invite.length());

        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.lnInviteFriends).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Sharing the invite sends the same text as the SMS body.
        assertEquals(body, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Presses an item of the selection's action bar. */
    static void action(PrivateMessage_Activity chat, int item) throws Exception {
        // The selection's action mode sits in a private field, read through Screens.field;
        // performItemAction triggers an item as a tap would.
        ActionMode mode = (ActionMode) field(chat, "actionMode");
        MenuBuilder menu = (MenuBuilder) mode.getMenu();
        menu.performItemAction(menu.findItem(item), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void multiSelectMessagesThenCopyAndDeleteThem() throws Exception {
        String bob = friends("43", "First", "Second", "Third")[0];
        PrivateMessage_Activity chat = conversation("43", 3);
        // A long click starts the selection with First, and a plain click adds Third, so copying
        // gives "First\nThird" in row order.
        messageRow(chat, 0).performLongClick();
        messageRow(chat, 2).performClick();
        assertTrue(PrivateMessage_Activity.MultiSelect);
        action(chat, R.id.action_Copy);
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("First\nThird", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // First and Second are selected for deletion, which should leave only Third.
        messageRow(chat, 0).performLongClick();
        messageRow(chat, 1).performClick();
        action(chat, R.id.action_delete);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        until("one message left", () -> ((RecyclerView) chat.findViewById(R.id.lv)).getAdapter().getItemCount() == 1);
        assertEquals("Third", ChatScreens.lastRow(chat, bob, "MessageText"));
        // Deleting also ends multi-select.
        assertTrue(!PrivateMessage_Activity.MultiSelect);
    }

    @Test
    public void openAReceivedVideo() throws Exception {
        String[] ids = friends("44", "Look at this");
        String bob = ids[0], ali = ids[1];
        // Uploads 6000 zero bytes as goal.mp4; the returned path, added to UploadBaseURL, is the
        // address the message points at.
        String path = upload(bob, "secret12", "PrivatesMedia", ali, "goal.mp4", new byte[6000]);
        // The size sent matches the upload's 6000 bytes.
        api(bob, "secret12", "SendPic_OnPV", "to", ali, "text", "", "title", "goal", "length", "3", "size", "6000",
                "url", Public_Data.UploadBaseURL + path, "local_id", "2", "extra_data", "");
        PrivateMessage_Activity chat = conversation("44", 2);
        TextView video = messageRow(chat, 1).findViewById(R.id.txtFile);
        assertTrue(video.getText().toString(), video.getText().toString().startsWith("goal"));
        video.performClick();

        // The system's download manager fetches the file where the app asked, then announces it.
        DownloadManager dm = (DownloadManager) chat.getSystemService(Context.DOWNLOAD_SERVICE);
        // Clicking the video queues exactly one download, whose id links the shadow request to the
        // app's record.
        assertEquals(1, chat.DownloadInfoList.size());
        long id = chat.DownloadInfoList.get(0).getDownloadID();
        ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals(Public_Data.UploadBaseURL + path, download.getUri().toString());
        File target = new File(download.getDestination().getPath());
        target.getParentFile().mkdirs();
        // The test does the download itself, fetching the URL and writing the bytes to the
        // destination the app asked for.
        try (InputStream in = new URL(download.getUri().toString()).openStream()) {
            Files.write(target.toPath(), in.readAllBytes());
        }
        // The status is set before the broadcast so the app's receiver sees a finished download.
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        chat.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        Intent player = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        Uri uri = player.getParcelableExtra("uri");
        // The player must get a uri naming the downloaded file.
        assertEquals(target.getPath(), uri.getPath());
        assertTrue(target.getName(), target.getName().equals("goal.mp4"));
        // Building the player checks that it starts with that intent.
        Robolectric.buildActivity(VideoPlayer.class, player).setup();
    }
}
