/*
 * Covers the user lists reached from a profile: followers, followings, the friends picker limited
 * to four, the single-following picker, likers, visitors and bad friends. Each test first sets up
 * accounts and relations through the server API and then logs in as the owner. It drives each list
 * with the People row helpers, which wait for an expected row count before names are read or rows
 * tapped. When a list would normally return a result to the profile, the test hands it over with
 * receiveResult and then polls the profile's counts or friends until they update.
 */
package ir.melvono.baham.profiles;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.profiles.People.account;
import static ir.melvono.baham.profiles.People.api;
import static ir.melvono.baham.profiles.People.choose;
import static ir.melvono.baham.profiles.People.idOf;
import static ir.melvono.baham.profiles.People.logIn;
import static ir.melvono.baham.profiles.People.profile;
import static ir.melvono.baham.profiles.People.rowName;
import static ir.melvono.baham.profiles.People.rows;
import static ir.melvono.baham.profiles.People.search;
import static ir.melvono.baham.profiles.People.tapRow;
import static ir.melvono.baham.profiles.People.text;
import static ir.melvono.baham.profiles.People.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.melvono.baham.BadFriendActivity;
import ir.melvono.baham.FollowersActivity;
import ir.melvono.baham.FollowingsActivity;
import ir.melvono.baham.LikerListActivity;
import ir.melvono.baham.MainActivity;
import ir.melvono.baham.MyFriendsListActivity;
import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.ProfileReport;
import ir.melvono.baham.R;
import ir.melvono.baham.SimpleSelectFollowingActivity;
import ir.melvono.baham.classes.LikerList;
import ir.melvono.baham.contentprovider.BahamContentProvider;

