/*
 * Robolectric tests that drive ali's chat screens against the test backend, with bob played
 * through the web API. twoUsers(n) creates both accounts, has each send the other an Add_Request
 * and has bob send "Hi". chats(n) then logs in as ali and waits until that one conversation has
 * synced into the chat list. Each test acts on one screen and checks the outcome twice: in the
 * local content provider through lastRow or count, and in bob's inbox as the server returns it.
 * The suffix n keeps names and phone numbers apart per test, so chats(n) needs twoUsers with the
 * same n first.
 */
package ir.melvono.baham.chat;

import static ir.melvono.baham.Screens.started;
import static ir.melvono.baham.Screens.parceled;
import static ir.melvono.baham.Screens.field;
import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.newAccount;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.chat.ChatScreens.api;
import static ir.melvono.baham.chat.ChatScreens.lastRow;
import static ir.melvono.baham.Screens.logIn;
import static ir.melvono.baham.chat.ChatScreens.open;
import static ir.melvono.baham.chat.ChatScreens.openChats;
import static ir.melvono.baham.chat.PrivateChatJobsTest.chatList;
import static ir.melvono.baham.chat.PrivateChatJobsTest.openFirstChat;
import static ir.melvono.baham.chat.PrivateChatJobsTest.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import ir.melvono.baham.BlockUsersActivity;
import ir.melvono.baham.GcmMessageHandler;
import ir.melvono.baham.MSG_Activity;
import ir.melvono.baham.MainActivity;
import ir.melvono.baham.MediaSelectorActivity;
import ir.melvono.baham.PVSearchActivity;
import ir.melvono.baham.PrivateMessage_Activity;
import ir.melvono.baham.R;
import ir.melvono.baham.share.Public_Data;

