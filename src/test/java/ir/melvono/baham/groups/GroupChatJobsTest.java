/*
 * Robolectric tests that drive the group chat screen end to end against the test backend. Each
 * test makes fresh accounts and a group through GroupApi's web calls, logs in through the screens,
 * and opens the chat from the Groups tab. It then acts on views and checks two things: the
 * GroupMSG rows in the app's content provider, and the reply another member gets when it syncs.
 * Uploads, syncs and pushes finish asynchronously, so most checks poll with until. The static
 * MultiSelect and Selected_MessagesID of Group_MSG_Activity are read after actions as shared
 * state.
 */
package ir.melvono.baham.groups;

import static ir.melvono.baham.Screens.parceled;
import static ir.melvono.baham.Screens.field;
import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.type;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.groups.GroupApi.call;
import static ir.melvono.baham.groups.GroupApi.group;
import static ir.melvono.baham.groups.GroupApi.id;
import static ir.melvono.baham.groups.GroupApi.json;
import static ir.melvono.baham.groups.GroupApi.logIn;
import static ir.melvono.baham.groups.GroupApi.user;
import static ir.melvono.baham.groups.GroupTabTest.groupsTab;
import static ir.melvono.baham.groups.GroupTabTest.laidOut;
import static ir.melvono.baham.groups.GroupTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ir.melvono.baham.GcmMessageHandler;
import ir.melvono.baham.MainActivity;
import ir.melvono.baham.MediaSelectorActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.chat.PrivateChatPushes;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;

