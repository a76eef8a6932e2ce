/*
 * Robolectric tests of the profile screen, run against the test backend. Each test first creates
 * its accounts with People.account, then logs in through the app's own screens, then opens
 * ProfileActivity with the extras that other screens use. Every check pairs what the screen shows
 * with what the server reports back through People.api. The order of these steps matters: the
 * accounts and any follows made through the API must exist before a profile is loaded, because the
 * screen reads its counts only when it loads.
 */
package ir.melvono.baham.profiles;

import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.profiles.People.account;
import static ir.melvono.baham.profiles.People.api;
import static ir.melvono.baham.profiles.People.error;
import static ir.melvono.baham.profiles.People.logIn;
import static ir.melvono.baham.profiles.People.profile;
import static ir.melvono.baham.profiles.People.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.chat.PrivateChatPushes;

/** The profile screen, and following from it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Test
    public void openOwnProfileFromTheMainMenuAndAnotherUsersProfile() throws Exception {
        account("Pro_owner");
        String other = account("Pro_other");
        // Pro_other follows Pro_owner through the API before anyone logs in. The owner's id is cut
        // out of the Get_Profile reply, the same way People.idOf does it. This one follow is why
        // the owner's profile shows one follower and Pro_other's profile shows one following.
        api("Pro_other", "Add_Request", "user_id", api("Pro_other", "Get_Profile", "username", "Pro_owner").replaceAll(".*\"user_id\":(\\d+).*", "$1"));
        MainActivity main = logIn("Pro_owner");

        // The main menu's own-profile item starts ProfileActivity. next returns the started
        // activity, and loaded then waits until the progress bar is gone and the user name is
        // filled.
        shadowOf(main).clickMenuItem(R.id.menu_my_profile);
        ProfileActivity mine = People.loaded(next(main));
        assertEquals("Pro_owner", text(mine, R.id.txt_username));
        assertEquals(mine.getString(R.string.followers_count, "۱"), text(mine, R.id.txt_followers));
        // On one's own profile the follow button is gone and the friend editor is shown instead.
        // For another user's profile the test checks the opposite: the follow button is visible.
        assertEquals(View.GONE, mine.findViewById(R.id.btn_follow).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_edit_friends).getVisibility());

        ProfileActivity theirs = profile(other, "Pro_other");
        assertEquals("Pro_other", text(theirs, R.id.txt_username));
        assertEquals(mine.getString(R.string.followings_count, "۱"), text(theirs, R.id.txt_followings));
        assertEquals(View.VISIBLE, theirs.findViewById(R.id.btn_follow).getVisibility());
    }

    @Test
    public void followAndUnfollowFromTheProfile() throws Exception {
        String me = account("Fol_me"), star = account("Fol_star");
        // The phone is registered for Fol_star before the follow happens. That way the push sent
        // on following is captured, and it can be tapped at the end of the test.
        String phone = PrivateChatPushes.phone(star);
        logIn("Fol_me");
        ProfileActivity p = profile(star, "Fol_star");
        assertEquals(p.getString(R.string.follow), text(p, R.id.btn_follow));

        // The same button does both jobs. Its label switches from follow to unfollow once the
        // server answers, and the follower count and the server's CFollwer field move together:
        // from 0 to 1, and later back to 0.
        p.findViewById(R.id.btn_follow).performClick();
        until("followed", () -> text(p, R.id.btn_follow).equals(p.getString(R.string.unfollow)));
        assertEquals(p.getString(R.string.followers_count, "۱"), text(p, R.id.txt_followers));
        assertTrue(api("Fol_star", "Get_Profile", "user_id", star).contains("\"CFollwer\":1"));
        // Following twice is refused by the server.
        assertEquals(-1, error(api("Fol_me", "Add_Request", "user_id", star)));

        p.findViewById(R.id.btn_follow).performClick();
        until("unfollowed", () -> text(p, R.id.btn_follow).equals(p.getString(R.string.follow)));
        assertEquals(p.getString(R.string.followers_count, "۰"), text(p, R.id.txt_followers));
        assertTrue(api("Fol_star", "Get_Profile", "user_id", star).contains("\"CFollwer\":0"));

        // Fol_star's phone was pushed the follow; its notification opens the follower's profile.
        logIn("Fol_star");
        // tapped returns the intent that the captured notification opens. It must name
        // ProfileActivity and carry the follower's id as userid, even though the follow was undone
        // since then.
        android.content.Intent tap = PrivateChatPushes.tapped(phone);
        assertEquals(ProfileActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(me, tap.getStringExtra("userid"));
    }

    @Test
    public void sendAChatRequestFromTheProfile() throws Exception {
        account("Pm_me");
        String pal = account("Pm_pal");
        MainActivity main = logIn("Pm_me");
        ProfileActivity p = profile(pal, "Pm_pal");
        // The profile's private message menu item starts the chat screen for the shown user, with
        // that user's name in the title.
        shadowOf(p).clickMenuItem(R.id.action_private_message);
        ir.melvono.baham.PrivateMessage_Activity chat = next(p);
        assertEquals("Pm_pal", text(chat, R.id.txtTitle));
        ((android.widget.TextView) chat.findViewById(R.id.emojicon_edit_text)).setText("Hello there");
        // The send is asynchronous, so the test polls the receiver's inbox through the API until
        // the text appears, rather than checking the screen.
        chat.findViewById(R.id.submit_btn).performClick();
        // Pm_pal never chatted with Pm_me: the message reaches Pm_pal as a chat request (Type 1).
        until("the request", () -> inbox("Pm_pal").contains("Hello there"));
        assertTrue(inbox("Pm_pal").contains("\"Type\":1"));
        // Nobody sends a message to their own profile.
        shadowOf(main).clickMenuItem(R.id.menu_my_profile);
        ProfileActivity mine = People.loaded(next(main));
        // The private message item is read from each activity's toolbar menu. It is visible on
        // Pm_pal's profile and hidden on Pm_me's own.
        assertTrue(((android.support.v7.widget.Toolbar) p.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_private_message).isVisible());
        assertEquals(false, ((android.support.v7.widget.Toolbar) mine.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_private_message).isVisible());
    }

    /**
     * Any failure is rethrown unchecked, so the inbox can be read inside an until condition. The
     * reply holds the user's private messages from offset 0.
     */
    static String inbox(String user) {
        try {
            return api(user, "GetPrivateMessage", "bg", "0");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
