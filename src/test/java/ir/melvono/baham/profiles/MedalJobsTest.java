/*
 * Exercises the medal shop opened from a profile's menu and the medals that a profile shows.
 * buyStar goes from the profile into MedalsListActivity, opens the first medal in
 * MedalDetailActivity, picks its first level, confirms, and returns the reply dialog. tapItem
 * sends touch events because the grids are tapped by touch. Coins and owned medals are also
 * changed directly through the server API, and changes on the profile are awaited with until.
 */
package ir.melvono.baham.profiles;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.profiles.People.account;
import static ir.melvono.baham.profiles.People.api;
import static ir.melvono.baham.profiles.People.laidOut;
import static ir.melvono.baham.profiles.People.logIn;
import static ir.melvono.baham.profiles.People.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.medal.MedalDetailActivity;
import ir.melvono.baham.medal.MedalsListActivity;

/** The medal shop, buying a medal with coins, and the medals on a profile. */
@RunWith(RobolectricTestRunner.class)
public class MedalJobsTest {

    /** A tap (down + up) on a grid's item, as RecyclerItemClickListener reads it. */
    static void tapItem(RecyclerView grid, int position) {
        // The grid must be laid out first, or findViewHolderForAdapterPosition has no holder to
        // touch.
        laidOut(grid);
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        // The touch point is the item's centre in the grid's coordinates, e.g. an item at left 0
        // with width 200 gives x = 100.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows the down by 50 ms, and the main looper is idled so that the click's
        // work runs before the method returns.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static RecyclerView items(Activity a, int id, int n) throws Exception {
        RecyclerView list = a.findViewById(id);
        // Waits until the adapter exists and holds exactly n items, so a list with more or fewer
        // items fails by timing out.
        until(n + " items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        return list;
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** From my profile: the medal shop, the Star, its first level, buy; returns the reply shown. */
    static Dialog buyStar(ProfileActivity p) throws Exception {
        shadowOf(p).clickMenuItem(R.id.action_medals);
        MedalsListActivity shop = next(p);
        // The shop must list two medals with Star first, and Star must offer three levels.
        tapItem(items(shop, R.id.my_recycler_view, 2), 0);
        MedalDetailActivity star = next(shop);
        assertEquals("Star", ((TextView) star.findViewById(R.id.txtStickerName)).getText().toString());
        tapItem(items(star, R.id.my_recycler_view, 3), 0);
        Dialog confirm = dialogAfter(null);
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // The reply is taken from the dialog that follows the accepted confirmation.
        return dialogAfter(confirm);
    }

    @Test
    public void buyAMedalWithCoinsAndSeeItOnMyProfile() throws Exception {
        account("Mj_buyer");
        MainActivity main = logIn("Mj_buyer");
        shadowOf(main).clickMenuItem(R.id.menu_my_profile);
        ProfileActivity p = People.loaded(next(main));

        Dialog bought = buyStar(p);
        assertTrue(message(bought).contains("Bronze star"));
        press(bought, DialogInterface.BUTTON_POSITIVE);
        // The RefreshProfile broadcast makes the profile show the new medal.
        items(p, R.id.medals_list, 1);

        // 100 coins at the start, 30 a level: after two more, the next one is refused by the server.
        api("Mj_buyer", "BuyMedal", "medal_id", "102");
        // From the starting 100 coins, the bronze level and these two purchases cost 3 × 30 = 90,
        // which leaves 10, below the 30 that the next Star level needs.
        api("Mj_buyer", "BuyMedal", "medal_id", "103");
        Dialog refused = buyStar(p);
        assertTrue(message(refused).contains("You need 30 coins"));
    }

    @Test
    public void removeMyMedalAndOpenTheShopFromAnothersMedal() throws Exception {
        String other = account("Mj_other");
        account("Mj_owner");
        // Each account owns one medal before login, so each of the two profiles lists exactly one.
        api("Mj_owner", "BuyMedal", "medal_id", "101");
        api("Mj_other", "BuyMedal", "medal_id", "102");
        MainActivity main = logIn("Mj_owner");
        shadowOf(main).clickMenuItem(R.id.menu_my_profile);
        ProfileActivity p = People.loaded(next(main));

        RecyclerView medals = items(p, R.id.medals_list, 1);
        // Tapping my own medal opens a popup menu, and its Delete item is fired through the menu's
        // listener; the removal asks for confirmation and then shows a reply, and both are
        // accepted.
        laidOut(medals).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_Medal).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.Delete));
        Dialog sure = dialogAfter(null);
        press(sure, DialogInterface.BUTTON_POSITIVE);
        press(dialogAfter(sure), DialogInterface.BUTTON_POSITIVE);
        until("no medal", () -> medals.getAdapter().getItemCount() == 0);

        ProfileActivity theirs = profile(other, "Mj_other");
        RecyclerView theirMedals = items(theirs, R.id.medals_list, 1);
        // On another user's profile the same tap starts the medal shop instead of showing a menu.
        laidOut(theirMedals).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_Medal).performClick();
        assertEquals(MedalsListActivity.class.getName(), shadowOf(theirs).getNextStartedActivity().getComponent().getClassName());
    }
}
