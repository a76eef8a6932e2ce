/*
 * Tests of reporting profiles and groups, of guest and owner limits on the profile screen, and of
 * rules the server enforces on follows, friends, paging, medals and group search. The screen tests
 * drive activities that are built directly or reached through next, and they read their outcome
 * from dialogs and toasts. The rule tests skip the screens entirely: they call People.api and
 * check the error field or the size of the returned JSON arrays. Accounts are made fresh in each
 * test, but the backend is shared, so some counts can only be bounded from below.
 */
package ir.melvono.baham.profiles;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.type;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.profiles.People.account;
import static ir.melvono.baham.profiles.People.api;
import static ir.melvono.baham.profiles.People.error;
import static ir.melvono.baham.profiles.People.idOf;
import static ir.melvono.baham.profiles.People.logIn;
import static ir.melvono.baham.profiles.People.profile;
import static ir.melvono.baham.profiles.People.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.SendProfileReportActivity;
import ir.melvono.baham.SendReportActivity;

/** Reports, and the rules the profile jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReportAndRulesTest {

    /**
     * Reads the body text of a framework alert dialog from the standard message view. This is how
     * the success and error messages shown by the report and profile screens are compared.
     */
    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void reportAProfileAndAGroup() throws Exception {
        account("Rp_me");
        String bad = account("Rp_bad");
        logIn("Rp_me");
        ProfileActivity p = profile(bad, "Rp_bad");
        // The report menu item starts SendProfileReportActivity. After the text is sent, a success
        // dialog appears, and its positive button closes the report screen.
        shadowOf(p).clickMenuItem(R.id.action_report_profile);
        Activity report = next(p);
        assertTrue(report instanceof SendProfileReportActivity);
        type(report, R.id.EDTText, "Rude tagline");
        report.findViewById(R.id.BtnSendMessage).performClick();
        // With null as the argument, dialogAfter takes the next dialog shown, whatever it is.
        Dialog done = dialogAfter(null);
        assertEquals(report.getString(R.string.success_sendbadmessagereport), message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(report.isFinishing());

        // Rp_bad creates a private group through the API. The MID field of the reply is the group
        // id, which is then passed as an int extra.
        String gid = com.google.gson.JsonParser.parseString(api("Rp_bad", "Create_Group", "public", "0", "members", "", "name", "Spam group", "logo", ""))
                .getAsJsonObject().get("MID").getAsString();
        // From the group's profile, opened as the public groups list opens it.
        Intent open = new Intent().putExtra("ID", Integer.parseInt(gid)).putExtra("GroupName", "Spam group").putExtra("GroupLogo", "")
                .putExtra("OwnerID", Integer.parseInt(bad)).putExtra("Member", false).putExtra("Parent", "SearchActivity");
        // GroupProfileActivity is built from an intent that carries the extras of a public groups
        // list. The OwnerID extra is Rp_bad's account id, and Member is false.
        Activity groupProfile = Robolectric.buildActivity(ir.melvono.baham.groups.GroupProfileActivity.class, open).setup().get();
        shadowOf(groupProfile).clickMenuItem(R.id.menu_report);
        Activity group = next(groupProfile);
        assertTrue(group instanceof SendReportActivity);
        // The four-letter text "bad" is refused on the client with the TextIsShort toast, and no
        // dialog appears. The longer text that follows gets the server's confirmation dialog.
        type(group, R.id.EDTText, "bad");
        group.findViewById(R.id.BtnSendMessage).performClick();
        assertEquals(group.getString(R.string.TextIsShort), toast());
        type(group, R.id.EDTText, "Spam in every message");
        group.findViewById(R.id.BtnSendMessage).performClick();
        assertTrue(message(dialogAfter(null)).contains("supervisor will look"));
    }

    @Test
    public void guestsAreAskedToLogInAndNobodyReportsTheirOwnProfile() throws Exception {
        // No logIn happens before the profile opens, so the visitor is a guest.
        String star = account("Ru_star");
        ProfileActivity p = profile(star, "Ru_star");
        // A guest tapping follow gets the LoginOrRegister fragment. The follow never reaches the
        // server, which still reports zero followers.
        p.findViewById(R.id.btn_follow).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(p.getSupportFragmentManager().findFragmentByTag("LoginOrRegister"));
        assertTrue(api("Ru_star", "Get_Profile", "user_id", star).contains("\"CFollwer\":0"));

        logIn("Ru_star");
        ProfileActivity mine = profile(star, "Ru_star");
        // A RoboMenu is filled by calling onCreateOptionsMenu and onPrepareOptionsMenu directly.
        // This reads the items as the activity sets them for its own profile: the report item is
        // hidden and the visitors item is shown.
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(mine);
        mine.onCreateOptionsMenu(menu);
        mine.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_report_profile).isVisible());
        assertTrue(menu.findItem(R.id.action_visitors).isVisible());
    }

    @Test
    public void anUnknownUserShowsTheServersErrorAndCloses() throws Exception {
        // An id that no account has. The server's error text is shown in a dialog, and confirming
        // that dialog finishes the activity.
        Intent intent = new Intent().putExtra("userid", "999999").putExtra("User_Name", "nobody");
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        Dialog d = dialogAfter(null);
        assertEquals("This user was not found.", message(d));
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(p.isFinishing());
    }

    @Test
    public void serverRulesForFollowsFriendsAndPaging() throws Exception {
        String me = account("Sr_me");
        // Following oneself is refused with error -1.
        assertEquals(-1, error(api("Sr_me", "Add_Request", "user_id", me)));
        // Unfollowing Sr_x, whom Sr_me never followed, is also refused with -1.
        assertEquals(-1, error(api("Sr_me", "Remove_Request", "user_id", account("Sr_x"))));
        // Friends must be people I follow, at most 4.
        assertEquals(-1, error(api("Sr_me", "SetFriends", "friends", "[{\"user_id\":" + idOf("Sr_x") + ",\"user_username\":\"Sr_x\"}]")));
        // The loop creates 30 accounts. Each one follows Sr_me, and Sr_me follows each one back.
        // The ids of the first five are collected into a JSON array for SetFriends, and five is
        // one more than the allowed four.
        StringBuilder five = new StringBuilder("[");
        for (int i = 0; i < 30; i++) {
            String id = account("Sr_f" + i);
            api("Sr_f" + i, "Add_Request", "user_id", me);
            api("Sr_me", "Add_Request", "user_id", id);
            if (i < 5) five.append(i == 0 ? "" : ",").append("{\"user_id\":").append(id).append("}");
        }
        assertEquals(-1, error(api("Sr_me", "SetFriends", "friends", five + "]")));
        // Pages of 25 from the offset, newest first; the search filters names.
        assertEquals(25, JsonParser.parseString(api("Sr_me", "Get_Users_Friend", "user_id", me, "type", "follower", "offset", "0", "search", "")).getAsJsonArray().size());
        // There are 30 followers. Offset 0 returns a full page of 25, and offset 25 returns the
        // remaining 5.
        assertEquals(5, JsonParser.parseString(api("Sr_me", "Get_Users_Friend", "user_id", me, "type", "follower", "offset", "25", "search", "")).getAsJsonArray().size());
        // The search text is lower case while the account name is Sr_f29, and exactly one match is
        // expected.
        assertEquals(1, JsonParser.parseString(api("Sr_me", "Get_Users_Friend", "user_id", me, "type", "following", "offset", "0", "search", "sr_f29")).getAsJsonArray().size());
        // Everyone follows back, so nobody is a "bad friend"; a block ends the blocked one's follow.
        assertEquals(0, JsonParser.parseString(api("Sr_me", "Get_No_Friends", "offset", "0", "search", "")).getAsJsonArray().size());
        // Sr_me blocks Sr_f0. After the block, Sr_f0 can no longer follow Sr_me, and Sr_me is left
        // following one user who does not follow back.
        api("Sr_me", "Block_For_Chat", "user_id", idOf("Sr_f0"));
        assertEquals(-1, error(api("Sr_f0", "Add_Request", "user_id", me)));
        assertEquals(1, JsonParser.parseString(api("Sr_me", "Get_No_Friends", "offset", "0", "search", "")).getAsJsonArray().size());
        // Real friends follow each other: 29 after the block.
        assertEquals(4, JsonParser.parseString(api("Sr_me", "Get_My_Real_Friends", "user_id", me, "type", "", "offset", "25", "search", "")).getAsJsonArray().size());
    }

    @Test
    public void medalsAreBoughtWithCoinsAndShownOnTheProfile() throws Exception {
        String me = account("Md_buyer");
        // A new account has 100 coins; a level of the Star costs 30; the Helper is not for sale.
        for (int i = 0; i < 3; i++) assertEquals(0, error(api("Md_buyer", "BuyMedal", "medal_id", "101")));
        String refused = api("Md_buyer", "BuyMedal", "medal_id", "102");
        assertEquals(-1, error(refused));
        assertTrue(refused.contains("30 coins"));
        assertEquals(-1, error(api("Md_buyer", "BuyMedal", "medal_id", "200")));
        // mcount counts every user's medals of that level (other tests buy some too).
        assertTrue(JsonParser.parseString(api("Md_buyer", "GetMedalChildList", "medal_id", "100")).getAsJsonArray()
                .get(0).getAsJsonObject().get("mcount").getAsInt() >= 3);
        // The buyer appears among the top users of that medal.
        assertTrue(api("Md_buyer", "GetTopUsersFromThisMedal", "medal_id", "100").contains("Md_buyer"));

        // Each purchase adds one entry to the profile's medals array, so there are three entries.
        com.google.gson.JsonArray medals = JsonParser.parseString(api("Md_buyer", "Get_Profile", "user_id", me)).getAsJsonObject().getAsJsonArray("medals");
        assertEquals(3, medals.size());
        String mid = medals.get(0).getAsJsonObject().get("MID").getAsString();
        // Deleting the medal as a different user name is refused, while its owner's delete
        // succeeds and leaves two medals.
        assertEquals(-1, error(api("Md_other", "DeleteMedal", "mid", mid)));
        assertEquals(0, error(api("Md_buyer", "DeleteMedal", "mid", mid)));
        assertEquals(2, JsonParser.parseString(api("Md_buyer", "Get_Profile", "user_id", me)).getAsJsonObject().getAsJsonArray("medals").size());
    }

    @Test
    public void searchingGroupsNeedsThreeLetters() throws Exception {
        Activity search = Robolectric.buildActivity(ir.melvono.baham.search.SearchActivity.class,
                new Intent().putExtra("From", ir.melvono.baham.enums.AreaType.Groups)).setup().get();
        // Two letters are refused on the client with the TextIsShort toast. Three letters reach
        // the server, and when there are no matches the NoResult view is shown.
        People.search(search, "ab");
        assertEquals(search.getString(R.string.TextIsShort), toast());
        // No listed public group holds "abc": nothing is found.
        People.search(search, "abc");
        until("no result", () -> search.findViewById(R.id.NoResult).getVisibility() == android.view.View.VISIBLE);
    }
}
