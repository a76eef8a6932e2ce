/*
 * Robolectric tests of channel messages. They seed channels and posts straight through the web API
 * and open screens with helpers from ChannelTabJobsTest, waiting with until for the app's
 * background work. post sends one plain text post as the owner, and lay forces the message list
 * through a measure and layout pass so scroll positions take effect. pushed turns the server's
 * push into a run of GcmMessageHandler, and lastRow reads a channel's newest local row. Results
 * are checked in the content provider's message table and by reading the channel back from the
 * server.
 */
package ir.melvono.baham.channels;

import static ir.melvono.baham.Screens.started;
import static ir.melvono.baham.Screens.parceled;
import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.channels.ChannelTabJobsTest.list;
import static ir.melvono.baham.channels.ChannelTabJobsTest.openFirstOfMine;
import static ir.melvono.baham.channels.ChannelTabJobsTest.ownerWithChannel;
import static ir.melvono.baham.channels.ChannelTabJobsTest.page;
import static ir.melvono.baham.channels.ChannelTabJobsTest.textOf;
import static ir.melvono.baham.chat.ChatScreens.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ir.melvono.baham.GcmMessageHandler;
import ir.melvono.baham.MainActivity;
import ir.melvono.baham.MediaSelectorActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.ShareReceiverActivity;
import ir.melvono.baham.channel.Channel_MSG_Activity;
import ir.melvono.baham.chat.PrivateChatPushes;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.share.Public_Data;

