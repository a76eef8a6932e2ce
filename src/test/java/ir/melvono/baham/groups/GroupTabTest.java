/*
 * Robolectric tests that drive the groups tab of the main screen against the backend reached
 * through GroupApi. Each test first sets up users, groups and messages with server calls, then
 * logs in and taps through the screens. It checks results both in the local content provider and
 * in the server's replies. The static helpers are shared with one another and are called in this
 * order: groupsTab to reach the tab, laidOut before any view holder lookup, and text for local
 * rows. Loading is asynchronous, so every expected state is awaited with until.
 */
package ir.melvono.baham.groups;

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
import static ir.melvono.baham.groups.GroupApi.ok;
import static ir.melvono.baham.groups.GroupApi.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.adapters.GroupListAdapter;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.fragments.GroupsFragment;
import ir.melvono.baham.search.SearchActivity;

/** The groups tab of the main screen: my groups, the chat, public groups, joining and search. */
@RunWith(RobolectricTestRunner.class)
public class GroupTabTest {

    /**
     * Selecting the groups item in the bottom navigation only queues a fragment transaction.
     * Idling the main looper runs it, and only after that does findFragmentById return the
     * GroupsFragment instead of the previous content.
     */
    static GroupsFragment groupsTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_groups);
        shadowOf(Looper.getMainLooper()).idle();
        return (GroupsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * Under Robolectric a RecyclerView that has had no measure and layout pass has no child views,
     * so findViewHolderForAdapterPosition returns null. A fixed 1000 by 4000 pixel box gives the
     * list room to create holders for its first rows. Returning the list lets callers lay it out
     * again inside each until poll.
     */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /**
     * Table "g" selects the group URI and any other value selects the group message URI. Returns
     * column 0 of the first matching row, or null when the cursor is null or empty; tests assert
     * null to show a row was deleted. Try-with-resources closes the cursor on every poll.
     */
    static String text(String table, String column, String where, String arg, Activity a) {
        try (Cursor c = a.getContentResolver().query(table.equals("g") ? BahamContentProvider.CONTENT_URI_Group : BahamContentProvider.CONTENT_URI_GroupMSG,
                new String[]{column}, where, new String[]{arg}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** A supervisor approves the public group's name, so that it is listed. */
    static void approve(String gid) throws Exception {
        // The supervisor login fails while the account does not exist, so the first call creates
        // it and later calls reuse it.
        if (!ok(call("supervisor", "Login", "username", "supervisor", "password", "secret12")))
            ir.melvono.baham.Screens.newAccount("supervisor", "secret12", "09350000001");
        // Each group name entry the supervisor gets is checked. Only the entry whose gid matches
        // is given status 1, and it is addressed by that entry's own ID field, not by the gid.
        for (JsonElement n : json("supervisor", "GetGroupNames").getAsJsonArray())
            if (n.getAsJsonObject().get("gid").getAsString().equals(gid))
                assertTrue(ok(call("supervisor", "SetGroupNameStatus", "id", n.getAsJsonObject().get("ID").getAsString(), "status", "1")));
    }

    /** My groups in the tab, the chat reads the others' messages and sends mine, the list's last message, leaving from the context menu. */
    @Test
    public void myGroupsChatAndLeave() throws Exception {
        String me = user("tMe"), other = user("tOther");
        // The other user owns this group with my id as the member; false here and true in the
        // public test is the flag that decides whether the group is public.
        String gid = group(other, "Walkers", false, id(me));
        // The server answers SendGroupMSG with the local_id it was given, here "5".
        assertEquals("5", call(other, "SendGroupMSG", "text", "hello walkers", "gid", gid, "local_id", "5", "sticker", "", "extra_data", ""));
        MainActivity main = logIn(me);
        GroupsFragment tab = groupsTab(main);
        RecyclerView list = tab.getView().findViewById(R.id.pager).findViewById(R.id.my_recycler_view);
        // Exactly one group is expected, and laying the list out on each poll makes sure a holder
        // exists for the click that follows.
        until("my group", () -> laidOut(list).getAdapter().getItemCount() == 1);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity chat = next(main);
        assertTrue(chat instanceof Group_MSG_Activity);
        // The chat's sync stores the other user's message in the local message table under this
        // group id.
        until("the group's message", () -> "hello walkers".equals(text("m", "Text", "GroupID=?", gid, main)));
        type(chat, R.id.emojicon_edit_text, "hi all");
        chat.findViewById(R.id.submit_btn).performClick();
        // A sent message is done when its local row's isDelivered reads "1". Only then is the
        // other user's history fetched from last_mid 0, and it has to contain the new text.
        until("the send", () -> "1".equals(text("m", "isDelivered", "Text=?", "hi all", main)));
        JsonArray synced = json(other, "Get_Groups_MSG", "gids", gid, "last_mid", "0", "background", "0").getAsJsonArray();
        assertTrue(synced.toString(), synced.toString().contains("hi all"));

        // Back in the list: the last message is mine; leaving removes the group here and on the server.
        Group_List_Fragment mine = (Group_List_Fragment) ((GroupsFragment.PagerAdapter) tab.viewPager.getAdapter()).getItem(0);
        // Hands the my-groups fragment a successful result, as if the chat had closed, so that it
        // reloads its cursor; the first row should then carry the last message sent.
        mine.onActivityResult(1318, Activity.RESULT_OK, null);
        until("the last message", () -> {
            Cursor c = mine.adapter.getCursor();
            return c != null && c.moveToFirst() && "hi all".equals(c.getString(c.getColumnIndex("Text")));
        });
        ((GroupListAdapter) mine.adapter).setPosition(0);
        mine.onContextItemSelected(new RoboMenuItem(R.integer.Group_Leave_Group));
        // Leaving deletes the local group row, so the query returns null, and the server's list of
        // my groups becomes the empty JSON array.
        until("left", () -> text("g", "_id", "_id=?", gid, main) == null);
        assertEquals("[]", call(me, "GetMyGroups"));

        // A new group starts from the tab's menu: the guide shows the price; with the rules ticked it asks for the members.
        shadowOf(main).clickMenuItem(R.id.action_CreateGroup);
        // Waits until the dialog tagged NewGroup_Step1 has a view and an enabled submit button
        // before the rules box is ticked.
        until("the price", () -> {
            GroupGuideDialog d = (GroupGuideDialog) main.getSupportFragmentManager().findFragmentByTag("NewGroup_Step1");
            return d != null && d.getView() != null && d.getView().findViewById(R.id.btnSubmit).isEnabled();
        });
        GroupGuideDialog guide = (GroupGuideDialog) main.getSupportFragmentManager().findFragmentByTag("NewGroup_Step1");
        ((android.widget.CheckBox) guide.getView().findViewById(R.id.Check)).setChecked(true);
        guide.getView().findViewById(R.id.btnSubmit).performClick();
        // Under Robolectric the started activity is recorded but not launched, so only its class
        // name is compared.
        assertEquals(SelectFromFriendsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A listed public group in the public tab and in the search opens its profile, where joining opens the chat. */
    @Test
    public void publicGroupsSearchAndJoin() throws Exception {
        String owner = user("pOwner"), me = user("pMe");
        // The part of the generated owner name after its first underscore makes the group name
        // specific to this owner. As a result, the search below can expect a single match.
        String name = "Runners " + owner.substring(owner.indexOf('_') + 1);
        String gid = group(owner, name, true, "");
        approve(gid);
        // This second public group is never approved, so it must not appear in the public tab or
        // in the search, even though its name contains the first one's.
        group(owner, "Unlisted " + name, true, "");
        MainActivity main = logIn(me);
        GroupsFragment tab = groupsTab(main);
        tab.viewPager.setCurrentItem(1);
        // Idling after the page switch lets the public tab's fragment start its loading.
        shadowOf(Looper.getMainLooper()).idle();
        PublicGroupsListFragment publicTab = (PublicGroupsListFragment) ((GroupsFragment.PagerAdapter) tab.viewPager.getAdapter()).getItem(1);
        // The rows list mixes group entries with other kinds of rows, so each row is type-checked
        // before its gid is compared as a string.
        until("the public group", () -> publicTab.rows.stream().anyMatch(r -> r instanceof ir.melvono.baham.classes.Group
                && String.valueOf(((ir.melvono.baham.classes.Group) r).getGid()).equals(gid)));
        // at ends as the index of the last row with this gid; the until above guarantees it is not
        // left at -1.
        int at = -1;
        for (int i = 0; i < publicTab.rows.size(); i++)
            if (publicTab.rows.get(i) instanceof ir.melvono.baham.classes.Group && String.valueOf(((ir.melvono.baham.classes.Group) publicTab.rows.get(i)).getGid()).equals(gid))
                at = i;
        assertTrue(publicTab.rows.stream().noneMatch(r -> r instanceof ir.melvono.baham.classes.Group && ((ir.melvono.baham.classes.Group) r).getGname().startsWith("Unlisted")));

        // The search finds the listed group only (3 letters, any case).
        shadowOf(main).clickMenuItem(R.id.action_searchGroup);
        Activity search = next(main);
        assertTrue(search instanceof SearchActivity);
        EditText input = search.findViewById(R.id.floating_search_view).findViewById(com.arlib.floatingsearchview.R.id.search_bar_text);
        // Upper-case text checks that matching ignores case, and the Enter key-up event submits
        // the query.
        input.setText(name.toUpperCase());
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        RecyclerView found = search.findViewById(R.id.my_recycler_view);
        until("a result", () -> laidOut(found).getAdapter().getItemCount() > 0);
        // Exactly one result shows that the unlisted group is left out.
        assertEquals(1, found.getAdapter().getItemCount());
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent fromSearch = shadowOf(search).getNextStartedActivity();
        assertEquals(GroupProfileActivity.class.getName(), fromSearch.getComponent().getClassName());
        // The profile gets the gid as int extra "ID"; a missing extra would read as 0 and fail
        // this check.
        assertEquals(Integer.parseInt(gid), fromSearch.getIntExtra("ID", 0));

        // From the public tab: the profile, Join, then the chat.
        RecyclerView publicList = (RecyclerView) laidOut(publicTab.recyclerView);
        // Row at may lie outside the laid-out box, so the list scrolls to it and is laid out again
        // before its holder is looked up.
        publicList.scrollToPosition(at);
        laidOut(publicList);
        publicList.findViewHolderForAdapterPosition(at).itemView.performClick();
        Activity profile = next(main);
        until("the profile", () -> profile.findViewById(R.id.btnJoin).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.btnJoin).performClick();
        // Confirming the join stores the group locally and starts the chat; both are checked
        // below.
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        assertNotNull(text("g", "GroupName", "_id=?", gid, main));
        assertEquals(Group_MSG_Activity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // The server now lists exactly one group for me, the one just joined.
        assertEquals(1, json(me, "GetMyGroups").getAsJsonArray().size());
    }

    /** Shared text goes to the group picked from my groups; in the chat, clear empties it locally and leave ends the membership. */
    @Test
    public void shareIntoAGroupThenClearAndLeave() throws Exception {
        String me = user("sMe"), other = user("sOther");
        String gid = group(other, "Readers", false, id(me));
        // The reply is not checked here; the message only has to reach the chat for the copy and
        // delete steps.
        call(other, "SendGroupMSG", "text", "welcome", "gid", gid, "local_id", "7", "sticker", "", "extra_data", "");
        MainActivity main = logIn(me);
        ir.melvono.baham.classes.mShareData shared = new ir.melvono.baham.classes.mShareData();
        shared.setType(ir.melvono.baham.enums.MediaTypes.Text);
        shared.setText("look at this");
        // The shared text travels in the SData extra to a host activity that shows
        // Group_List_Fragment, and setup takes that activity through its creation and resume.
        Activity host = org.robolectric.Robolectric.buildActivity(ir.melvono.baham.ActivityWithFragment.class,
                new Intent(main, ir.melvono.baham.ActivityWithFragment.class).putExtra("Fragment", "Group_List_Fragment").putExtra("SData", shared)).setup().get();
        RecyclerView list = host.findViewById(R.id.my_recycler_view);
        until("my group", () -> laidOut(list).getAdapter().getItemCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity chat = next(host);
        // Picking a group puts the shared text into the chat's input box.
        assertEquals("look at this", ((EditText) chat.findViewById(R.id.emojicon_edit_text)).getText().toString());
        // Afterwards the host's intent no longer carries SData.
        assertTrue(!host.getIntent().hasExtra("SData"));

        until("the message", () -> "welcome".equals(text("m", "Text", "GroupID=?", gid, main)));
        // A tapped message is copied, then deleted here only.
        RecyclerView messages = chat.findViewById(R.id.lv);
        until("the row", () -> laidOut(messages).getAdapter().getItemCount() == 1);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) chat.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // A refresh of the list between the tap and the choice closes the tapped row's cursor: the user taps again.
        for (int tries = 0; tries < 3 && clipboard.getPrimaryClip() == null; tries++) {
            messages.findViewHolderForAdapterPosition(0).itemView.performClick();
            GroupAdminTest.choose(dialogAfter(null), 0);
        }
        assertEquals("welcome", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        messages.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choice 2 followed by the positive button deletes the message from the local table only;
        // the server's history still holds it.
        GroupAdminTest.choose(dialogAfter(null), 2);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, text("m", "Text", "GroupID=?", gid, main));
        assertTrue(call(me, "Get_Groups_MSG", "gids", gid, "last_mid", "0", "background", "0").contains("welcome"));
        // Clearing runs on a chat whose table is already empty for this group, and the local query
        // stays null afterwards.
        shadowOf(chat).clickMenuItem(R.id.action_CleareMessages);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, text("m", "Text", "GroupID=?", gid, main));
        // The logout menu item leaves the group: the chat finishes, the local group row goes, and
        // the server lists no groups for me.
        shadowOf(chat).clickMenuItem(R.id.action_Logout);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        until("left", () -> chat.isFinishing());
        assertEquals(null, text("g", "_id", "_id=?", gid, main));
        assertEquals("[]", call(me, "GetMyGroups"));
    }
}
