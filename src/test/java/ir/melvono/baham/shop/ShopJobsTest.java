/*
 * Drives the sticker shop and the coin, golden membership and group purchases through the app's
 * activities under Robolectric, against the local backend and the market billing service. Each
 * test starts from MainActivity, either as a guest or as a new logged-in account from
 * ShopScreens.member. It opens screens by menu items or clicks, takes each started activity with
 * next, and polls with until for work that finishes off the main thread. Pack ids, names and
 * prices, and the 100 starting coins, come from the backend: 100 is the default pack, 102 "Hello"
 * is free, 101 "Cats" costs 50 and 103 "Football" costs 80. The market's paid flag and its map of
 * unconsumed purchases are static fields reached by reflection, so they are reset around every
 * test.
 */
package ir.melvono.baham.shop;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.shop.ShopScreens.localPack;
import static ir.melvono.baham.shop.ShopScreens.marketOwned;
import static ir.melvono.baham.shop.ShopScreens.marketPays;
import static ir.melvono.baham.shop.ShopScreens.member;
import static ir.melvono.baham.shop.ShopScreens.tap;
import static ir.melvono.baham.shop.ShopScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ir.melvono.baham.GetBazaarActivity;
import ir.melvono.baham.GoldenUsersActivity;
import ir.melvono.baham.MainActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.classes.Sticker;
import ir.melvono.baham.enums.CoinType;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.util.BahamStickers;