/**
 * Channel messages from the Channels tab: older pages when scrolled to the top, a message that
 * arrives by push, the owner posting a sticker and a picture, and text shared in from another app.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelMessageJobsTest {

    /**
     * ch is the pair from ownerWithChannel: index 0 is the owner id, index 1 the channel id. Empty
     * sticker and extra_data make this a plain text post, and every call in these tests passes its
     * own localId.
     */
    static void post(String[] ch, String text, long localId) throws Exception {
        api(ch[0], "secret12", "SendChanelMSG", "text", text, "cid", ch[1], "local_id", String.valueOf(localId), "sticker", "", "extra_data", "");
    }

    /** Lays the list out at a phone's size, as a frame of the running app would. */
    static void lay(RecyclerView rows) {
        // scrollToPosition only takes effect on the next layout, and nothing lays the list out
        // under the test runner unless it is done by hand. Idling the main looper afterwards runs
        // any work the layout posted, such as a load triggered by the new scroll position.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void olderMessagesComeWhenScrolledToTheTop() throws Exception {
        String[] ch = ownerWithChannel("Ch_owner21", "09121240001", "Long history");
        // Ten older posts go up first; then, after the clock has passed into a new second, fifty
        // newer ones go up, sixty in all.
        for (int i = 1; i <= 10; i++) post(ch, "old " + i, 21000 + i);
        // The server keeps seconds; the newer messages come in a later second than the older ones.
        long second = System.currentTimeMillis() / 1000;
        // until polls the clock instead of sleeping for a fixed time, so the wait ends as soon as
        // the second changes.
        until("the next second", () -> System.currentTimeMillis() / 1000 > second);
        for (int i = 1; i <= 50; i++) post(ch, "new " + i, 22000 + i);
        String me = ChannelJobsTest.logIn("Ch_reader21", "09121240002");
        api(me, "secret12", "JoinTo_Channel", "cid", ch[1]);

        Channel_MSG_Activity chat = openFirstOfMine();
        RecyclerView rows = chat.findViewById(R.id.lv);
        // The first page holds exactly the fifty newest posts, so the ten older ones exist only on
        // the server at this point.
        until("the newest page", () -> rows.getAdapter().getItemCount() == 50);
        lay(rows);
        // Moving to the last row and then back to row 0, each followed by a layout, brings the
        // list to its top. The screen answers that by fetching the older page, and 50 plus 10
        // gives the 60 items waited for.
        rows.scrollToPosition(49);
        lay(rows);
        rows.scrollToPosition(0);
        lay(rows);
        until("the older page", () -> rows.getAdapter().getItemCount() == 60);
        // Sorted by Time, then _id, the first local row is the oldest post, which only the older
        // page could have brought.
        try (Cursor c = chat.getContentResolver().query(BahamContentProvider.CONTENT_URI_ChanelMessage, new String[]{"Text"},
                "ChanelID=?", new String[]{ch[1]}, "Time, _id")) {
            c.moveToFirst();
            assertEquals("old 1", c.getString(0));
        }
    }

    @Test
    public void aPushedMessageIsStoredListedAndNotified() throws Exception {
        String[] ch = ownerWithChannel("Ch_owner22", "09121240003", "Breaking news");
        String me = ChannelJobsTest.logIn("Ch_reader22", "09121240004");
        api(me, "secret12", "JoinTo_Channel", "cid", ch[1]);
        // The reader has already joined, so the channel is the only entry on my channels page
        // before any push arrives.
        MainActivity main = ChannelTabJobsTest.channelsTab();
        Fragment mine = page(main, 0);
        until("my channel listed", () -> list(mine).getAdapter().getItemCount() == 1);
        // The token the app registered with the server is what PrivateChatPushes uses to find the
        // pushes addressed to this device.
        String token = PrivateChatPushes.deviceToken(main);

        pushed(ch, "Storm tonight", 23001, token);
        // Calling onResume by hand on each poll makes the fragment reload its rows, and idling
        // runs that reload before the last-message text is read.
        until("listed with the new message", () -> {
            mine.onResume();
            shadowOf(Looper.getMainLooper()).idle();
            return list(mine).getChildCount() > 0 && textOf(list(mine), 0, R.id.txtLastMessage).equals("Storm tonight");
        });
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        until("notified", () -> shadowOf(nm).getAllNotifications().size() > 0);
        // The notification's PendingIntent is unwrapped to the Intent it would start; its ID extra
        // must be the channel id, parsed from the string that the API returned.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Integer.parseInt(ch[1]), tap.getIntExtra("ID", 0));

        // While the channel is open (the top activity), its posts are not notified.
        list(mine).getChildAt(0).performClick();
        Channel_MSG_Activity chat = next(main);
        // The app sees whatever tasks are set on the shadow ActivityManager, so listing the chat's
        // component as the top activity stands in for the channel being on screen.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = chat.getComponentName();
        ActivityManager am = (ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(top));
        pushed(ch, "Calm again", 23002, token);
        // The count is zero rather than one, so the earlier notification is gone too by the time
        // the channel is open.
        assertEquals(0, shadowOf(nm).size());

        // Silent mode (the chat's bottom button), then the chat is left: posts are stored, not notified.
        until("the mode button", () -> chat.findViewById(R.id.txtBottom).getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.txtBottom).performClick();
        chat.onBackPressed();
        // An empty task list means no activity of the app is on top, so only silent mode can keep
        // the next post from being notified.
        shadowOf(am).setTasks(Collections.emptyList());
        pushed(ch, "Quiet night", 23003, token);
        // The post is still stored, as the newest local row of the channel shows.
        assertEquals("Quiet night", lastRow(main, ch[1], "Text"));
        assertEquals(0, shadowOf(nm).size());
    }

    /** The owner's post, pushed to this device and handled by the app's push service. */
    static void pushed(String[] ch, String text, long localId, String token) throws Exception {
        // The assertion expects a single push per call to this helper, so each post must reach
        // this device exactly once.
        post(ch, text, localId);
        List<Map<String, String>> sent = PrivateChatPushes.pushes(token);
        assertEquals(1, sent.size());
        // The service is started with the cloud field of the push, the same action that delivers a
        // Firebase message. Work is done only when the service stops itself, so the helper waits
        // for that.
        GcmMessageHandler service = Robolectric.buildService(GcmMessageHandler.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("cloud", sent.get(0).get("cloud"))).create().startCommand(0, 1).get();
        until("the push handled", () -> shadowOf(service).isStoppedBySelf());
    }

    /**
     * Newest first by Time, with _id breaking ties between rows stored in the same second. It
     * returns null when the cursor is null or empty; try-with-resources skips closing a null
     * cursor.
     */
    static String lastRow(Activity a, String cid, String column) {
        try (Cursor c = a.getContentResolver().query(BahamContentProvider.CONTENT_URI_ChanelMessage, new String[]{column},
                "ChanelID=?", new String[]{cid}, "Time DESC, _id DESC")) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void theOwnerPostsAStickerAndAPicture() throws Exception {
        String me = ChannelJobsTest.logIn("Ch_owner23", "09121240005");
        // The MID field of the create reply is the new channel's id; since this owner has only
        // that channel, openFirstOfMine opens it.
        String cid = JsonParser.parseString(api(me, "secret12", "Create_Chanel", "name", "Photo diary", "desc", ""))
                .getAsJsonObject().get("MID").getAsString();
        Channel_MSG_Activity chat = openFirstOfMine();

        GridView grid = chat.findViewById(R.id.grid_sticker);
        // Clicking the third sticker cell (position and id 2) sends that sticker. The wait is for
        // the local row to be marked delivered, and then the sticker code must match in the local
        // row and in the server's copy.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        until("the sticker delivered", () -> "1".equals(lastRow(chat, cid, "isDelivered")));
        assertEquals("1001002", lastRow(chat, cid, "GSticker"));
        String read = api(me, "secret12", "Get_LastChannels_MSG", "cid", cid);
        assertTrue(read, read.contains("\"sticker\":\"1001002\""));

        // A real 40 by 30 JPEG is written to the cache so the picture has bytes to upload.
        File picture = new File(chat.getCacheDir(), "sunset.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Picking from the gallery takes two hops: a GET_CONTENT picker whose result is the file's
        // Uri, then a MediaSelectorActivity preview. The preview is built from the intent the chat
        // started, and its result is fed back to the chat.
        chat.findViewById(R.id.Attach_Gallery).performClick();
        ShadowActivity.IntentForResult picker = started(chat);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult selector = started(chat);
        assertEquals(MediaSelectorActivity.class.getName(), selector.intent.getComponent().getClassName());
        MediaSelectorActivity preview = Robolectric.buildActivity(MediaSelectorActivity.class, parceled(selector.intent)).setup().get();
        preview.findViewById(R.id.Submit).performClick();
        shadowOf(chat).receiveResult(selector.intent, shadowOf(preview).getResultCode(), parceled(shadowOf(preview).getResultIntent()));
        // The local URL only ends in .jpg once the upload is done, and it is checked together with
        // the delivered flag. The URL must then sit under the upload base and be the MPic that the
        // server returns.
        until("the picture delivered", () -> String.valueOf(lastRow(chat, cid, "MRealURl")).endsWith(".jpg")
                && "1".equals(lastRow(chat, cid, "isDelivered")));
        String url = lastRow(chat, cid, "MRealURl");
        assertTrue(url, url.startsWith(Public_Data.UploadBaseURL));
        read = api(me, "secret12", "Get_LastChannels_MSG", "cid", cid);
        assertTrue(read, read.contains("\"MPic\":\"" + url + "\""));
    }

    @Test
    public void theOwnerSharesTextFromAnotherAppIntoTheChannel() throws Exception {
        String me = ChannelJobsTest.logIn("Ch_owner24", "09121240006");
        String cid = JsonParser.parseString(api(me, "secret12", "Create_Chanel", "name", "Shared finds", "desc", ""))
                .getAsJsonObject().get("MID").getAsString();
        // What the system's share sheet hands the app when a post's text is shared to it.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "A post worth reading");
        ShareReceiverActivity share = Robolectric.buildActivity(ShareReceiverActivity.class, send).setup().get();
        // The share screen opens with a list dialog of targets; the row at index 1 leads to the
        // channel list, and choosing it finishes the share screen.
        android.support.v7.app.AlertDialog pick = (android.support.v7.app.AlertDialog) dialogAfter(null);
        android.widget.ListView targets = pick.getListView();
        targets.performItemClick(targets.getAdapter().getView(1, null, targets), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.isFinishing());

        Activity channels = next(share);
        RecyclerView mine = channels.findViewById(R.id.lv);
        until("my channel listed", () -> mine.getAdapter().getItemCount() == 1);
        // Called only for its layout side effect: without the measure and layout inside textOf,
        // getChildAt(0) would have no row to click.
        textOf(mine, 0, R.id.txtChanelName);
        mine.getChildAt(0).performClick();
        Channel_MSG_Activity chat = next(channels);
        TextView input = chat.findViewById(R.id.emojicon_edit_text);
        // The shared text arrives in the chat's input box, and the test only clicks send.
        until("the shared text in the input", () -> input.getText().toString().equals("A post worth reading"));
        chat.findViewById(R.id.submit_btn).performClick();
        until("delivered", () -> "1".equals(lastRow(chat, cid, "isDelivered")));
        String read = api(me, "secret12", "Get_LastChannels_MSG", "cid", cid);
        assertTrue(read, read.contains("\"MText\":\"A post worth reading\""));
    }
}
