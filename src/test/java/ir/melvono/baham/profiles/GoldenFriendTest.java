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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.melvono.baham.GetBazaarActivity;
import ir.melvono.baham.OnlyForGoldenUser;
import ir.melvono.baham.R;
import ir.melvono.baham.SelectFriendsForGolden;

/** Job 11: the golden-only notice, and choosing the friend a golden membership is bought for. */
@RunWith(RobolectricTestRunner.class)
public class GoldenFriendTest {

    @Test
    public void chooseARealFriendToPayGoldenFor() throws Exception {
        String me = account("Gf_me");
        String pal = account("Gf_pal");
        api("Gf_me", "Add_Request", "user_id", pal);
        api("Gf_pal", "Add_Request", "user_id", me);
        api("Gf_me", "Add_Request", "user_id", account("Gf_star"));
        logIn("Gf_me");
        Intent intent = new Intent().putExtra("Price", 50000L).putExtra("SKU", "golden_1");
        Activity pick = Robolectric.buildActivity(SelectFriendsForGolden.class, intent).setup().get();
        // Only the friend who follows back is listed.
        RecyclerView list = rows(pick, 1);
        assertEquals("Gf_pal", rowName(list, 0));
        tapRow(list, 0);
        Intent pay = shadowOf(pick).getNextStartedActivity();
        assertEquals(GetBazaarActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("golden_1", pay.getStringExtra("SKU"));
        assertEquals(pal, pay.getStringExtra("UserID"));
        assertTrue(pick.isFinishing());
    }

    @Test
    public void theGoldenOnlyNoticeLeadsToGoldenMembership() throws Exception {
        Activity notice = Robolectric.buildActivity(OnlyForGoldenUser.class).setup().get();
        notice.findViewById(R.id.btn_golden).performClick();
        assertEquals("ir.melvono.baham.GoldenUsersActivity", shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
        notice.findViewById(R.id.btn_cancel_golden).performClick();
        assertTrue(notice.isFinishing());
    }
}
