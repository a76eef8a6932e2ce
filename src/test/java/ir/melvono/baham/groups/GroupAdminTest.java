/*
 * Tests group administration under Robolectric: an owner working the members in
 * GroupProfileActivity, and a supervisor account moderating group names, channel reports and
 * groups from the main menu, a group chat and a public group's profile. Users, groups and channels
 * are made through GroupApi, then screens are driven by taps, dialog choices and menu clicks.
 * Results are checked by polling backend replies (call, json, reply) or, for warnings, by reading
 * the backend's state through reflection. Public_Data.ISGroupSupervisor is static state shared
 * across screens; the supervisor test that deletes groups resets it in a finally.
 */
package ir.melvono.baham.groups;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.groups.GroupApi.call;
import static ir.melvono.baham.groups.GroupApi.group;
import static ir.melvono.baham.groups.GroupApi.id;
import static ir.melvono.baham.groups.GroupApi.json;
import static ir.melvono.baham.groups.GroupApi.logIn;
import static ir.melvono.baham.groups.GroupApi.mid;
import static ir.melvono.baham.groups.GroupApi.ok;
import static ir.melvono.baham.groups.GroupTabTest.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.melvono.baham.ConfirmGroupActivity;
import ir.melvono.baham.MainActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.fragments.GroupsFragment;
import ir.melvono.baham.share.Public_Data;