/** Stickers, media and voice in a conversation; search, block list, the MSG push and chat from a profile. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaJobsTest {

    /** Logs in as ali, with bob's first message in the chat list; bob's id. */
    static String[] twoUsers(String n) throws Exception {
        // The suffix is spliced into the phone number: n = "11" gives "09352221101" for bob and
        // "09352221102" for ali.
        String bob = newAccount("cm_bob" + n, "secret12", "0935222" + n + "01");
        String ali = newAccount("cm_ali" + n, "secret12", "0935222" + n + "02");
        api(ali, "secret12", "Add_Request", "user_id", bob);
        api(bob, "secret12", "Add_Request", "user_id", ali);
        api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "Hi", "local_id", "1");
        // Bob is at index 0 and ali at index 1; callers that need only bob take [0].
        return new String[]{bob, ali};
    }

    /**
     * Logs in as ali of the same suffix, so twoUsers(n) must already have created that account and
     * bob's message.
     */
    static MainActivity chats(String n) throws Exception {
        MainActivity main = logIn("cm_ali" + n, "secret12");
        openChats(main);
        sync(main);
        // Exactly one row is required, bob's conversation, so that openFirstChat opens it; any
        // other count keeps the wait going.
        until("the conversation", () -> chatList(main).getAdapter().getItemCount() == 1);
        return main;
    }

    /**
     * The raw reply body with bg set to "0"; tests search it for JSON fragments instead of parsing
     * it.
     */
    static String bobsInbox(String bob) throws Exception {
        return api(bob, "secret12", "GetPrivateMessage", "bg", "0");
    }

    @Test
    public void sendAStickerFromThePanel() throws Exception {
        String bob = twoUsers("11")[0];
        PrivateMessage_Activity chat = openFirstChat(chats("11"));
        GridView grid = chat.findViewById(R.id.grid_sticker);
        // Clicks the grid cell at position 2; the test expects that cell to send sticker 1001002,
        // checked both locally and in bob's inbox.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        // The delivery flag is awaited first, so the sticker column is read from the row in its
        // final state.
        until("delivered", () -> "1".equals(lastRow(chat, bob, "MessageDeliver")));
        assertEquals("1001002", lastRow(chat, bob, "JokeSticker"));
        assertTrue(bobsInbox(bob).contains("\"sticker\":\"1001002\""));
    }

    /** Picks the file with an attach button, submits it in MediaSelectorActivity; the uploaded URL. */
    static String attach(PrivateMessage_Activity chat, String bob, int button, File file) throws Exception {
        chat.findViewById(button).performClick();
        // The first activity started for a result is the content picker; answering it RESULT_OK
        // with the file's URI makes the chat open MediaSelectorActivity next.
        ShadowActivity.IntentForResult picker = started(chat);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        ShadowActivity.IntentForResult selector = started(chat);
        assertEquals(MediaSelectorActivity.class.getName(), selector.intent.getComponent().getClassName());
        // Builds the preview from the intent the chat started, so it shows the picked file; Submit
        // sets the result that is handed back below.
        MediaSelectorActivity preview = Robolectric.buildActivity(MediaSelectorActivity.class, parceled(selector.intent)).setup().get();
        preview.findViewById(R.id.Submit).performClick();
        // The preview's own result code and intent go back to the chat, just as the framework
        // would deliver them to onActivityResult.
        shadowOf(chat).receiveResult(selector.intent, shadowOf(preview).getResultCode(), parceled(shadowOf(preview).getResultIntent()));
        // The extension includes the dot, e.g. "beach.jpg" gives ".jpg"; a name without a dot
        // makes lastIndexOf return -1 and substring throw.
        String ext = file.getName().substring(file.getName().lastIndexOf('.'));
        // The row comes from a worker thread: its uploaded URL first, so that the delivery read
        // next is this row's and not the last file's.
        until("uploaded and delivered", () -> String.valueOf(lastRow(chat, bob, "MRealURl")).endsWith(ext)
                && "1".equals(lastRow(chat, bob, "MessageDeliver")));
        // Read again after the wait, because the lambda's value cannot be returned out of until.
        return lastRow(chat, bob, "MRealURl");
    }

    @Test
    public void sendAPictureAndAnAudioFileThroughTheMediaSelector() throws Exception {
        String bob = twoUsers("12")[0];
        PrivateMessage_Activity chat = openFirstChat(chats("12"));
        File picture = new File(chat.getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40 by 30 JPEG at quality 90, so the picked file is an image that can be
            // decoded rather than arbitrary bytes.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String url = attach(chat, bob, R.id.Attach_Gallery, picture);
        assertTrue(url, url.startsWith(Public_Data.UploadBaseURL) && url.endsWith(".jpg"));
        // The server stores the uploaded URL in the MPic field, for pictures as well as audio.
        assertTrue(bobsInbox(bob).contains("\"MPic\":\"" + url + "\""));

        File song = new File(chat.getCacheDir(), "song.mp3");
        // The content is 4096 zero bytes; only the name matters, giving the ".mp3" extension and
        // the title "song" without its extension.
        java.nio.file.Files.write(song.toPath(), new byte[4096]);
        String audio = attach(chat, bob, R.id.Attach_Audio, song);
        assertTrue(audio, audio.startsWith(Public_Data.UploadBaseURL) && audio.endsWith(".mp3"));
        String inbox = bobsInbox(bob);
        assertTrue(inbox, inbox.contains("\"MPic\":\"" + audio + "\"") && inbox.contains("\"FTitle\":\"song\""));
    }

    @Test
    public void recordAndSendAVoiceMessage() throws Exception {
        String bob = twoUsers("13")[0];
        PrivateMessage_Activity chat = openFirstChat(chats("13"));
        // With RECORD_AUDIO granted, pressing the mic starts recording instead of asking for the
        // permission.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        android.view.View mic = chat.findViewById(R.id.RecordView);
        // ACTION_DOWN starts the recorder, which is when it picks the output file read just below.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The framework's recorder under Robolectric writes nothing: the test writes what the
        // microphone would have given into the file the app chose.
        File file = (File) field(field(chat, "audioRecorder"), "file");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        // Advances the main looper's clock by 2 seconds, so the recording spans that time before
        // the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // ACTION_UP stops the recording and sends it.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        until("delivered", () -> "1".equals(lastRow(chat, bob, "MessageDeliver")));
        String url = lastRow(chat, bob, "MRealURl");
        assertTrue(url, url.endsWith(".m4a"));
        String inbox = bobsInbox(bob);
        // The inbox must hold the uploaded URL and the RecordedAudio marker that sets a voice
        // message apart from an ordinary audio file.
        assertTrue(inbox, inbox.contains(url) && inbox.contains("RecordedAudio"));
    }

    /**
     * Waits for an adapter holding exactly n rows; the adapter may still be null while the screen
     * loads.
     */
    static RecyclerView rows(Activity a, int n) throws Exception {
        RecyclerView list = a.findViewById(R.id.my_recycler_view);
        until(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        return list;
    }

    static void search(Activity a, String query) {
        // The text field inside the floating search view; typing into it runs the filter, and
        // idling the looper lets posted work finish before callers assert.
        android.widget.EditText input = a.findViewById(R.id.floating_search_view).findViewById(com.arlib.floatingsearchview.R.id.search_bar_text);
        input.requestFocus();
        input.setText(query);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapRow(RecyclerView list, int position) {
        // Without a measure and layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void searchTheChatListAndOpenTheConversation() throws Exception {
        String bob = twoUsers("14")[0];
        MainActivity main = chats("14");
        shadowOf(main).clickMenuItem(R.id.action_Search);
        PVSearchActivity search = open(main);
        RecyclerView list = rows(search, 1);
        search(search, "nobody");
        // A query that matches no one empties the list rather than leaving the previous rows in
        // place.
        assertEquals(0, list.getAdapter().getItemCount());
        // Upper-case "CM_BOB" still finds cm_bob14, so the match ignores case.
        search(search, "CM_BOB");
        assertEquals(1, list.getAdapter().getItemCount());
        tapRow(list, 0);
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(bob, chat.getStringExtra("userid"));
        assertEquals("cm_bob14", chat.getStringExtra("User_Name"));
        // Opening a conversation from search also closes the search screen.
        assertTrue(search.isFinishing());
    }

    @Test
    public void unblockFromTheBlockList() throws Exception {
        String[] ids = twoUsers("15");
        String bob = ids[0], ali = ids[1];
        // Ali blocks bob through the API before logging in, so the block list loads with bob as
        // its one row.
        api(ali, "secret12", "Block_For_Chat", "user_id", bob);
        MainActivity main = chats("15");
        shadowOf(main).clickMenuItem(R.id.action_Block_list);
        BlockUsersActivity blocked = open(main);
        RecyclerView list = rows(blocked, 1);
        tapRow(list, 0);
        // Unblocking takes two confirmations in a row, and each is accepted with its positive
        // button.
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        until("removed", () -> list.getAdapter().getItemCount() == 0);
        // Once bob is unblocked, his message is accepted and the reply equals its local_id "5".
        assertEquals("5", api(bob, "secret12", "SendPrivateMessage", "to", ali, "text", "Back", "local_id", "5"));
    }

    @Test
    public void theMsgPushOpensTheConversation() throws Exception {
        String bob = twoUsers("16")[0];
        MainActivity main = logIn("cm_ali16", "secret12");
        // The push payload: function MSG, plus the sender's id and name that the notification
        // carries.
        String cloud = "{\"FN\":\"MSG\",\"UID\":\"" + bob + "\",\"UName\":\"cm_bob16\"}";
        // The service receives the payload through the "cloud" extra of a messaging event, then
        // handles one start command.
        Robolectric.buildService(GcmMessageHandler.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("cloud", cloud))
                .create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        until("notified", () -> shadowOf(nm).getAllNotifications().size() > 0);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's tap intent; starting MSG_Activity with it must forward to the
        // conversation with bob.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        MSG_Activity msg = Robolectric.buildActivity(MSG_Activity.class, tap).setup().get();
        Intent chat = shadowOf(msg).getNextStartedActivity();
        assertEquals(PrivateMessage_Activity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("userid"));
    }

    @Test
    public void chatFromAProfileSendsAChatRequest() throws Exception {
        // No Add_Request here, so the chat begins from bob's profile between users who are not yet
        // contacts.
        String bob = newAccount("cm_bob17", "secret12", "09352221701");
        newAccount("cm_ali17", "secret12", "09352221702");
        MainActivity main = logIn("cm_ali17", "secret12");
        ir.melvono.baham.ProfileActivity profile = Robolectric.buildActivity(ir.melvono.baham.ProfileActivity.class,
                new Intent().putExtra("userid", bob).putExtra("User_Name", "cm_bob17")).setup().get();
        // The username text fills in once the profile has loaded, and the menu item is used only
        // after that.
        until("the profile", () -> ((android.widget.TextView) profile.findViewById(R.id.txt_username)).getText().length() > 0);
        shadowOf(profile).clickMenuItem(R.id.action_private_message);
        PrivateMessage_Activity chat = open(profile);
        ((android.widget.TextView) chat.findViewById(R.id.emojicon_edit_text)).setText("Hello from your profile");
        chat.findViewById(R.id.submit_btn).performClick();
        until("delivered", () -> "1".equals(lastRow(chat, bob, "MessageDeliver")));
        String inbox = bobsInbox(bob);
        // Bob's inbox must contain the text with Type 1.
        assertTrue(inbox, inbox.contains("\"Content\":\"Hello from your profile\"") && inbox.contains("\"Type\":1"));
    }

    @Test
    public void backgroundSyncStoresAndNotifiesGroupMessages() throws Exception {
        String bob = newAccount("cm_bob18", "secret12", "09352221801");
        String ali = newAccount("cm_ali18", "secret12", "09352221802");
        // Bob creates a private group with ali as a member; the reply's MID field is the group id.
        String created = api(bob, "secret12", "Create_Group", "public", "0", "members", ali, "name", "Hikers", "logo", "");
        String gid = com.google.gson.JsonParser.parseString(created).getAsJsonObject().get("MID").getAsString();
        MainActivity main = logIn("cm_ali18", "secret12");
        // Opening the groups section makes the app fetch the group and store it under that id.
        main.findViewById(R.id.nav_groups).performClick();
        until("the group stored", () -> count(main, ir.melvono.baham.contentprovider.BahamContentProvider.CONTENT_URI_Group, "_id=?", gid) == 1);
        api(bob, "secret12", "SendGroupMSG", "gid", gid, "text", "Trail at six", "local_id", "1");
        // The sync must both store bob's group message and post a notification.
        sync(main);
        until("the message stored", () -> count(main, ir.melvono.baham.contentprovider.BahamContentProvider.CONTENT_URI_GroupMSG,
                "GroupID=? AND Text=?", gid, "Trail at six") == 1);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        until("notified", () -> shadowOf(nm).getAllNotifications().size() > 0);
    }

    /**
     * Counts rows matching the selection; a null cursor counts as 0, and try-with-resources closes
     * the cursor.
     */
    static int count(Activity a, Uri uri, String where, String... args) {
        try (android.database.Cursor c = a.getContentResolver().query(uri, null, where, args, null)) {
            return c == null ? 0 : c.getCount();
        }
    }
}