/** The user lists opened from the profile. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

    /**
     * Opens the logged-in user's own profile from the main menu and waits for it to load; every
     * test except pickOneFollowing starts from here.
     */
    static ProfileActivity myProfile(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_my_profile);
        return People.loaded(next(main));
    }

    @Test
    public void followersListTheOwnerBlocksAFollower() throws Exception {
        String me = account("Fw_owner");
        account("Fw_first");
        account("Fw_second");
        api("Fw_first", "Add_Request", "user_id", me);
        api("Fw_second", "Add_Request", "user_id", me);
        ProfileActivity p = myProfile(logIn("Fw_owner"));

        p.findViewById(R.id.txt_followers).performClick();
        Activity list = next(p);
        assertTrue(list instanceof FollowersActivity);
        // Two followers are expected, and Fw_second, who followed last, must be in the first row.
        RecyclerView rows = rows(list, 2);
        assertEquals("Fw_second", rowName(rows, 0));
        // The header starts with the row count in Persian digits, e.g. "۲ " for the two followers,
        // followed by the user string.
        assertEquals("۲ " + list.getString(R.string.user), text(list, R.id.txtHeader));

        // A chat with the blocked user and one with someone else.
        String blocked = idOf("Fw_second");
        // Two local private-message rows are stored, one owned by the follower about to be blocked
        // and one owned by another id, so the test can see that blocking deletes only that user's
        // chat.
        for (String peer : new String[]{blocked, "42"}) {
            android.content.ContentValues cv = new android.content.ContentValues();
            cv.put("MessageOwnerID", peer);
            list.getContentResolver().insert(BahamContentProvider.CONTENT_URI_PrivateMessage, cv);
        }
        // Option 1 of the row's menu blocks; it asks for confirmation and then shows the server's
        // reply, and both are accepted.
        tapRow(rows, 0);
        choose(dialogAfter(null), 1);
        Dialog confirm = dialogAfter(null);
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        press(dialogAfter(confirm), DialogInterface.BUTTON_POSITIVE);
        until("the row removed", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals("۱ " + list.getString(R.string.user), text(list, R.id.txtHeader));
        // Only the chat owned by "42" may remain after the block.
        android.database.Cursor pv = list.getContentResolver().query(BahamContentProvider.CONTENT_URI_PrivateMessage, new String[]{"MessageOwnerID"}, null, null, null);
        assertEquals(1, pv.getCount());
        pv.moveToFirst();
        assertEquals("42", pv.getString(0));
        pv.close();
        // The server must now count one follower for the owner.
        assertTrue(api("Fw_owner", "Get_Profile", "user_id", me).contains("\"CFollwer\":1"));
        // Back on the profile (the list sets its result only in onDestroy), the count is fetched again.
        shadowOf(p).receiveResult(list.getIntent(), Activity.RESULT_CANCELED, null);
        until("the new count", () -> text(p, R.id.txt_followers).equals(p.getString(R.string.followers_count, "۱")));
    }

    @Test
    public void followingsListTheOwnerUnfollows() throws Exception {
        String me = account("Fg_owner");
        api("Fg_owner", "Add_Request", "user_id", account("Fg_star"));
        ProfileActivity p = myProfile(logIn("Fg_owner"));

        // Here option 1 of the row's menu unfollows; one confirmation removes the row, and the
        // server's following count drops to 0.
        p.findViewById(R.id.txt_followings).performClick();
        Activity list = next(p);
        assertTrue(list instanceof FollowingsActivity);
        RecyclerView rows = rows(list, 1);
        assertEquals("Fg_star", rowName(rows, 0));

        tapRow(rows, 0);
        choose(dialogAfter(null), 1);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        until("the row removed", () -> rows.getAdapter().getItemCount() == 0);
        assertTrue(api("Fg_owner", "Get_Profile", "user_id", me).contains("\"CFollowing\":0"));
    }

    @Test
    public void chooseUpToFourFriendsForTheProfile() throws Exception {
        account("Fr_owner");
        // Five accounts are followed, one more than the picker lets the profile show.
        for (int i = 1; i <= 5; i++)
            api("Fr_owner", "Add_Request", "user_id", account("Fr_pal" + i));
        ProfileActivity p = myProfile(logIn("Fr_owner"));

        p.findViewById(R.id.btn_edit_friends).performClick();
        // The picker is started for a result, so it is built from the captured intent instead of
        // being reached with next.
        Intent started = shadowOf(p).getNextStartedActivityForResult().intent;
        MyFriendsListActivity pick = Robolectric.buildActivity(MyFriendsListActivity.class, started).setup().get();
        RecyclerView rows = rows(pick, 5);
        // All five rows are selected, so done is refused with the NoMore4Firends toast; tapping
        // row 4 a second time leaves four, and done then goes through after one confirmation.
        for (int i = 0; i < 5; i++) tapRow(rows, i);
        pick.findViewById(R.id.img_done).performClick();
        assertEquals(pick.getString(R.string.NoMore4Firends), toast());

        tapRow(rows, 4);
        pick.findViewById(R.id.img_done).performClick();
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());

        // The picker's result is handed back to the profile, which must then show four friend
        // views.
        shadowOf(p).receiveResult(started, Activity.RESULT_OK, null);
        until("4 friends on the profile", () -> ((android.view.ViewGroup) p.findViewById(R.id.friends_list)).getChildCount() == 4);
    }

    @Test
    public void pickOneFollowing() throws Exception {
        account("Pk_owner");
        api("Pk_owner", "Add_Request", "user_id", account("Pk_star"));
        logIn("Pk_owner");
        // Built without an intent; one tap on the only row sets RESULT_OK and returns that row as
        // a LikerList in the Data extra.
        Activity pick = Robolectric.buildActivity(SimpleSelectFollowingActivity.class).setup().get();
        tapRow(rows(pick, 1), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        LikerList chosen = (LikerList) shadowOf(pick).getResultIntent().getSerializableExtra("Data");
        assertEquals("Pk_star", chosen.getUser_username());
    }

    @Test
    public void likersVisitorsAndBadFriendsWithSearch() throws Exception {
        String me = account("Lv_owner");
        account("Lv_alice");
        account("Lv_bob");
        // Both users like the same id. Bob also opens the owner's profile, which makes him the
        // visitor. The owner follows both, and only Bob follows back.
        api("Lv_alice", "Set_Like_or_Unlike", "id", "506", "like", "1");
        api("Lv_bob", "Set_Like_or_Unlike", "id", "506", "like", "1");
        api("Lv_bob", "Get_Profile", "user_id", me);
        api("Lv_owner", "Add_Request", "user_id", idOf("Lv_alice"));
        api("Lv_owner", "Add_Request", "user_id", idOf("Lv_bob"));
        api("Lv_bob", "Add_Request", "user_id", me);
        api("Lv_owner", "Golden_Me", "token", "lv-golden", "sku", "GoldenUsers8", "user_id", ""); // visitors are for golden users
        MainActivity main = logIn("Lv_owner");

        Activity likers = Robolectric.buildActivity(LikerListActivity.class, new Intent().putExtra("ID", "506")).setup().get();
        RecyclerView rows = rows(likers, 2);
        // A two-letter query is refused with the TextIsShort toast and leaves both rows; a
        // three-letter query narrows the list to Alice alone.
        search(likers, "al");
        assertEquals(likers.getString(R.string.TextIsShort), toast());
        assertEquals(2, rows.getAdapter().getItemCount());
        search(likers, "ali");
        // The returned list is not kept; the call only waits until the filter leaves one row.
        rows(likers, 1);
        assertEquals("Lv_alice", rowName(rows, 0));
        tapRow(rows, 0);
        // Tapping a liker starts ProfileActivity with that user's id in the userid extra.
        Intent open = shadowOf(likers).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(idOf("Lv_alice"), open.getStringExtra("userid"));

        ProfileActivity p = myProfile(main);
        shadowOf(p).clickMenuItem(R.id.action_visitors);
        Activity visitors = next(p);
        assertTrue(visitors instanceof ProfileReport);
        assertEquals("Lv_bob", rowName(rows(visitors, 1), 0));
        assertEquals(p.getString(R.string.Lasst200Nafar), text(visitors, R.id.txtContentTitle));

        // Alice is followed by the owner but never followed back, so she must be the only bad
        // friend.
        shadowOf(p).clickMenuItem(R.id.action_bad_friends);
        Activity bad = next(p);
        assertTrue(bad instanceof BadFriendActivity);
        assertEquals("Lv_alice", rowName(rows(bad, 1), 0));
    }
}