/** The owner's and the managers' work in the group profile, and the supervisors' moderation from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class GroupAdminTest {

    /** Taps a row of a list that reads touches (RecyclerItemClickListener). */
    static void tap(RecyclerView rv, int pos) {
        // A second tap soon after the first would be a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // A listener that reads touches gets nothing from performClick, so a down and an up 20 ms
        // apart are dispatched at the row's center; for a row with top 100 and height 80, y is
        // 140.
        View v = laidOut(rv).findViewHolderForAdapterPosition(pos).itemView;
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void choose(DialogInterface d, int item) {
        ((AlertDialog) d).getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether user's op reply holds text (want) or lacks it (!want). */
    static java.util.function.BooleanSupplier reply(boolean want, String text, String user, String op, String... args) {
        // Wraps the call for until: a reply(false, noisy, ...) holds once the reply no longer
        // contains that user, and a failing call yields false so polling goes on.
        return () -> {
            try {
                return call(user, op, args).contains(text) == want;
            } catch (Exception e) {
                return false;
            }
        };
    }

    /** An item of the screen's toolbar menu (null while the menu is not built). */
    static android.view.MenuItem menuItem(Activity a, int id) {
        // Idling first lets a pending menu inflation run; findItem returns null while the toolbar
        // menu is empty.
        shadowOf(Looper.getMainLooper()).idle();
        return ((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Scans the static members_list of GroupProfileActivity and returns the first index with that
     * user id, which tap uses as the adapter position; an absent member fails the test.
     */
    static int memberRow(String userId) {
        for (int i = 0; i < GroupProfileActivity.members_list.size(); i++)
            if (String.valueOf(GroupProfileActivity.members_list.get(i).getUser_id()).equals(userId)) return i;
        throw new AssertionError("no member " + userId);
    }

    /** Members in the profile, one made a manager, one removed (then blocked, then unblocked), invite friends. */
    @Test
    public void ownerManagesMembers() throws Exception {
        String owner = GroupApi.user("aOwner"), helper = GroupApi.user("aHelper"), noisy = GroupApi.user("aNoisy");
        // Both other users join at creation, so the profile lists three members with the owner.
        String gid = group(owner, "Gardeners", false, id(helper) + "," + id(noisy));
        MainActivity main = logIn(owner);
        // The extras carry the group and owner ids as ints parsed from the API's strings, and mark
        // the viewer as a member.
        Activity profile = Robolectric.buildActivity(GroupProfileActivity.class, new Intent(main, GroupProfileActivity.class)
                .putExtra("ID", Integer.parseInt(gid)).putExtra("GroupName", "Gardeners").putExtra("GroupLogo", "")
                .putExtra("OwnerID", Integer.parseInt(id(owner))).putExtra("Member", true).putExtra("Parent", "Group_MSG_Activity")).setup().get();
        RecyclerView members = profile.findViewById(R.id.my_recycler_view);
        until("the members", () -> laidOut(members).getAdapter() != null && members.getAdapter().getItemCount() == 3);

        tap(members, memberRow(id(helper)));
        // Member menu entry 2 makes a manager: after the confirmation, the backend's manager list
        // is polled, then the result dialog is dismissed.
        choose(dialogAfter(null), 2);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        until("a manager", reply(true, helper, owner, "GetGroupManagers", "gid", gid));
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);

        tap(members, memberRow(id(noisy)));
        // Entry 1 removes the member the same way, polled until the member list no longer holds
        // that user.
        choose(dialogAfter(null), 1);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        until("removed", reply(false, noisy, owner, "Get_moreGroupMembers", "gid", gid, "offset", "0"));
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);

        // The block list holds the removed member; unblocking takes them out.
        profile.findViewById(R.id.BlockList).performClick();
        Activity blocked = next(profile);
        RecyclerView list = blocked.findViewById(R.id.my_recycler_view);
        until("the blocked member", () -> laidOut(list).getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Unblocking needs a confirmation and then dismissing a result dialog; after that the
        // block list is empty on screen and on the backend.
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(call(owner, "GetGroupBlockList", "gid", gid, "offset", "0", "search", "").contains(noisy));

        // Invite friends: the owner's button opens the friends list for this group.
        ((GroupProfileActivity) profile).ClickHandler(null);
        // ClickHandler(null) takes the owner's invite branch, which starts
        // InviteFriendsToGroupActivity with the group id as a String extra.
        Intent invite = shadowOf(profile).getNextStartedActivity();
        assertEquals(InviteFriendsToGroupActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(gid, invite.getStringExtra("GroupID"));

        // The owner's menu edits the group's description.
        assertTrue(menuItem(profile, R.id.menu_EditGroup).isVisible());
        // The edit screen saves on imgDone; after its dialog is confirmed, GetGroupInfo must
        // contain the new description.
        shadowOf(profile).clickMenuItem(R.id.menu_EditGroup);
        Activity edit = next(profile);
        ir.melvono.baham.Screens.type(edit, R.id.Edt_Desc, "Roses and tulips every week");
        edit.findViewById(R.id.imgDone).performClick();
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        assertTrue(json(owner, "GetGroupInfo", "gid", gid, "offset", "0").toString().contains("Roses and tulips every week"));
    }

    /** The supervisor's main menu opens the group names; rejecting one with a reason takes it off the list; a reported channel is on the channel reports. */
    @Test
    public void supervisorRejectsAName() throws Exception {
        String owner = GroupApi.user("mOwner");
        // A second user reports the owner's new channel, so the supervisor's channel reports must
        // list it.
        String cid = mid(call(owner, "Create_Chanel", "name", "Loud " + owner, "desc", ""));
        assertTrue(ok(call(GroupApi.user("mReader"), "ReportChannel", "cid", cid, "text", "Insults in every post")));
        GroupTabTest.approve(group(owner, "Warm up", true, ""));
        String gid = group(owner, "Bad words " + owner.substring(owner.indexOf('_') + 1), true, "");
        MainActivity main = logIn("supervisor");
        // The supervisor flag and menu are set only after the account's role loads, so both are
        // polled together.
        until("the moderation menu", () -> Public_Data.ISGroupSupervisor && menuItem(main, R.id.menu_confirm_groups).isVisible());
        main.onOptionsItemSelected(menuItem(main, R.id.menu_confirm_group_names));
        Activity confirm = next(main);
        assertTrue(confirm instanceof ConfirmGroupActivity);
        RecyclerView list = confirm.findViewById(R.id.my_recycler_view);
        until("the names", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The row is found by matching the gid in GetGroupNames as the supervisor sees it, with
        // the last match winning; the screen list must share that order, and a missing gid leaves
        // -1, which fails the lookup.
        int row = -1;
        com.google.gson.JsonArray names = json("supervisor", "GetGroupNames").getAsJsonArray();
        for (int i = 0; i < names.size(); i++)
            if (names.get(i).getAsJsonObject().get("gid").getAsString().equals(gid)) row = i;
        final int at = row;
        laidOut(list).scrollToPosition(at);
        laidOut(list).findViewHolderForAdapterPosition(at).itemView.performClick();
        // Entry 0 rejects with a reason, confirmed by the positive button.
        choose(dialogAfter(null), 0);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        // The trailing comma in "\"gid\":" + gid + "," keeps gid 12 from matching a listed gid
        // 123.
        until("rejected", reply(false, "\"gid\":" + gid + ",", "supervisor", "GetGroupNames"));
        assertFalse(json(owner, "GetPublicGroups").toString().contains("\"gid\":" + gid + ","));

        main.onOptionsItemSelected(menuItem(main, R.id.menu_confirm_channel_reports));
        RecyclerView reports = next(main).findViewById(R.id.my_recycler_view);
        // A report row is matched by the adapter's getRealId, which must equal the channel id.
        until("the channel's report", () -> reports.getAdapter() != null && java.util.stream.IntStream.range(0, reports.getAdapter().getItemCount())
                .anyMatch(i -> ((ir.melvono.baham.adapters.AdminManageAdapter) reports.getAdapter()).getRealId(i).equals(cid)));

        // An ordinary member gets no moderation menu.
        MainActivity plain = logIn(owner);
        // A member's menu is recognised by menu_quiz becoming visible with the supervisor flag
        // cleared; only then is the hidden moderation item checked.
        shadowOf(Looper.getMainLooper()).idle();
        until("the member's menu", () -> !Public_Data.ISGroupSupervisor && menuItem(plain, R.id.menu_quiz).isVisible());
        assertFalse(menuItem(plain, R.id.menu_confirm_groups).isVisible());
    }

    /** The EditText a dialog holds (a reason to type). */
    static android.widget.EditText editIn(View v) {
        // Depth-first search of the view tree; returns the first EditText met, or null when none
        // exists.
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.EditText e = editIn(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    /** Whether the public groups list the group among the top ones. */
    static boolean onTop(String gid) throws Exception {
        // Only the category whose ID is 1 is searched for the gid.
        for (com.google.gson.JsonElement category : json("supervisor", "GetPublicGroups").getAsJsonArray())
            if (category.getAsJsonObject().get("ID").getAsInt() == 1)
                for (com.google.gson.JsonElement g : category.getAsJsonObject().getAsJsonArray("Groups"))
                    if (g.getAsJsonObject().get("gid").getAsString().equals(gid)) return true;
        return false;
    }

    /** The warnings the backend stand-in holds, as "group:owner". */
    static String warnings() throws Exception {
        // The backend class is loaded through the system class loader, and its static shared field
        // is read from that loader's copy.
        ClassLoader system = ClassLoader.getSystemClassLoader();
        Class<?> server = system.loadClass("backend.BackendServer");
        java.lang.reflect.Field shared = server.getDeclaredField("shared");
        shared.setAccessible(true);
        java.lang.reflect.Field state = server.getDeclaredField("state");
        state.setAccessible(true);
        Object s = state.get(shared.get(null));
        Object groups = s.getClass().getField("groups").get(s);
        StringBuilder out = new StringBuilder();
        for (Object r : (java.util.List<?>) groups.getClass().getField("warnings").get(groups))
            out.append(r.getClass().getField("gid").get(r)).append(':').append(r.getClass().getField("owner").get(r)).append('\n');
        return out.toString();
    }

    /** A supervisor deletes a group from its chat with a reason; from a public group's profile puts it on top, warns the owner and deletes it. */
    @Test
    public void supervisorDeletesTopsAndWarns() throws Exception {
        String owner = GroupApi.user("vOwner"), n = owner.substring(owner.indexOf('_') + 1);
        String pub = group(owner, "Kites " + n, true, "");
        GroupTabTest.approve(pub);
        // The supervisor is made a member of the private group so it appears in the supervisor's
        // own groups tab.
        String quarrel = group(owner, "Quarrel " + n, false, id("supervisor"));
        MainActivity main = logIn("supervisor");
        // The try and finally clear the static supervisor flag even when an assertion fails.
        try {
            until("supervisor", () -> Public_Data.ISGroupSupervisor);
            GroupsFragment tab = GroupTabTest.groupsTab(main);
            // Pager item 0 is the user's own groups list, whose cursor position locates the row.
            Group_List_Fragment mine = (Group_List_Fragment) ((GroupsFragment.PagerAdapter) tab.viewPager.getAdapter()).getItem(0);
            RecyclerView list = mine.getView().findViewById(R.id.my_recycler_view);
            until("the group", () -> position(mine, quarrel) >= 0);
            laidOut(list).findViewHolderForAdapterPosition(position(mine, quarrel)).itemView.performClick();
            Activity chat = next(main);
            assertTrue(menuItem(chat, R.id.DeleteGroup).isVisible());
            shadowOf(chat).clickMenuItem(R.id.DeleteGroup);
            android.app.Dialog ask = dialogAfter(null);
            // The delete dialog takes its reason in an EditText found by searching its decor view;
            // the second dialog reports the result.
            editIn(ask.getWindow().getDecorView()).setText("Full of insults");
            press(ask, DialogInterface.BUTTON_POSITIVE);
            press(dialogAfter(ask), DialogInterface.BUTTON_POSITIVE);
            assertTrue(chat.isFinishing());
            // After deletion, the local "g" table holds no row with that _id and the owner's
            // GetMyGroups omits it.
            assertEquals(null, GroupTabTest.text("g", "_id", "_id=?", quarrel, main));
            assertFalse(call(owner, "GetMyGroups").contains("\"gid\":" + quarrel + ","));

            // The public group's profile, from the public tab.
            tab.viewPager.setCurrentItem(1);
            // Idling lets the pager switch to the public tab before its fragment is read.
            shadowOf(Looper.getMainLooper()).idle();
            PublicGroupsListFragment publicTab = (PublicGroupsListFragment) ((GroupsFragment.PagerAdapter) tab.viewPager.getAdapter()).getItem(1);
            until("the public group", () -> publicRow(publicTab, pub) >= 0);
            RecyclerView publicList = laidOut(publicTab.recyclerView);
            publicList.scrollToPosition(publicRow(publicTab, pub));
            // Scrolling first and laying out again makes the target row bind before its holder is
            // clicked.
            laidOut(publicList).findViewHolderForAdapterPosition(publicRow(publicTab, pub)).itemView.performClick();
            Activity profile = next(main);
            // The null check covers the profile's menu not yet being built.
            until("the supervisor's menu", () -> menuItem(profile, R.id.menu_AddToTop) != null && menuItem(profile, R.id.menu_AddToTop).isVisible()
                    && menuItem(profile, R.id.menu_WarnToManager).isVisible() && menuItem(profile, R.id.menu_DeleteGroup).isVisible());

            shadowOf(profile).clickMenuItem(R.id.menu_AddToTop);
            // A failing json call counts as not on top yet, so polling continues.
            until("on top", () -> {
                try {
                    return onTop(pub);
                } catch (Exception e) {
                    return false;
                }
            });

            shadowOf(profile).clickMenuItem(R.id.menu_WarnToManager);
            android.app.Dialog warn = dialogAfter(null);
            press(warn, DialogInterface.BUTTON_POSITIVE);
            press(dialogAfter(warn), DialogInterface.BUTTON_POSITIVE);
            // The backend's warnings must hold a record for the public group and its owner's id.
            assertTrue(warnings().contains(pub + ":" + id(owner) + "\n"));

            shadowOf(profile).clickMenuItem(R.id.menu_DeleteGroup);
            android.app.Dialog reason = dialogAfter(null);
            editIn(reason.getWindow().getDecorView()).setText("Against the rules");
            press(reason, DialogInterface.BUTTON_POSITIVE);
            press(dialogAfter(reason), DialogInterface.BUTTON_POSITIVE);
            assertTrue(profile.isFinishing());
            // Deleting ends the profile with a result extra "res" of "left", and the group is no
            // longer listed for the owner.
            assertEquals("left", shadowOf(profile).getResultIntent().getStringExtra("res"));
            assertFalse(GroupRulesTest.listed(owner, pub));
        } finally {
            // Clearing the flag keeps later tests from running with supervisor rights.
            Public_Data.ISGroupSupervisor = false;
        }
    }

    /**
     * Walks the fragment adapter's cursor matching the _id column; returns -1 while the cursor is
     * null or lacks the group.
     */
    static int position(Group_List_Fragment mine, String gid) {
        android.database.Cursor c = mine.adapter.getCursor();
        for (int i = 0; c != null && i < c.getCount(); i++)
            if (c.moveToPosition(i) && gid.equals(c.getString(c.getColumnIndex("_id")))) return i;
        return -1;
    }

    /**
     * rows may hold entries other than Group, so only Group rows are compared by gid; the index
     * doubles as the adapter position, and -1 means not yet listed.
     */
    static int publicRow(PublicGroupsListFragment tab, String gid) {
        for (int i = 0; i < tab.rows.size(); i++)
            if (tab.rows.get(i) instanceof ir.melvono.baham.classes.Group
                    && String.valueOf(((ir.melvono.baham.classes.Group) tab.rows.get(i)).getGid()).equals(gid)) return i;
        return -1;
    }
}