/** The group chat's sends and its message list, from my groups in the main screen's Groups tab. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobsTest {

    /** Logs me in and opens the group chat from my groups (the only group I am in). */
    static Group_MSG_Activity openChat(String me) throws Exception {
        // The login goes through the launcher's guest prompt with the shared test password.
        MainActivity main = logIn(me);
        RecyclerView list = groupsTab(main).getView().findViewById(R.id.pager).findViewById(R.id.my_recycler_view);
        // A freshly made user belongs only to the group its test created, so a count of exactly
        // one means that group has arrived.
        until("my group", () -> laidOut(list).getAdapter().getItemCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // next gives the activity the click started, here the group chat.
        return next(main);
    }

    /** A column of my newest message in the group (by its order), or null. */
    static String newest(Activity a, String gid, String column) {
        // Only the asked column is read, for this group only, sorted by GmOrder descending so the
        // first row is the newest; try-with-resources skips closing when the query returns null.
        try (Cursor c = a.getContentResolver().query(BahamContentProvider.CONTENT_URI_GroupMSG, new String[]{column},
                "GroupID=?", new String[]{gid}, "GmOrder DESC")) {
            // Null covers both a missing cursor and a group with no rows yet; values come back as
            // text, e.g. isDelivered as "1".
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** What another member's app syncs from the group. */
    static String othersSync(String other, String gid) throws Exception {
        // The raw reply body is returned, and callers search it with contains for JSON fragments.
        return call(other, "Get_Groups_MSG", "gids", gid, "last_mid", "0", "background", "0");
    }

    /** A sticker from the panel, a picture through the picker and the media selector, and a recorded voice note reach the other member. */
    @Test
    public void stickerPictureAndVoiceNote() throws Exception {
        String me = user("cMe"), other = user("cOther");
        String gid = group(other, "Painters", false, id(me));
        Group_MSG_Activity chat = openChat(me);

        GridView grid = chat.findViewById(R.id.grid_sticker);
        // The view built for position 2 is clicked with position 2 and id 2, sending the third
        // sticker in the panel.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        // Delivery sets isDelivered to "1" on the stored row once the send has gone through.
        until("the sticker delivered", () -> "1".equals(newest(chat, gid, "isDelivered")));
        String sticker = newest(chat, gid, "GSticker");
        // The other member's sync must carry the same sticker value that this phone stored.
        assertTrue(othersSync(other, gid).contains("\"sticker\":\"" + sticker + "\""));

        // The gallery item of the attach menu opens the picker; the picked picture is previewed, then uploaded.
        chat.findViewById(R.id.imgImage).performClick();
        chat.findViewById(R.id.Attach_Gallery).performClick();
        // The picker is not really started; the shadow records its intent so a result can be
        // handed back.
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        File picture = new File(chat.getCacheDir(), "canvas.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40×30 JPEG at quality 90 is written so the app has a decodable picture to
            // preview and upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picker answers with a file Uri to that picture, as a gallery would.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The app next asks the media selector for a preview, and the test checks that screen is
        // the one started.
        ShadowActivity.IntentForResult selector = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaSelectorActivity.class.getName(), selector.intent.getComponent().getClassName());
        // The preview screen is built from that intent, and its Submit press sets a result code
        // and intent.
        MediaSelectorActivity preview = Robolectric.buildActivity(MediaSelectorActivity.class, parceled(selector.intent)).setup().get();
        preview.findViewById(R.id.Submit).performClick();
        // The preview's result is handed back to the chat, which then uploads the picture.
        shadowOf(chat).receiveResult(selector.intent, shadowOf(preview).getResultCode(), parceled(shadowOf(preview).getResultIntent()));
        // Both checks are needed because the newest row may still be the already delivered
        // sticker; String.valueOf turns a null column into "null", so endsWith fails instead of
        // throwing.
        until("the picture delivered", () -> String.valueOf(newest(chat, gid, "MRealURl")).endsWith(".jpg")
                && "1".equals(newest(chat, gid, "isDelivered")));
        String url = newest(chat, gid, "MRealURl");
        // The stored real URL must point under the upload base address.
        assertTrue(url, url.startsWith(Public_Data.UploadBaseURL));
        assertTrue(othersSync(other, gid).contains("\"MPic\":\"" + url + "\""));

        // A voice note: hold the microphone, speak, let go.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        android.view.View mic = chat.findViewById(R.id.RecordView);
        // Pressing the record view (ACTION_DOWN at 5,5) starts recording into a file the app
        // picks.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The framework's recorder under Robolectric writes nothing: the test writes what the
        // microphone would have given into the file the app chose.
        File voice = (File) field(field(chat, "audioRecorder"), "file");
        // The file is read reflectively from the recorder field, and 2048 bytes are written so the
        // upload has content.
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[2048]);
        }
        // Main looper time advances two seconds, so the hold lasts that long before the release.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // The .m4a ending tells the voice row apart from the picture row that was newest before.
        until("the voice note delivered", () -> String.valueOf(newest(chat, gid, "MRealURl")).endsWith(".m4a")
                && "1".equals(newest(chat, gid, "isDelivered")));
        String note = newest(chat, gid, "MRealURl");
        // Exceptions from the sync call count as not yet, so a failed request is simply retried on
        // the next poll.
        until("the voice note in the other's sync", () -> {
            try {
                String sync = othersSync(other, gid);
                return sync.contains(note) && sync.contains("RecordedAudio");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The list position of the row with this text in the chat. */
    static int row(Group_MSG_Activity chat, String text) {
        // Positions found here are cursor positions of the adapter, which match the list's adapter
        // positions.
        RecyclerView lv = chat.findViewById(R.id.lv);
        Cursor c = ((ir.melvono.baham.adapters.Group_MessagesAdapter) lv.getAdapter()).getCursor();
        // A null cursor or no matching Text gives -1; the paging test uses that to prove a message
        // is absent.
        for (int i = 0; c != null && i < c.getCount(); i++)
            if (c.moveToPosition(i) && text.equals(c.getString(c.getColumnIndex("Text")))) return i;
        return -1;
    }

    /**
     * The text must be in the list: -1 finds no view holder, and itemView then throws.
     */
    static android.view.View rowView(Group_MSG_Activity chat, String text) {
        // The list is laid out first so view holders exist for its rows.
        RecyclerView lv = laidOut(chat.findViewById(R.id.lv));
        return lv.findViewHolderForAdapterPosition(row(chat, text)).itemView;
    }

    /** A reply quotes the tapped message; a long press starts multi-select, whose copy joins the texts and whose delete removes them here only. */
    @Test
    public void replyAndMultiSelect() throws Exception {
        String me = user("rMe"), other = user("rOther");
        String gid = group(other, "Choir", false, id(me));
        call(other, "SendGroupMSG", "text", "Practice at five", "gid", gid, "local_id", "1", "sticker", "", "extra_data", "");
        call(other, "SendGroupMSG", "text", "Bring the notes", "gid", gid, "local_id", "2", "sticker", "", "extra_data", "");
        Group_MSG_Activity chat = openChat(me);
        RecyclerView lv = chat.findViewById(R.id.lv);
        // Opening the chat syncs both messages into the list.
        until("the messages", () -> laidOut(lv).getAdapter().getItemCount() == 2);
        // The quoted message's local _id is what the reply's extra_data must name as
        // reply_messageID.
        String quoted = localId(chat, gid, "Practice at five");

        // A tap opens a dialog, and picking its item at index 1 starts the reply.
        rowView(chat, "Practice at five").performClick();
        GroupAdminTest.choose(dialogAfter(null), 1);
        type(chat, R.id.emojicon_edit_text, "I will be there");
        chat.findViewById(R.id.submit_btn).performClick();
        // The wait is on the reply's own row, found by its text.
        until("the reply delivered", () -> "1".equals(text("m", "isDelivered", "Text=?", "I will be there", chat)));
        com.google.gson.JsonObject reply = null;
        // The reply is found in the other member's sync by its MText; if it is missing, reply
        // stays null and the next check throws.
        for (com.google.gson.JsonElement m : json(other, "Get_Groups_MSG", "gids", gid, "last_mid", "0", "background", "0").getAsJsonArray())
            if ("I will be there".equals(m.getAsJsonObject().get("MText").getAsString())) reply = m.getAsJsonObject();
        // extra_data is itself a JSON string, so it is parsed again to read reply_messageID.
        assertEquals(quoted, com.google.gson.JsonParser.parseString(reply.get("extra_data").getAsString())
                .getAsJsonObject().get("reply_messageID").getAsString());

        // Multi-select: a long press picks one, a tap adds another; copy puts both texts in list order.
        until("three rows", () -> laidOut(lv).getAdapter().getItemCount() == 3);
        // A long press starts multi-select with this row, and the following tap adds the second
        // row.
        rowView(chat, "Bring the notes").performLongClick();
        rowView(chat, "Practice at five").performClick();
        // The action mode is read from the activity field to reach its menu.
        android.support.v7.view.ActionMode mode = (android.support.v7.view.ActionMode) field(chat, "actionMode");
        assertTrue(Group_MSG_Activity.MultiSelect);
        // Reply is hidden while two messages are selected.
        assertTrue(!mode.getMenu().findItem(R.id.action_Replay).isVisible());
        mode.getMenu().performIdentifierAction(R.id.action_Copy, 0);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // List order is taken from cursor positions, because the test does not fix which message
        // sorts first.
        String first = row(chat, "Practice at five") < row(chat, "Bring the notes") ? "Practice at five" : "Bring the notes";
        String second = first.equals("Practice at five") ? "Bring the notes" : "Practice at five";
        // Copy joins the selected texts with newlines, in list order.
        assertEquals(first + "\n" + second, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying ends multi-select.
        assertTrue(!Group_MSG_Activity.MultiSelect);

        // Delete the two from this phone only.
        rowView(chat, "Bring the notes").performLongClick();
        // The same two rows are selected again for the delete action.
        rowView(chat, "Practice at five").performClick();
        ((android.support.v7.view.ActionMode) field(chat, "actionMode")).getMenu().performIdentifierAction(R.id.action_delete, 0);
        // The delete asks for confirmation, and the positive button goes ahead.
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        until("one row left", () -> laidOut(lv).getAdapter().getItemCount() == 1);
        assertEquals("I will be there", text("m", "Text", "GroupID=?", gid, chat));
        assertTrue(!Group_MSG_Activity.MultiSelect && Group_MSG_Activity.Selected_MessagesID.isEmpty());
        // My own sync still has the message, so the delete touched only this phone's store.
        assertTrue(call(me, "Get_Groups_MSG", "gids", gid, "last_mid", "0", "background", "0").contains("Bring the notes"));
    }

    static String localId(Activity a, String gid, String text) {
        // Reads the local _id column of the row with this text.
        return GroupTabTest.text("m", "_id", "Text=?", text, a);
    }

    /** Lays the list out on a phone-sized screen, where a page of messages does not fit. */
    static RecyclerView small(RecyclerView list) {
        // The list is measured at exactly 1000×600, small enough that a page of messages cannot
        // all show, so the top is off screen.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 600);
        return list;
    }

    /** The chat opens on the newest 25 stored messages; scrolling to the top pages in the older ones. */
    @Test
    public void olderMessagesPageInAtTheTop() throws Exception {
        String me = user("oMe"), other = user("oOther");
        String gid = group(other, "Historians", false, id(me));
        // Five older messages, local ids 1 to 5, are sent before the first open.
        for (int i = 1; i <= 5; i++)
            call(other, "SendGroupMSG", "text", "Old " + i, "gid", gid, "local_id", String.valueOf(i), "sticker", "", "extra_data", "");
        MainActivity main = logIn(me);
        RecyclerView groups = groupsTab(main).getView().findViewById(R.id.pager).findViewById(R.id.my_recycler_view);
        until("my group", () -> laidOut(groups).getAdapter().getItemCount() == 1);
        Group_MSG_Activity first = open(main, groups);
        // The first open syncs the five into the local store.
        until("the old messages", () -> small(first.findViewById(R.id.lv)).getAdapter().getItemCount() == 5);
        // Leaving the chat lets the next open load afresh from the store.
        first.onBackPressed();
        // Rows are ordered by the time they are stored here; the new ones come a moment later.
        Thread.sleep(20);
        // Twenty-five newer messages use local ids 101 to 125, apart from the old ones.
        for (int i = 1; i <= 25; i++)
            call(other, "SendGroupMSG", "text", "New " + i, "gid", gid, "local_id", String.valueOf(100 + i), "sticker", "", "extra_data", "");
        Group_MSG_Activity second = open(main, groups);
        // The second open stores them, for thirty rows in all.
        until("all the messages", () -> small(second.findViewById(R.id.lv)).getAdapter().getItemCount() == 30);
        second.onBackPressed();

        Group_MSG_Activity chat = open(main, groups);
        RecyclerView lv = chat.findViewById(R.id.lv);
        // The third open shows only the newest 25 stored rows, so Old 1 is not among them.
        until("the newest page", () -> small(lv).getAdapter().getItemCount() == 25);
        assertEquals(-1, row(chat, "Old 1"));
        // Each poll scrolls to the top and lays the list out again, until the older page is added
        // and the count reaches 30.
        until("the older messages", () -> {
            lv.scrollToPosition(0);
            small(lv);
            return lv.getAdapter().getItemCount() == 30;
        });
        assertTrue(row(chat, "Old 1") >= 0);
    }

    /**
     * Opens the only group in my groups list and returns the chat the click started.
     */
    static Group_MSG_Activity open(MainActivity main, RecyclerView groups) throws Exception {
        laidOut(groups).findViewHolderForAdapterPosition(0).itemView.performClick();
        return next(main);
    }

    /** Another member's message comes as a push; it is stored and notified, and my groups show it unread until the chat is opened. */
    @Test
    public void aPushedMessageIsBadgedUntilRead() throws Exception {
        String me = user("uMe"), other = user("uOther");
        String gid = group(other, "Sailors", false, id(me));
        MainActivity main = logIn(me);
        // The push token of this device is read so pushes sent to it can be collected.
        String token = PrivateChatPushes.deviceToken(main);
        RecyclerView groups = groupsTab(main).getView().findViewById(R.id.pager).findViewById(R.id.my_recycler_view);
        until("my group", () -> laidOut(groups).getAdapter().getItemCount() == 1);
        // The pushed message goes through the app's push service, as a real one would.
        pushed(other, gid, "Wind is up", token);
        until("stored", () -> "Wind is up".equals(text("m", "Text", "GroupID=?", gid, main)));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        until("notified", () -> shadowOf(nm).getAllNotifications().size() > 0);
        // The badge shows the unread count in Persian digits, so "1" is converted before
        // comparing.
        until("the badge", () -> badge(groups).getVisibility() == View.VISIBLE
                && Public_Function.convertEngNumToFa("1").equals(badge(groups).getText().toString()));

        Group_MSG_Activity chat = open(main, groups);
        until("the message shown", () -> row(chat, "Wind is up") >= 0);
        // Opening the chat marks the message read, and the badge hides.
        until("read", () -> badge(groups).getVisibility() != View.VISIBLE);
    }

    static TextView badge(RecyclerView groups) {
        // The unread badge of the first row in my groups list.
        return laidOut(groups).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtNewMSGCount);
    }

    /** From the chat's profile, the owner's edit screen opens the managers; a friend is invited as a manager, then removed. */
    @Test
    public void ownerInvitesAndRemovesAManager() throws Exception {
        String me = user("kOwner"), friend = user("kFriend");
        // Add requests in both directions make the two users friends, so the friend can be picked
        // in the invite screen.
        call(me, "Add_Request", "user_id", id(friend));
        call(friend, "Add_Request", "user_id", id(me));
        String gid = group(me, "Beekeepers", false, id(friend));
        Group_MSG_Activity chat = openChat(me);
        chat.findViewById(R.id.img_Profile).performClick();
        Activity profile = next(chat);
        RecyclerView members = profile.findViewById(R.id.my_recycler_view);
        // The owner and the friend make two members, and that count shows the group's info has
        // loaded.
        until("the group's info", () -> laidOut(members).getAdapter() != null && members.getAdapter().getItemCount() == 2);
        // Edit Group is visible to the owner only.
        assertTrue(GroupAdminTest.menuItem(profile, R.id.menu_EditGroup).isVisible());
        shadowOf(profile).clickMenuItem(R.id.menu_EditGroup);
        Activity edit = next(profile);
        edit.findViewById(R.id.GManagerList).performClick();
        Activity managers = next(edit);
        assertTrue(managers instanceof GroupManagersList);
        ListView list = managers.findViewById(R.id.lstManagers);
        // The empty-text view shows while the group has no managers.
        until("no managers yet", () -> managers.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE);

        managers.findViewById(R.id.btnInviteManager).performClick();
        Activity invite = next(managers);
        assertTrue(invite instanceof InviteManagersToGroupActivity);
        RecyclerView friends = invite.findViewById(R.id.my_recycler_view);
        // The friend is the only candidate in the invite list.
        until("my friend", () -> friends.getAdapter() != null && laidOut(friends).getAdapter().getItemCount() == 1);
        friends.findViewHolderForAdapterPosition(0).itemView.performClick();
        invite.findViewById(R.id.img_done).performClick();
        // The invite asks for confirmation, and after it the invite screen finishes.
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        assertTrue(invite.isFinishing());
        // The server lists the friend as a manager, matched here by name in the reply.
        assertTrue(call(me, "GetGroupManagers", "gid", gid).contains(friend));
        // The invite screen's result is handed to the managers screen by hand, which then reloads
        // its list.
        shadowOf(managers).receiveResult(invite.getIntent(), shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        until("the manager listed", () -> list.getAdapter().getCount() == 1);

        // The remove icon is on a row view built from the adapter at position 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgRemove).performClick();
        android.app.Dialog confirm = dialogAfter(null);
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // Confirming the removal opens a second dialog, which is also confirmed.
        press(dialogAfter(confirm), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        // The server no longer lists the friend as a manager.
        assertTrue(!call(me, "GetGroupManagers", "gid", gid).contains(friend));
    }

    /** Picks a notification mode in the profile's spinner (0 sound, 1 no sound, 2 silent). */
    static void mode(Activity profile, int position) {
        android.widget.Spinner spinner = profile.findViewById(R.id.spinner);
        // The spinner reports a selection only after layout and a main looper pass, so it is
        // measured, laid out and idled after setSelection.
        spinner.setSelection(position);
        spinner.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        spinner.layout(0, 0, 500, 100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another member's message, pushed to this device and handled by the app's push service. */
    static void pushed(String other, String gid, String text, String token) throws Exception {
        // The device token is one per process here, so pushes of other tests' accounts are dropped first.
        PrivateChatPushes.pushes(token);
        // nanoTime modulo one million gives a changing local id per push, e.g. 1234567890123 gives
        // 890123.
        call(other, "SendGroupMSG", "text", text, "gid", gid, "local_id", String.valueOf(System.nanoTime() % 1000000), "sticker", "", "extra_data", "");
        // Drained right after the earlier drain, the list holds only this message's push.
        List<Map<String, String>> sent = PrivateChatPushes.pushes(token);
        assertEquals(1, sent.size());
        // The push's "cloud" value is delivered to the handler in a MESSAGING_EVENT intent,
        // started with flags 0 and start id 1.
        GcmMessageHandler service = Robolectric.buildService(GcmMessageHandler.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("cloud", sent.get(0).get("cloud"))).create().startCommand(0, 1).get();
        // The service stops itself once it has handled the push.
        until("the push handled", () -> shadowOf(service).isStoppedBySelf());
    }

    /** A member's profile menu; the notification mode: silent shows no notification for the group; "no sound" shows it quietly. */
    @Test
    public void notificationModeFromTheProfile() throws Exception {
        String me = user("nMe"), other = user("nOther");
        String gid = group(other, "Night owls", false, id(me));
        Group_MSG_Activity chat = openChat(me);
        // The token is read before the pushes, so each push can be drained and collected.
        String token = PrivateChatPushes.deviceToken(chat);
        chat.findViewById(R.id.img_Profile).performClick();
        Activity profile = next(chat);
        // A plain member's menu has none of the owner's or the supervisors' items.
        for (int item : new int[]{R.id.menu_AddToTop, R.id.menu_EditGroup, R.id.menu_WarnToManager, R.id.menu_DeleteGroup})
            assertFalse(GroupAdminTest.menuItem(profile, item).isVisible());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.spinner).getVisibility());
        NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);

        // Position 2 is silent mode.
        mode(profile, 2);
        pushed(other, gid, "Moon is full", token);
        until("stored", () -> localId(chat, gid, "Moon is full") != null);
        // The message is stored but raises no notification.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        mode(profile, 1);
        pushed(other, gid, "Stars are out", token);
        // Exactly one notification appears, because the silent push added none.
        until("notified", () -> shadowOf(nm).getAllNotifications().size() == 1);
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Android 8 and later take the sound from the notification's channel.
        assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel(n.getChannelId()).getImportance());

        // Position 0 brings back sound.
        mode(profile, 0);
        pushed(other, gid, "Good night", token);
        // Any notification for this text on a channel with default importance passes, whatever the
        // earlier ones show.
        until("notified with sound", () -> shadowOf(nm).getAllNotifications().stream().anyMatch(x ->
                "Good night".contentEquals(shadowOf(x).getContentText())
                        && nm.getNotificationChannel(x.getChannelId()).getImportance() == NotificationManager.IMPORTANCE_DEFAULT));
    }

}
