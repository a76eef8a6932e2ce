/*
 * End-to-end Robolectric tests of the Channels tab and the screens reached from it: the channel
 * list, chat, profile, edit, invite, members and managers lists, search, supervisor actions and
 * paid support. Each test makes accounts and channels straight through the web API with
 * newAccount, api and ownerWithChannel, and signs the device in with ChannelJobsTest.logIn. It
 * then drives real activities, takes each started intent with next, and polls with until wherever
 * the app works in the background. Outcomes are checked both in the local content provider and by
 * asking the server. channelsTab, page, list, textOf and openFirstOfMine are also used by
 * ChannelMessageJobsTest.
 */
package ir.melvono.baham.channels;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.newAccount;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.type;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.chat.ChatScreens.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.channel.ChannelProfileActivity;
import ir.melvono.baham.channel.Channel_MSG_Activity;
import ir.melvono.baham.chat.PrivateChatPushes;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.enums.AreaType;
import ir.melvono.baham.fragments.ChannelsFragment;
import ir.melvono.baham.search.SearchActivity;
import ir.melvono.baham.share.ShareData;

/**
 * The channel jobs from the main screen's Channels tab: my channels with last message and unread
 * count, opening and posting, joining and the notification mode, searching channels.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTabJobsTest {

    /** Makes an account, a channel of it through the web API, and returns {owner id, channel id}. */
    static String[] ownerWithChannel(String owner, String phone, String name) throws Exception {
        // Only the server knows this account; the preferences on the device are untouched, so the
        // owner is never the user the screens show unless logIn is called for it.
        String id = newAccount(owner, "secret12", phone);
        String reply = api(id, "secret12", "Create_Chanel", "name", name, "desc", "About " + name);
        return new String[]{id, JsonParser.parseString(reply).getAsJsonObject().get("MID").getAsString()};
    }

    /**
     * The fragment swap after the nav click does not happen on the spot, so the container is
     * polled until it holds a ChannelsFragment.
     */
    static MainActivity channelsTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_channels).performClick();
        until("the channels tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof ChannelsFragment);
        return main;
    }

    static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.lv);
    }

    /**
     * The tab must already be in content_main, or the cast fails. In these tests position 0 is my
     * channels and position 1 the public lists.
     */
    static Fragment page(MainActivity main, int position) {
        ChannelsFragment tab = (ChannelsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_main);
        return ((ChannelsFragment.PagerAdapter) tab.viewPager.getAdapter()).getItem(position);
    }

    /**
     * measure(0, 0) measures unbounded (mode UNSPECIFIED), and the 2000 pixel tall layout makes
     * child views for as many rows as fit. position is therefore a child index, and a row beyond
     * that height has no child to read.
     */
    static String textOf(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void myChannelsShowLastMessageAndUnreadThenOpen() throws Exception {
        // The reader joins before the two posts, so both posts land in a channel it belongs to.
        String[] ch = ownerWithChannel("Ch_owner1", "09121230001", "Morning paper");
        String me = ChannelJobsTest.logIn("Ch_reader1", "09121230002");
        api(me, "secret12", "JoinTo_Channel", "cid", ch[1]);
        api(ch[0], "secret12", "SendChanelMSG", "text", "first story", "cid", ch[1], "local_id", "11", "sticker", "", "extra_data", "");
        api(ch[0], "secret12", "SendChanelMSG", "text", "second story", "cid", ch[1], "local_id", "12", "sticker", "", "extra_data", "");

        MainActivity main = channelsTab();
        Fragment mine = page(main, 0);
        until("my channel listed", () -> list(mine).getAdapter().getItemCount() == 1);
        assertEquals("Morning paper", textOf(list(mine), 0, R.id.txtChanelName));

        list(mine).getChildAt(0).performClick();
        // The chat is kept as an ActivityController so it can later be paused, stopped and
        // destroyed like a screen the user leaves.
        ActivityController<Channel_MSG_Activity> opened = Robolectric.buildActivity(Channel_MSG_Activity.class, shadowOf(main).getNextStartedActivity()).setup();
        Channel_MSG_Activity chat = opened.get();
        until("the messages", () -> ((RecyclerView) chat.findViewById(R.id.lv)).getAdapter().getItemCount() == 2);
        // A member who isn't a manager gets the notification button, not the writing panel.
        assertEquals(View.GONE, chat.findViewById(R.id.RelWritingPanel).getVisibility());
        TextView bottom = chat.findViewById(R.id.txtBottom);
        assertEquals(chat.getString(R.string.SilentMode), bottom.getText().toString());
        bottom.performClick();
        assertEquals(chat.getString(R.string.PlayNotification), bottom.getText().toString());
        // The mode is kept per channel under a key built from the channel id; after one tap it
        // reads 2, while the 0 passed here is only returned when the key is unset.
        assertEquals("2", ShareData.getData(chat, "Alert_Channel" + ch[1], "0"));

        // Back in my channels, the background sync brings a new post in as unread; the two read in the chat stay read.
        opened.pause().stop().destroy();
        api(ch[0], "secret12", "SendChanelMSG", "text", "third story", "cid", ch[1], "local_id", "13", "sticker", "", "extra_data", "");
        // The sync is started by sending the scheduled alarm's PendingIntent by hand, so the app
        // must have scheduled an alarm by now or getNextScheduledAlarm returns null.
        ShareData.saveData(main, "NotifTime", "0");
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        alarm.operation.send();
        until("the new post listed", () -> {
            mine.onResume();
            shadowOf(Looper.getMainLooper()).idle();
            return list(mine).getChildCount() > 0 && textOf(list(mine), 0, R.id.txtLastMessage).equals("third story");
        });
        // The unread count is 1, not 3: the two posts seen in the chat stay read and only the
        // third counts.
        assertEquals("1", textOf(list(mine), 0, R.id.txtUnread));
    }

    @Test
    public void ownerPostsAndMembersReceive() throws Exception {
        // This time the owner is the signed-in user, so the chat shows the writing panel instead
        // of the member's bottom button.
        String me = ChannelJobsTest.logIn("Ch_owner2", "09121230003");
        String cid = JsonParser.parseString(api(me, "secret12", "Create_Chanel", "name", "Owner news", "desc", ""))
                .getAsJsonObject().get("MID").getAsString();
        String member = newAccount("Ch_member2", "secret12", "09121230004");
        api(member, "secret12", "JoinTo_Channel", "cid", cid);

        MainActivity main = channelsTab();
        Fragment mine = page(main, 0);
        until("my channel listed", () -> list(mine).getAdapter().getItemCount() == 1);
        textOf(list(mine), 0, R.id.txtChanelName);
        list(mine).getChildAt(0).performClick();
        Channel_MSG_Activity chat = next(main);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.RelWritingPanel).getVisibility());
        ((TextView) chat.findViewById(R.id.emojicon_edit_text)).setText("hello members");
        chat.findViewById(R.id.submit_btn).performClick();
        // A failed request counts as not yet, so until keeps polling the member's view of the
        // channel instead of failing at once.
        until("the member gets it", () -> {
            try {
                return api(member, "secret12", "Get_LastChannels_MSG", "cid", cid).contains("hello members");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aGuestJoinsFromTheChat() throws Exception {
        String[] ch = ownerWithChannel("Ch_owner3", "09121230005", "Open talks");
        String me = ChannelJobsTest.logIn("Ch_joiner3", "09121230006");
        // The chat takes its channel from these extras; ID and OwnerID are int extras, hence the
        // parsing of the ids that the API returned as strings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Channel_MSG_Activity.class)
                .putExtra("ID", Integer.parseInt(ch[1])).putExtra("ChanelName", "Open talks").putExtra("ChanelLogo", "")
                .putExtra("OwnerID", Integer.parseInt(ch[0])).putExtra("isuser", true);
        Channel_MSG_Activity chat = Robolectric.buildActivity(Channel_MSG_Activity.class, intent).setup().get();
        TextView bottom = chat.findViewById(R.id.txtBottom);
        // The signed-in user has not joined, so the bottom button offers Join. Success is seen on
        // the server, where the user's channel list comes to include this one.
        assertEquals(chat.getString(R.string.Join), bottom.getText().toString());
        bottom.performClick();
        until("joined", () -> {
            try {
                return api(me, "secret12", "Get_MyChannels").contains("Open talks");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void searchFindsChannelsAndOpensTheProfile() throws Exception {
        ownerWithChannel("Ch_owner4", "09121230007", "Weather reports");
        ChannelJobsTest.logIn("Ch_finder4", "09121230008");
        MainActivity main = channelsTab();
        // The search menu item must start SearchActivity with From set to AreaType.Channels, and
        // the test builds that activity from the very intent started.
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AreaType.Channels, started.getSerializableExtra("From"));
        Activity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        android.widget.EditText input = search.findViewById(R.id.floating_search_view).findViewById(com.arlib.floatingsearchview.R.id.search_bar_text);
        input.setText("weather");
        // Only a key-up Enter is dispatched, and it is enough to run the search. The lower-case
        // query still finds the capitalised channel name.
        input.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        RecyclerView results = search.findViewById(R.id.my_recycler_view);
        until("a result", () -> results.getAdapter().getItemCount() == 1);
        assertEquals("Weather reports", textOf(results, 0, R.id.txt_result_name));
        results.getChildAt(0).performClick();
        assertEquals("ir.melvono.baham.channel.ChannelProfileActivity",
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    /** My channels tab of a new main screen, its first row tapped: the channel's chat. */
    static Channel_MSG_Activity openFirstOfMine() throws Exception {
        // It expects the signed-in user to have exactly one channel, and it lays the list out
        // through textOf so that row 0 has a view to click.
        MainActivity main = channelsTab();
        Fragment mine = page(main, 0);
        until("my channel listed", () -> list(mine).getAdapter().getItemCount() == 1);
        textOf(list(mine), 0, R.id.txtChanelName);
        list(mine).getChildAt(0).performClick();
        return next(main);
    }

    /** The chat's logo opens the channel's profile; waits for the profile to load. */
    static ChannelProfileActivity profileOf(Channel_MSG_Activity chat) throws Exception {
        // The profile counts as loaded once the member count text is non-empty, because that text
        // is filled in only after the channel's info arrives.
        chat.findViewById(R.id.img_Profile).performClick();
        ChannelProfileActivity profile = next(chat);
        until("the profile", () -> ((TextView) profile.findViewById(R.id.txtUsersCount)).getText().length() > 0);
        return profile;
    }

    @Test
    public void memberReadsProfileCopiesLinkReportsAndLeaves() throws Exception {
        String[] ch = ownerWithChannel("Ch_owner5", "09121230009", "City council");
        // The owner gives the channel a description and a link through the API before the member
        // opens anything, so the profile shows the edited values.
        api(ch[0], "secret12", "Edit_Chanel", "cid", ch[1], "name", "City council", "desc", "Meetings and votes", "link", "council", "pic", "");
        String me = ChannelJobsTest.logIn("Ch_member5", "09121230010");
        api(me, "secret12", "JoinTo_Channel", "cid", ch[1]);
        ChannelProfileActivity profile = profileOf(openFirstOfMine());
        assertEquals("Meetings and votes", ((TextView) profile.findViewById(R.id.txt_Desc)).getText().toString());
        // The count includes the owner and this member, so it must show 2.
        assertTrue(((TextView) profile.findViewById(R.id.txtUsersCount)).getText().toString().contains("2"));
        assertEquals("@council", ((TextView) profile.findViewById(R.id.txtChanelLink)).getText().toString());

        profile.findViewById(R.id.ChanelLink).performClick();
        ClipboardManager cm = (ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the link row copies the full channel address, not the @ form shown on screen.
        assertEquals("http://channels.example/ch/council", cm.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(profile).clickMenuItem(R.id.Report);
        Activity report = next(profile);
        ((TextView) report.findViewById(R.id.EDTText)).setText("Spam in every post here");
        report.findViewById(R.id.BtnSendMessage).performClick();
        // The report screen's reply comes as a dialog whose text must mention the report.
        assertTrue(ChannelJobsTest.message(dialogAfter(null)).contains("report"));

        shadowOf(profile).clickMenuItem(R.id.menu_LeftFromChanel);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        // Leaving is confirmed in a dialog and closes the profile. The server then no longer lists
        // the channel for this user, and the local channel table is empty because this was the
        // device's only channel.
        until("left", profile::isFinishing);
        assertFalse(api(me, "secret12", "Get_MyChannels").contains("City council"));
        try (Cursor c = profile.getContentResolver().query(BahamContentProvider.CONTENT_URI_Chanel, new String[]{"_id"}, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void ownerEditsTheChannelWithACheckedLink() throws Exception {
        String me = ChannelJobsTest.logIn("Ch_owner6", "09121230011");
        api(me, "secret12", "Create_Chanel", "name", "Book club", "desc", "");
        ownerWithChannel("Ch_other6", "09121230012", "Taken link");
        // other holds the cid of the first entry in this user's own channel list, whose only
        // channel is the one just created.
        String other = JsonParser.parseString(api(me, "secret12", "Get_MyChannels")).getAsJsonArray().get(0).getAsJsonObject().get("cid").getAsString();
        ChannelProfileActivity profile = profileOf(openFirstOfMine());
        shadowOf(profile).clickMenuItem(R.id.menu_EditChanel);
        Activity edit = next(profile);
        TextView status = edit.findViewById(R.id.txtLinkStatus);
        // A three-letter link gets the too-short message at once, with no wait. A longer one is
        // checked with the server in the background, so its status is polled.
        type(edit, R.id.Edt_Link, "abc");
        assertEquals(edit.getString(R.string.UseLongerText), status.getText().toString());
        type(edit, R.id.Edt_Link, "Readers");
        until("link checked", () -> status.getText().toString().equals(edit.getString(R.string.LinkIsCorrect)));
        type(edit, R.id.EdtGroupName, "Book club weekly");
        type(edit, R.id.Edt_Desc, "One book a week");
        edit.findViewById(R.id.imgDone).performClick();
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        until("saved", edit::isFinishing);
        String info = api(me, "secret12", "GetChannelInfo", "cid", other);
        // The server stores the link in lower case, so Readers is saved as readers, along with the
        // new description.
        assertTrue(info, info.contains("\"clink\":\"readers\"") && info.contains("One book a week"));
        // The link is now taken for everyone else.
        assertEquals("0", api(me, "secret12", "Chanel_Check_Link", "link", "readers").trim());
    }

    /** Waits for a list screen (BaseSearchActivity) to load and taps its first row. */
    static void tapFirst(Activity a) throws Exception {
        // It waits for at least one row, then lays the list out as textOf does so that child 0
        // exists before it is clicked.
        RecyclerView rows = a.findViewById(R.id.my_recycler_view);
        until("the list", () -> rows.getAdapter().getItemCount() > 0);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        rows.getChildAt(0).performClick();
    }

    @Test
    public void ownerInvitesFriendsSeesMembersAndNamesManagers() throws Exception {
        String me = ChannelJobsTest.logIn("Ch_owner7", "09121230013");
        String friend = newAccount("Ch_friend7", "secret12", "09121230014");
        // Requests in both directions make the two accounts friends, so the friend is the only
        // person on the owner's invite list.
        api(me, "secret12", "Add_Request", "user_id", friend);
        api(friend, "secret12", "Add_Request", "user_id", me);
        String phone = PrivateChatPushes.phone(friend);
        String cid = JsonParser.parseString(api(me, "secret12", "Create_Chanel", "name", "Family news", "desc", ""))
                .getAsJsonObject().get("MID").getAsString();
        ChannelProfileActivity profile = profileOf(openFirstOfMine());

        profile.findViewById(R.id.AddMember).performClick();
        Activity invite = next(profile);
        // The first row is the friend, the only candidate; img_done sends the invite.
        tapFirst(invite);
        invite.findViewById(R.id.img_done).performClick();
        // The invite screen's own reply: a refusal fails here with the server's words.
        android.app.Dialog added = dialogAfter(null);
        assertTrue(ChannelJobsTest.message(added), ChannelJobsTest.message(added).contains("added to Family news"));
        press(added, DialogInterface.BUTTON_POSITIVE);
        assertTrue(invite.isFinishing());
        // The invite is checked on the server as well: the friend's channel list now includes this
        // channel.
        assertTrue(api(friend, "secret12", "Get_MyChannels").contains("Family news"));

        profile.findViewById(R.id.BlockList).performClick();
        Activity members = next(profile);
        RecyclerView rows = members.findViewById(R.id.my_recycler_view);
        // The members list shows the owner and the invited friend, two rows.
        until("both members", () -> rows.getAdapter().getItemCount() == 2);

        shadowOf(profile).clickMenuItem(R.id.menu_EditChanel);
        Activity edit = next(profile);
        edit.findViewById(R.id.GManagerList).performClick();
        Activity managers = next(edit);
        // The intent is kept so the managers list can be built again later; the test then reads
        // the new screen rather than the one already open.
        Intent managersIntent = managers.getIntent();
        managers.findViewById(R.id.btnInviteManager).performClick();
        Activity addManager = next(managers);
        tapFirst(addManager);
        addManager.findViewById(R.id.img_done).performClick();
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        // Naming a manager is confirmed in a dialog, and the server's manager list must then
        // include the friend.
        assertTrue(api(me, "secret12", "GetChanelManagers", "cid", cid).contains("Ch_friend7"));

        // The list opened again shows the new manager.
        managers = Robolectric.buildActivity(ir.melvono.baham.channel.ChanelManagersList.class, managersIntent).setup().get();
        ListView list = managers.findViewById(R.id.lstManagers);
        until("the manager listed", () -> list.getAdapter().getCount() == 1);
        // The remove button is taken from a row view made straight from the adapter, not from a
        // laid-out child. Removal takes two dialogs: a confirmation, then one more that comes
        // after it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgRemove).performClick();
        android.app.Dialog confirm = dialogAfter(null);
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        press(dialogAfter(confirm), DialogInterface.BUTTON_POSITIVE);
        // The open list's adapter is emptied at once, and the server no longer names the friend as
        // a manager.
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(api(me, "secret12", "GetChanelManagers", "cid", cid).contains("Ch_friend7"));

        // The friend's phone was pushed the membership; its notification opens the channel.
        ir.melvono.baham.Screens.logIn("Ch_friend7", "secret12");
        Intent tap = PrivateChatPushes.tapped(phone);
        assertEquals(Channel_MSG_Activity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Integer.parseInt(cid), tap.getIntExtra("ID", 0));
    }

    /** Long-presses a row of the chat and picks an item of the selection bar. */
    static void select(Channel_MSG_Activity chat, int position, int item) throws Exception {
        RecyclerView rows = chat.findViewById(R.id.lv);
        rows.measure(0, 0);
        // The 4000 pixel tall layout gives child views to the rows, and a long press on one starts
        // the selection mode. The ActionMode is read from the chat's private actionMode field by
        // reflection, so renaming that field throws NoSuchFieldException here.
        rows.layout(0, 0, 480, 4000);
        rows.getChildAt(position).performLongClick();
        java.lang.reflect.Field f = Channel_MSG_Activity.class.getDeclaredField("actionMode");
        f.setAccessible(true);
        ((android.support.v7.view.ActionMode) f.get(chat)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static android.widget.EditText editIn(View v) {
        // Depth-first search for the first EditText under v, returning null when there is none.
        // The reason dialog's input is found by type, not by id.
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.EditText e = editIn(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    static int visible(Activity a, String cid) {
        // Rows of the channel whose mactive is -1 are left out of the count; the deletion checks
        // below rely on that.
        try (Cursor c = a.getContentResolver().query(BahamContentProvider.CONTENT_URI_ChanelMessage, new String[]{"_id"},
                "ChanelID=? AND mactive!=-1", new String[]{cid}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void ownerCopiesAndDeletesAManagerHides() throws Exception {
        String me = ChannelJobsTest.logIn("Ch_owner8", "09121230015");
        String manager = newAccount("Ch_manager8", "secret12", "09121230016");
        String cid = JsonParser.parseString(api(me, "secret12", "Create_Chanel", "name", "Garden tips", "desc", ""))
                .getAsJsonObject().get("MID").getAsString();
        // The manager is named through the API before the chat opens, and both posts go up as the
        // owner.
        api(me, "secret12", "SetChanelManager", "cid", cid, "users", manager);
        api(me, "secret12", "SendChanelMSG", "text", "water early", "cid", cid, "local_id", "81", "sticker", "", "extra_data", "");
        api(me, "secret12", "SendChanelMSG", "text", "prune late", "cid", cid, "local_id", "82", "sticker", "", "extra_data", "");
        Channel_MSG_Activity chat = openFirstOfMine();
        // The wait covers both the local table and the adapter, since a deletion is checked
        // against the first and a selection against the second.
        until("the messages", () -> visible(chat, cid) == 2 && ((RecyclerView) chat.findViewById(R.id.lv)).getAdapter().getItemCount() == 2);

        select(chat, 0, R.id.action_Copy);
        ClipboardManager cm = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // The pattern accepts either post because the test does not fix which one is row 0.
        assertTrue(cm.getText().toString().matches("water early|prune late"));

        select(chat, 0, R.id.action_delete);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        until("deleted", () -> visible(chat, cid) == 1);
        // The server keeps the deleted message with status 0.
        assertEquals(1, api(manager, "secret12", "Get_LastChannels_MSG", "cid", cid).split("\"status\":1").length - 1);

        // A manager (not the owner) hides a message on the device only.
        ShareData.saveData(chat, "MyID", manager);
        ShareData.saveData(chat, "uname", "Ch_manager8");
        ShareData.saveData(chat, "CManager" + cid, 1);
        Intent intent = new Intent(chat, Channel_MSG_Activity.class).putExtra("ID", Integer.parseInt(cid))
                .putExtra("ChanelName", "Garden tips").putExtra("OwnerID", Integer.parseInt(me)).putExtra("isuser", false);
        Channel_MSG_Activity managerChat = Robolectric.buildActivity(Channel_MSG_Activity.class, intent).setup().get();
        assertEquals(View.VISIBLE, managerChat.findViewById(R.id.RelWritingPanel).getVisibility());
        until("the message", () -> ((RecyclerView) managerChat.findViewById(R.id.lv)).getAdapter().getItemCount() == 1);
        select(managerChat, 0, R.id.action_delete);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        // For the manager the local row is hidden at once, yet the server count stays at 1, so no
        // deletion was sent.
        assertEquals(0, visible(managerChat, cid));
        assertEquals(1, api(manager, "secret12", "Get_LastChannels_MSG", "cid", cid).split("\"status\":1").length - 1);
    }

    @Test
    public void aSupervisorSeesTheNewestPutsOnTopWarnsAndDeletes() throws Exception {
        String[] ch = ownerWithChannel("Ch_owner9", "09121230017", "Loud channel");
        // The seed's supervisor logs in; the server names that account a developer.
        MainActivity main = ir.melvono.baham.Screens.logInStaff("supervisor");
        main.findViewById(R.id.nav_channels).performClick();
        // The item is polled until it exists and is visible, since the toolbar menu does not have
        // it as soon as the tab opens.
        until("the newest channels' item", () -> ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_NewChannels) != null
                && ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_NewChannels).isVisible());
        shadowOf(main).clickMenuItem(R.id.menu_NewChannels);
        Activity newest = next(main);
        RecyclerView rows = newest.findViewById(R.id.lv);
        until("the newest channels", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);

        Intent intent = new Intent(main, Channel_MSG_Activity.class).putExtra("ID", Integer.parseInt(ch[1]))
                .putExtra("ChanelName", "Loud channel").putExtra("OwnerID", Integer.parseInt(ch[0])).putExtra("isuser", true);
        Channel_MSG_Activity chat = Robolectric.buildActivity(Channel_MSG_Activity.class, intent).setup().get();
        // Adding to favourites is checked on the server, where the public channels reply comes to
        // include the top channels section.
        shadowOf(chat).clickMenuItem(R.id.AddToFave);
        until("on top", () -> {
            try {
                return api(ch[0], "secret12", "Get_PublicChannels").contains("Top channels");
            } catch (Exception e) {
                return false;
            }
        });

        // The profile is opened as if from search, through the Parent extra, with the same channel
        // extras that the chat takes.
        Intent profileIntent = new Intent(main, ChannelProfileActivity.class).putExtra("ID", Integer.parseInt(ch[1]))
                .putExtra("ChanelName", "Loud channel").putExtra("ChanelLogo", "").putExtra("OwnerID", Integer.parseInt(ch[0]))
                .putExtra("Parent", "SearchActivity");
        ChannelProfileActivity profile = Robolectric.buildActivity(ChannelProfileActivity.class, profileIntent).setup().get();
        shadowOf(profile).clickMenuItem(R.id.menu_WarnToManager);
        android.app.Dialog ask = dialogAfter(null);
        press(ask, DialogInterface.BUTTON_POSITIVE);
        // Warning takes a confirmation and then a reply dialog that must mention the warning;
        // dialogAfter skips the confirmation already seen.
        android.app.Dialog warned = dialogAfter(ask);
        assertTrue(ChannelJobsTest.message(warned).contains("warned"));
        press(warned, DialogInterface.BUTTON_POSITIVE);

        shadowOf(profile).clickMenuItem(R.id.menu_DeleteChanel);
        android.app.Dialog reason = dialogAfter(warned);
        // Deletion asks for a reason in a dialog, then for one more confirmation. The profile's
        // result then carries res set to left, and the server no longer knows the channel.
        editIn(reason.getWindow().getDecorView()).setText("Spam everywhere");
        press(reason, DialogInterface.BUTTON_POSITIVE);
        press(dialogAfter(reason), DialogInterface.BUTTON_POSITIVE);
        assertEquals("left", shadowOf(profile).getResultIntent().getStringExtra("res"));
        String gone = api(ch[0], "secret12", "GetChannelInfo", "cid", ch[1]);
        assertTrue(gone, gone.contains("does not exist"));
    }

    @Test
    public void aChannelLinkOpensItsProfile() throws Exception {
        String[] ch = ownerWithChannel("Ch_owner10", "09121230019", "Linked one");
        api(ch[0], "secret12", "Edit_Chanel", "cid", ch[1], "name", "Linked one", "desc", "", "link", "linked1", "pic", "");
        ChannelJobsTest.logIn("Ch_visitor10", "09121230020");
        // The link screen resolves the channel before starting the profile, so the test waits for
        // a started intent before taking it with next.
        Activity link = ir.melvono.baham.Screens.openLink("http://channels.example/ch/linked1");
        until("the profile started", () -> shadowOf(link).peekNextStartedActivity() != null);
        ChannelProfileActivity profile = next(link);
        until("the profile", () -> ((TextView) profile.findViewById(R.id.txtUsersCount)).getText().length() > 0);
        assertEquals("@linked1", ((TextView) profile.findViewById(R.id.txtChanelLink)).getText().toString());
        // The visitor is not a member, so the profile shows the Join button together with the link
        // in @ form.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnJoin).getVisibility());
    }

    @Test
    public void publicChannelsByCategoryAndTheAddAction() throws Exception {
        ownerWithChannel("Ch_owner11", "09121230021", "Crowded place");
        ChannelJobsTest.logIn("Ch_browser11", "09121230022");
        MainActivity main = channelsTab();
        Fragment pub = page(main, 1);
        // The public page is fragment 1. Its view may not exist yet, so the poll checks for it
        // before counting rows.
        until("the public lists", () -> pub.getView() != null && list(pub).getAdapter().getItemCount() >= 2);
        RecyclerView rows = list(pub);
        rows.measure(0, 0);
        // A 20000 pixel tall layout gives every row a child, so the search for the category row
        // sees them all. If no row carries that title, category stays null and the click on it
        // throws.
        rows.layout(0, 0, 480, 20000);
        View category = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.txtTitle);
            if (title != null && title.getText().toString().equals("Most members")) category = rows.getChildAt(i);
        }
        // The last row is a channel and opens its profile; that intent is taken off the queue
        // before the category is clicked.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        assertEquals(ChannelProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        category.performClick();
        // peek leaves the intent queued so that next(main) can still build the category screen
        // from it; the category picked carries CatID 2.
        Intent started = shadowOf(main).peekNextStartedActivity();
        assertEquals("2", started.getStringExtra("CatID"));
        Activity byCategory = next(main);
        RecyclerView channels = byCategory.findViewById(R.id.lv);
        until("the category", () -> channels.getAdapter() != null && channels.getAdapter().getItemCount() > 0);

        // The add action on the tab must start the new-channel screen that ChannelJobsTest covers.
        shadowOf(main).clickMenuItem(R.id.action_Add);
        assertEquals(ir.melvono.baham.channel.NewChanelHelpActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMemberSupportsTheChannelForCoins() throws Exception {
        String[] ch = ownerWithChannel("Ch_owner12", "09121230023", "Cheap deals");
        String me = ChannelJobsTest.logIn("Ch_fan12", "09121230024");
        api(me, "secret12", "JoinTo_Channel", "cid", ch[1]);
        ChannelProfileActivity profile = profileOf(openFirstOfMine());
        profile.findViewById(R.id.txtSupportChanel).performClick();
        // Idling lets the fragment transaction commit, or findFragmentByTag would not yet find the
        // support dialog.
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                profile.getSupportFragmentManager().findFragmentByTag("ChanelSeeMoreDialog");
        // The submit button is enabled only once the price has loaded, so the test waits for that
        // before paying.
        until("the price", () -> dialog.getView() != null && dialog.getView().findViewById(R.id.btnSubmit).isEnabled());
        dialog.getView().findViewById(R.id.btnSubmit).performClick();
        assertTrue(ChannelJobsTest.message(dialogAfter(dialog.getDialog())).contains("Cheap deals"));
        // After the support, this channel is the first entry of category 1 at offset 0.
        String top = JsonParser.parseString(api(me, "secret12", "Get_ChannelsByCat", "cat_id", "1", "offset", "0")).getAsJsonArray()
                .get(0).getAsJsonObject().get("cname").getAsString();
        assertEquals("Cheap deals", top);
        // Only members may support it.
        String outsider = newAccount("Ch_outsider12", "secret12", "09121230025");
        // Only members may support it; an outsider's request to the same endpoint is refused with
        // a not-a-member reply.
        assertTrue(api(outsider, "secret12", "SetMoreView", "id", ch[1], "is_group", "0").contains("not a member"));
    }
}
