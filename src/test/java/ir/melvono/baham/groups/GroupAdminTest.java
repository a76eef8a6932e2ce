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
import ir.melvono.baham.share.Public_Data;

/** The owner's and the managers' work in the group profile, and the supervisors' moderation from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class GroupAdminTest {

    /** Taps a row of a list that reads touches (RecyclerItemClickListener). */
    static void tap(RecyclerView rv, int pos) {
        // A second tap soon after the first would be a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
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
        shadowOf(Looper.getMainLooper()).idle();
        return ((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    static int memberRow(String userId) {
        for (int i = 0; i < GroupProfileActivity.members_list.size(); i++)
            if (String.valueOf(GroupProfileActivity.members_list.get(i).getUser_id()).equals(userId)) return i;
        throw new AssertionError("no member " + userId);
    }

    /** Jobs 10, 11, 12, 16: members in the profile, one made a manager, one removed (then blocked, then unblocked), invite friends. */
    @Test
    public void ownerManagesMembers() throws Exception {
        String owner = GroupApi.user("aOwner"), helper = GroupApi.user("aHelper"), noisy = GroupApi.user("aNoisy");
        String gid = group(owner, "Gardeners", false, id(helper) + "," + id(noisy));
        MainActivity main = logIn(owner);
        Activity profile = Robolectric.buildActivity(GroupProfileActivity.class, new Intent(main, GroupProfileActivity.class)
                .putExtra("ID", Integer.parseInt(gid)).putExtra("GroupName", "Gardeners").putExtra("GroupLogo", "")
                .putExtra("OwnerID", Integer.parseInt(id(owner))).putExtra("Member", true).putExtra("Parent", "Group_MSG_Activity")).setup().get();
        RecyclerView members = profile.findViewById(R.id.my_recycler_view);
        until("the members", () -> laidOut(members).getAdapter() != null && members.getAdapter().getItemCount() == 3);

        tap(members, memberRow(id(helper)));
        choose(dialogAfter(null), 2);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        until("a manager", reply(true, helper, owner, "GetGroupManagers", "gid", gid));
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);

        tap(members, memberRow(id(noisy)));
        choose(dialogAfter(null), 1);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        until("removed", reply(false, noisy, owner, "Get_moreGroupMembers", "gid", gid, "offset", "0"));

        // The block list holds the removed member; unblocking takes them out.
        profile.findViewById(R.id.BlockList).performClick();
        Activity blocked = next(profile);
        RecyclerView list = blocked.findViewById(R.id.my_recycler_view);
        until("the blocked member", () -> laidOut(list).getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(call(owner, "GetGroupBlockList", "gid", gid, "offset", "0", "search", "").contains(noisy));

        // Invite friends: the owner's button opens the friends list for this group.
        ((GroupProfileActivity) profile).ClickHandler(null);
        Intent invite = shadowOf(profile).getNextStartedActivity();
        assertEquals(InviteFriendsToGroupActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(gid, invite.getStringExtra("GroupID"));

        // Jobs 13, 14: the owner's menu edits the group's description.
        assertTrue(menuItem(profile, R.id.menu_EditGroup).isVisible());
        shadowOf(profile).clickMenuItem(R.id.menu_EditGroup);
        Activity edit = next(profile);
        ir.melvono.baham.Screens.type(edit, R.id.Edt_Desc, "Roses and tulips every week");
        edit.findViewById(R.id.imgDone).performClick();
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        assertTrue(json(owner, "GetGroupInfo", "gid", gid, "offset", "0").toString().contains("Roses and tulips every week"));
    }

    /** Job 18: the supervisor's main menu opens the group names; rejecting one with a reason takes it off the list. */
    @Test
    public void supervisorRejectsAName() throws Exception {
        String owner = GroupApi.user("mOwner");
        GroupTabTest.approve(group(owner, "Warm up", true, ""));
        String gid = group(owner, "Bad words " + owner.substring(owner.indexOf('_') + 1), true, "");
        MainActivity main = logIn("supervisor");
        until("the moderation menu", () -> Public_Data.ISGroupSupervisor && menuItem(main, R.id.menu_confirm_groups).isVisible());
        main.onOptionsItemSelected(menuItem(main, R.id.menu_confirm_group_names));
        Activity confirm = next(main);
        assertTrue(confirm instanceof ConfirmGroupActivity);
        RecyclerView list = confirm.findViewById(R.id.my_recycler_view);
        until("the names", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        int row = -1;
        com.google.gson.JsonArray names = json("supervisor", "GetGroupNames").getAsJsonArray();
        for (int i = 0; i < names.size(); i++)
            if (names.get(i).getAsJsonObject().get("gid").getAsString().equals(gid)) row = i;
        final int at = row;
        laidOut(list).scrollToPosition(at);
        laidOut(list).findViewHolderForAdapterPosition(at).itemView.performClick();
        choose(dialogAfter(null), 0);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        until("rejected", reply(false, "\"gid\":" + gid + ",", "supervisor", "GetGroupNames"));
        assertFalse(json(owner, "GetPublicGroups").toString().contains("\"gid\":" + gid + ","));

        // An ordinary member gets no moderation menu.
        MainActivity plain = logIn(owner);
        shadowOf(Looper.getMainLooper()).idle();
        until("the member's menu", () -> !Public_Data.ISGroupSupervisor && menuItem(plain, R.id.menu_quiz).isVisible());
        assertFalse(menuItem(plain, R.id.menu_confirm_groups).isVisible());
    }
}