/** The shop jobs through the app's screens, from the launcher's menu, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /**
     * Runs both before and after each test because the market's static state would otherwise carry
     * from one test into the next in the same JVM.
     */
    @Before
    @After
    public void unpaidMarket() throws Exception {
        // On a device the manifest's PicassoProvider starts with the app; the JVM host makes providers on first use.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "ir.melvono.baham2.com.squareup.picasso");
        // Purchases end unpaid unless a test calls marketPays(true). Clearing the owned map drops
        // unconsumed purchases a paid test left behind, which the next GetBazaarActivity would
        // otherwise report instead of starting a new purchase.
        marketPays(false);
        marketOwned().clear();
    }

    /**
     * The panel's header holds one icon per active pack followed by two icons, the shop and then
     * the settings, so tests count its children and index from the end.
     */
    static LinearLayout header(BahamStickers panel) {
        return panel.findViewById(R.id.Linear_sticker_head);
    }

    @Test
    public void browseCategoriesStickersAndDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // a guest's panel offers the login prompt, not the shop
        LinearLayout guestHead = header(new BahamStickers(main, null));
        // The shop icon, second from the end; for a guest it shows a dialog and starts no
        // activity.
        guestHead.getChildAt(guestHead.getChildCount() - 2).performClick();
        assertTrue(dialogAfter(null).isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(main).clickMenuItem(R.id.menu_sticker_shop);
        StickerShop shop = next(main);
        LinearLayout rows = shop.findViewById(R.id.LinearParent);
        // The categories load asynchronously from the server, so the rows appear only after
        // polling.
        until("the categories", () -> rows.getChildCount() == 2);
        assertEquals("Popular", ((TextView) rows.getChildAt(0).findViewById(R.id.TxtRowTitle)).getText().toString());
        LinearLayout popular = rows.getChildAt(0).findViewById(R.id.LinearRow);
        assertEquals(3, popular.getChildCount());

        // a sticker card opens its detail
        popular.getChildAt(0).performClick();
        StickerDetail detail = next(shop);
        // The first card of the Popular row is pack 102, because a row lists its packs last to
        // first.
        assertEquals(102, ((Sticker) detail.getIntent().getSerializableExtra("sticker")).getID());
        // Pack 102 is free, so the button offers to get it rather than to buy it.
        assertEquals(detail.getString(R.string.sticker_get_free), ((TextView) detail.findViewById(R.id.btnGetSticker)).getText().toString());

        // a row opens the category's grid, whose cells open the detail
        rows.getChildAt(1).performClick();
        StickersList list = next(shop);
        RecyclerView grid = list.findViewById(R.id.my_recycler_view);
        // The adapter is set only once the category's packs arrive, hence the null check before
        // counting.
        until("the category's packs", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        tap(grid, 0);
        StickerDetail football = next(list);
        assertEquals("Football", ((TextView) football.findViewById(R.id.txtStickerName)).getText().toString());
        // The price is shown in Persian digits, so the expected text is built through the same
        // convertEngNumToFa conversion.
        assertEquals(football.getString(R.string.sticker_buy, Public_Function.convertEngNumToFa("80")),
                ((TextView) football.findViewById(R.id.btnGetSticker)).getText().toString());
    }

    @Test
    public void getFreeAndPaidPacksThePanelShowsThem() throws Exception {
        MainActivity main = member("shop_getter");
        // Made before any purchase, so the final count at the end of the test checks that the
        // panel refreshes as packs are added.
        BahamStickers panel = new BahamStickers(main, null);
        shadowOf(main).clickMenuItem(R.id.menu_sticker_shop);
        StickerShop shop = next(main);
        LinearLayout rows = shop.findViewById(R.id.LinearParent);
        until("the categories", () -> rows.getChildCount() == 2);

        ((LinearLayout) rows.getChildAt(0).findViewById(R.id.LinearRow)).getChildAt(0).performClick(); // Hello, free (a row lists its packs last to first)
        StickerDetail free = next(shop);
        free.findViewById(R.id.btnGetSticker).performClick();
        Dialog done = dialogAfter(null);
        assertEquals(free.getString(R.string.Success), shadowOf(done).getTitle().toString());
        // A free pack gets a Success dialog and its local row with SActive "1" straight away,
        // without a confirmation step.
        assertEquals("1", localPack(free, 102));

        ((LinearLayout) rows.getChildAt(0).findViewById(R.id.LinearRow)).getChildAt(1).performClick(); // Cats, 50
        StickerDetail paid = next(shop);
        paid.findViewById(R.id.btnGetSticker).performClick();
        // A paid pack first asks for confirmation, and its local row arrives later, hence the wait
        // that follows.
        press(dialogAfter(done), DialogInterface.BUTTON_POSITIVE); // buy for 50 coins?
        until("the pack", () -> "1".equals(localPack(paid, 101)));
        // The account started with 100 coins and Cats cost 50: 100 - 50 = 50.
        assertEquals(50, Public_Function.GetCoins(paid));
        assertEquals(paid.getString(R.string.sticker_owned), ((TextView) paid.findViewById(R.id.btnGetSticker)).getText().toString());

        // Football costs 80 and 50 are left: refused, with the way to buy coins
        ((LinearLayout) rows.getChildAt(1).findViewById(R.id.LinearRow)).getChildAt(1).performClick();
        StickerDetail dear = next(shop);
        dear.findViewById(R.id.btnGetSticker).performClick();
        // The refusal is shown without a server round trip, as the latest dialog, and names the
        // 80-coin price.
        Dialog refused = ShadowAlertDialog.getLatestDialog();
        assertTrue(((TextView) refused.findViewById(android.R.id.message)).getText().toString().contains(Public_Function.convertEngNumToFa("80")));
        press(refused, DialogInterface.BUTTON_POSITIVE);
        // Its positive button sends the user to GetCoinActivity, and pack 103 gets no local row.
        assertEquals(GetCoinActivity.class.getName(), shadowOf(dear).getNextStartedActivity().getComponent().getClassName());
        assertNull(localPack(dear, 103));

        // the default pack 100, Hello and Cats, then the shop and settings icons
        until("the panel", () -> header(panel).getChildCount() == 3 + 2);
    }

    @Test
    public void manageMyStickersFromThePanel() throws Exception {
        MainActivity main = member("shop_manager");
        BahamStickers guestPanel = new BahamStickers(main, null);
        for (int id : new int[]{102, 101}) {
            // Opens StickerDetail directly with a Sticker built by sticker(id), skipping the
            // shop's lists.
            StickerDetail d = Robolectric.buildActivity(StickerDetail.class, new Intent().putExtra("sticker", sticker(id))).setup().get();
            d.findViewById(R.id.btnGetSticker).performClick();
            // Only the paid pack 101 asks for confirmation before buying.
            if (id == 101) press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
            until("pack " + id, () -> "1".equals(localPack(d, id)));
        }
        LinearLayout head = header(guestPanel);
        until("both packs in the panel", () -> head.getChildCount() == 3 + 2);
        // For a member the shop icon starts StickerShop, unlike the guest prompt above; the last
        // icon opens the settings screen.
        head.getChildAt(head.getChildCount() - 2).performClick();
        assertEquals(StickerShop.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        head.getChildAt(head.getChildCount() - 1).performClick();
        StickerSettingsActivity settings = next(main);
        RecyclerView list = settings.findViewById(R.id.my_recycler_view);
        // Hello, Cats, and pack 100 that the screen always keeps
        until("my packs", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // order: move the first pack down one place; the order is kept when the screen closes
        int first = StickerSettingsActivity.Stickers.get(0).getID();
        until("rows", () -> list.findViewHolderForAdapterPosition(1) != null);
        // Calls the screen's touch callback directly instead of simulating a drag; moving position
        // 0 onto 1 should leave the former first pack at index 1.
        settings.touchCallback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        assertEquals(first, StickerSettingsActivity.Stickers.get(1).getID());

        // deactivate the paid pack: it leaves the panel
        int cats = indexOf(101);
        // Tapping the paid pack opens an item list whose first item deactivates it: its SActive
        // becomes "0" and the header drops from 3 + 2 to 2 + 2 icons.
        tap(list, cats);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        until("Cats inactive", () -> "0".equals(localPack(settings, 101)));
        until("the panel without Cats", () -> head.getChildCount() == 2 + 2);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != null);

        // delete the free pack
        tap(list, indexOf(102));
        // For a free pack the first item is delete; choosing it removes the local row and shrinks
        // the list from 3 to 2.
        assertEquals(settings.getString(R.string.delete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        until("Hello deleted", () -> localPack(settings, 102) == null);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * Position of the pack in the settings screen's static list, or -1 when it is absent.
     */
    static int indexOf(int id) {
        for (int i = 0; i < StickerSettingsActivity.Stickers.size(); i++)
            if (StickerSettingsActivity.Stickers.get(i).getID() == id) return i;
        return -1;
    }

    static Sticker sticker(int id) {
        // Builds the Sticker for 101 as "Cats" at 50 coins and for any other id as the free
        // "Hello", matching the server's data so the detail screen buys the right pack.
        return new Sticker(id, id == 101 ? "Cats" : "Hello", id == 101 ? 50 : 0, 8, "", "", "x", id == 101 ? 1 : 0, 0);
    }

    @Test
    public void myCoinsAndAnUnpaidPackage() throws Exception {
        MainActivity main = member("shop_coins");
        // The local balance is set to 3, so a shown 100 can only have come from the server.
        ShareData.saveData(main, "coins", "3");
        shadowOf(main).clickMenuItem(R.id.menu_get_coin);
        GetCoinActivity coins = next(main);
        TextView balance = coins.findViewById(R.id.txtMyCoins);
        until("the balance from the server", () -> balance.getText().toString().contains(Public_Function.convertEngNumToFa("100")));
        RecyclerView packages = coins.findViewById(R.id.my_recycler_view);
        until("the packages", () -> packages.getAdapter() != null && packages.getAdapter().getItemCount() == 3);
        // The first of the three packages carries SKU coins_100, which is handed to
        // GetBazaarActivity.
        tap(packages, 0);
        GetBazaarActivity market = next(coins);
        assertEquals("coins_100", market.getIntent().getStringExtra("SKU"));
        // With the market unpaid the purchase ends with the buy_error toast and leaves nothing
        // owned.
        until("the purchase ends", market::isFinishing);
        assertEquals(market.getString(R.string.buy_error), toast());
        assertEquals(0, marketOwned().size());
    }

    static GetBazaarActivity market(int type, String sku, MainActivity main) {
        // Mirrors the extras the app's screens pass to GetBazaarActivity, with credentials read
        // from what login saved and a fixed 100 coins. Type selects the purchase kind: the tests
        // use 0 for coins, 20 for golden membership and 1 for a group.
        Intent i = new Intent().putExtra("Type", type).putExtra("SKU", sku).putExtra("Coin", 100)
                .putExtra("UName", ShareData.getData(main, "uname", "")).putExtra("PWD", ShareData.getData(main, "upw", ""))
                .putExtra("CoinType", CoinType.Coin);
        return Robolectric.buildActivity(GetBazaarActivity.class, i).setup().get();
    }

    @Test
    public void goldenAndGroupEndUnpaid() throws Exception {
        MainActivity main = member("shop_unpaid");
        // While the market is unpaid, both golden (20) and group (1) purchases end with buy_error,
        // and "g2" stays "0".
        for (int type : new int[]{20, 1}) {
            GetBazaarActivity market = market(type, "GoldenUsers8", main);
            until("the purchase ends", market::isFinishing);
            assertEquals(market.getString(R.string.buy_error), toast());
        }
        assertEquals("0", ShareData.getData(main, "g2", "0"));
    }

    @Test
    public void paidCoinsAreReportedConsumedAndReReportedAfterAFailedReport() throws Exception {
        MainActivity main = member("shop_paid");
        marketPays(true);
        String server = ir.melvono.baham.share.Public_Data.BaseURL;
        // Port 9 on localhost makes the report of the paid purchase fail. The old URL is restored
        // in finally, so a timeout in until cannot leave later tests pointing at it.
        ir.melvono.baham.share.Public_Data.BaseURL = "http://127.0.0.1:9/down";
        GetBazaarActivity first;
        try {
            first = market(0, "coins_100", main);
            until("the report fails", first::isFinishing);
        } finally {
            ir.melvono.baham.share.Public_Data.BaseURL = server;
        }
        // The market was paid but the server was not told: the purchase stays unconsumed in the
        // owned map and the coins stay at 100.
        assertEquals(first.getString(R.string.paymentok_but_havent_server), toast());
        assertEquals(1, marketOwned().size());
        assertEquals(100, Public_Function.GetCoins(main));

        // On the next launch the kept purchase is reported and consumed, so the balance goes 100 +
        // 100 = 200 without a second payment.
        GetBazaarActivity again = market(0, "coins_100", main); // the kept purchase is reported, not bought again
        Dialog done = dialogAfter(null);
        assertEquals(again.getString(R.string.Success), shadowOf(done).getTitle().toString());
        assertEquals(0, marketOwned().size());
        assertEquals(200, Public_Function.GetCoins(main));
        press(done, DialogInterface.BUTTON_POSITIVE);
        // Pressing OK on the success dialog finishes the activity.
        assertTrue(again.isFinishing());

        // the transactions list shows the purchase
        shadowOf(main).clickMenuItem(R.id.menu_get_coin);
        GetCoinActivity coins = next(main);
        shadowOf(coins).clickMenuItem(R.id.action_transactions);
        TransactionsActivity list = next(coins);
        RecyclerView rows = list.findViewById(R.id.my_recycler_view);
        until("the transactions", () -> rows.getAdapter() != null);
        // The one reported purchase gives one row, and the empty-state text is hidden.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.txt_no_transactions).getVisibility());
    }

    @Test
    public void paidGoldenMembershipAndPaidGroup() throws Exception {
        MainActivity main = member("shop_golden");
        GoldenUsersActivity golden = Robolectric.buildActivity(GoldenUsersActivity.class).setup().get();
        TextView price = golden.findViewById(R.id.txtGoldenPrice);
        // The price is loaded from the server, so its text starts empty.
        until("the price", () -> price.getText().length() > 0);
        golden.findViewById(R.id.btnGoldenForMe).performClick();
        // The golden button starts the payment with Type 20 and SKU GoldenUsers8; that same intent
        // is then used to build GetBazaarActivity.
        Intent pay = shadowOf(golden).getNextStartedActivity();
        assertEquals(20, pay.getIntExtra("Type", 0));
        assertEquals("GoldenUsers8", pay.getStringExtra("SKU"));

        marketPays(true);
        GetBazaarActivity market = Robolectric.buildActivity(GetBazaarActivity.class, pay).setup().get();
        Dialog done = dialogAfter(null);
        assertEquals(market.getString(R.string.Success), shadowOf(done).getTitle().toString());
        // Consumption finishes after the success dialog appears; any exception while reading the
        // map counts as not yet consumed, so polling continues.
        until("consumed", () -> { try { return marketOwned().isEmpty(); } catch (Exception e) { return false; } });
        assertEquals("1", ShareData.getData(main, "g2", ""));

        // A group purchase with a null SKU; its success dialog is the one after the golden dialog,
        // and its message mentions "group".
        GetBazaarActivity group = market(1, null, main);
        Dialog groupDone = dialogAfter(done);
        assertEquals(group.getString(R.string.Success), shadowOf(groupDone).getTitle().toString());
        assertTrue(((TextView) groupDone.findViewById(android.R.id.message)).getText().toString().contains("group"));
    }

    @Test
    public void transactionsEmptyState() throws Exception {
        MainActivity main = member("shop_empty");
        shadowOf(main).clickMenuItem(R.id.menu_get_coin);
        GetCoinActivity coins = next(main);
        shadowOf(coins).clickMenuItem(R.id.action_transactions);
        TransactionsActivity list = next(coins);
        // A new account has no transactions, so the screen ends by showing the empty-state text.
        until("the empty state", () -> list.findViewById(R.id.txt_no_transactions).getVisibility() == View.VISIBLE);
    }
}
