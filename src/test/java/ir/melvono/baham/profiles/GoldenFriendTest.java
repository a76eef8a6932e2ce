/*
 * Checks two ways that ProfileActivity leads into golden membership. The first test sets up
 * follows through the server API before login: me and pal follow each other, while me only follows
 * star. It then goes from my profile, through the username editor's golden button, to the
 * buy-for-a-friend picker, and checks the payment intent that the picker starts. The second test
 * shows that on a non-golden account the visitors menu item opens OnlyForGoldenUser instead of a
 * visitors list.
 */
package ir.melvono.baham.profiles;

import static ir.melvono.baham.profiles.People.account;
import static ir.melvono.baham.profiles.People.api;
import static ir.melvono.baham.profiles.People.logIn;
import static ir.melvono.baham.profiles.People.rowName;
import static ir.melvono.baham.profiles.People.rows;
import static ir.melvono.baham.profiles.People.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.melvono.baham.GetBazaarActivity;
import ir.melvono.baham.OnlyForGoldenUser;
import ir.melvono.baham.R;
import ir.melvono.baham.SelectFriendsForGolden;

/** The golden-only notice, and choosing the friend a golden membership is bought for. */
@RunWith(RobolectricTestRunner.class)
public class GoldenFriendTest {

    @Test
    public void chooseARealFriendToPayGoldenFor() throws Exception {
        String me = account("Gf_me");
        String pal = account("Gf_pal");
        api("Gf_me", "Add_Request", "user_id", pal);
        api("Gf_pal", "Add_Request", "user_id", me);
        // Gf_star is followed but does not follow back, so it must not appear among the friends
        // offered.
        api("Gf_me", "Add_Request", "user_id", account("Gf_star"));
        ir.melvono.baham.MainActivity main = logIn("Gf_me");
        // My profile, the username editor's golden button, golden membership for a friend.
        shadowOf(main).clickMenuItem(R.id.menu_my_profile);
        ir.melvono.baham.ProfileActivity p = People.loaded(ir.melvono.baham.Screens.next(main));
        shadowOf(p).clickMenuItem(R.id.action_edit_profile);
        People.choose(ir.melvono.baham.Screens.dialogAfter(null), 10);
        Activity editor = ir.melvono.baham.Screens.next(p);
        editor.findViewById(R.id.btn_only_golden_users).performClick();
        Activity golden = ir.melvono.baham.Screens.next(editor);
        // The friend button is enabled only once the price has arrived, so the test polls for that
        // before clicking it.
        ir.melvono.baham.Screens.until("the price", () -> golden.findViewById(R.id.btnGoldenForFriend).isEnabled());
        golden.findViewById(R.id.btnGoldenForFriend).performClick();
        Activity pick = ir.melvono.baham.Screens.next(golden);
        assertTrue(pick instanceof SelectFriendsForGolden);
        // Only the friend who follows back is listed.
        RecyclerView list = rows(pick, 1);
        assertEquals("Gf_pal", rowName(list, 0));
        tapRow(list, 0);
        // Tapping the friend starts GetBazaarActivity for payment, passing on the SKU that the
        // picker itself received and the friend's user id, and finishes the picker.
        Intent pay = shadowOf(pick).getNextStartedActivity();
        assertEquals(GetBazaarActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(pick.getIntent().getStringExtra("SKU"), pay.getStringExtra("SKU"));
        assertEquals(pal, pay.getStringExtra("UserID"));
        assertTrue(pick.isFinishing());
    }

    @Test
    public void aNonGoldenOwnerGetsTheGoldenOnlyNoticeForVisitors() throws Exception {
        account("Gn_me");
        ir.melvono.baham.MainActivity main = logIn("Gn_me");
        shadowOf(main).clickMenuItem(R.id.menu_my_profile);
        ir.melvono.baham.ProfileActivity p = People.loaded(ir.melvono.baham.Screens.next(main));
        // Gn_me never bought golden membership, so the visitors item shows the notice; its golden
        // button starts GoldenUsersActivity and its cancel button finishes the notice.
        shadowOf(p).clickMenuItem(R.id.action_visitors);
        Activity notice = ir.melvono.baham.Screens.next(p);
        assertTrue(notice instanceof OnlyForGoldenUser);
        notice.findViewById(R.id.btn_golden).performClick();
        assertEquals("ir.melvono.baham.GoldenUsersActivity", shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
        notice.findViewById(R.id.btn_cancel_golden).performClick();
        assertTrue(notice.isFinishing());
    }
}
