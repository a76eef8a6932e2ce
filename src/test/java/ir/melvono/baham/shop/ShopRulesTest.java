/*
 * Calls the backend's web API directly over HTTP through api(), and drives GetBazaarActivity and
 * MainNetwork under Robolectric. Together these check the server rules the shop screens rely on:
 * coin balances, buying packs and changing their status, market purchase reports, and the video
 * gift. Every test makes new accounts, with account() or ShopScreens.member, so each balance
 * starts at the server's 100 coins. unpaidMarket resets the market's static paid flag and owned
 * purchases after each test.
 */
package ir.melvono.baham.shop;

import static ir.melvono.baham.Screens.newAccount;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.shop.ShopScreens.marketOwned;
import static ir.melvono.baham.shop.ShopScreens.marketPays;
import static ir.melvono.baham.shop.ShopScreens.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ir.melvono.baham.GetBazaarActivity;
import ir.melvono.baham.MainActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.TestBackend;
import ir.melvono.baham.enums.CoinType;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

/** The rules the shop jobs rest on: the server's refusals, the purchase checks, the video gift. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {

    @After
    public void unpaidMarket() throws Exception {
        marketPays(false);
        marketOwned().clear();
    }

    /** One call to the web API as the given account (id, password "secret12"). */
    static String api(String uid, String op, String... nameValues) throws Exception {
        // Only the values of nameValues are URL-encoded; op and the names are used as given. A
        // trailing name without a value is dropped, because the loop needs both i and i + 1.
        StringBuilder form = new StringBuilder("op=" + op + "&uid=" + uid + "&upw=secret12");
        for (int i = 0; i + 1 < nameValues.length; i += 2)
            form.append('&').append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        // Setting doOutput makes the request a POST with the form as its body. getInputStream
        // reads the whole reply as UTF-8 and throws if the server answers with an HTTP error
        // status.
        HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.ensureStarted() + "/joke_city/v29/index.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    static JsonObject json(String body) {
        // Throws when the body is not a JSON object, for example the plain "100,0" replies of
        // GetMyCoins.
        return JsonParser.parseString(body).getAsJsonObject();
    }

    static int error(String body) {
        return json(body).get("error").getAsInt();
    }

    static String account(String name) throws Exception {
        // Returns the id that api() takes as uid; the phone number is made unique so repeated
        // accounts do not collide.
        return newAccount(name, "secret12", String.format("0914%07d", ir.melvono.baham.Screens.unique()));
    }

    @Test
    public void coinsPayForPacksTooFewCoinsAndOwnedPacksAreRefused() throws Exception {
        String me = account("rules_packs");
        // GetMyCoins replies in plain text, not JSON: two numbers separated by a comma.
        assertEquals("100,0", api(me, "GetMyCoins"));
        // Pack 103 costs 80, so 100 - 80 = 20 is left, and the reply's MID carries that balance.
        assertEquals("20", json(api(me, "BuySticker", "sticker_id", "103")).get("MID").getAsString());
        assertEquals(-1, error(api(me, "BuySticker", "sticker_id", "101"))); // 50 > 20
        assertEquals(-1, error(api(me, "BuySticker", "sticker_id", "103"))); // already mine
        assertEquals(-1, error(api(me, "BuySticker", "sticker_id", "999")));
        assertEquals(0, error(api(me, "BuySticker", "sticker_id", "102"))); // free
        // Refused purchases and the free pack leave the balance at 20.
        assertEquals("20,0", api(me, "GetMyCoins"));

        // a free pack is only deleted; a paid one is deactivated, and got back without paying again
        assertEquals("0", api(me, "ChangeStatusSticker", "active", "0", "sticker_id", "101", "price", "50"));
        assertEquals("1", api(me, "ChangeStatusSticker", "active", "0", "sticker_id", "102", "price", "0"));
        // the default pack everyone has is deactivated, never deleted
        assertEquals(-1, error(api(me, "BuySticker", "sticker_id", "100")));
        // The default pack can be switched off and back on, each giving "1".
        assertEquals("1", api(me, "ChangeStatusSticker", "active", "0", "sticker_id", "100", "price", "100"));
        assertEquals("1", api(me, "ChangeStatusSticker", "active", "1", "sticker_id", "100", "price", "100"));
        assertEquals("1", api(me, "ChangeStatusSticker", "active", "0", "sticker_id", "103", "price", "80"));
        assertTrue(api(me, "getMyStikers").contains("\"Active\":\"0\""));
        // Buying the deactivated 103 again succeeds, and the unchanged 20 shows it charged
        // nothing.
        assertEquals(0, error(api(me, "BuySticker", "sticker_id", "103")));
        assertEquals("20,0", api(me, "GetMyCoins"));
        // GetTransactions checks the password sent in the form, not only upw.
        assertEquals(-1, error(api(me, "GetTransactions", "username", "rules_packs", "password", "wrong12")));
        assertTrue(api(me, "GetTransactions", "username", "rules_packs", "password", "secret12").contains("buy_sticker"));
    }

    @Test
    public void marketReportsCountATokenOnceAndOnlyKnownProducts() throws Exception {
        String me = account("rules_market"), friend = account("rules_friend");
        String[] coins = {"token", "t-1", "sku", "coins_100", "username", "rules_market", "password", "secret12"};
        // The same token t-1 is counted once: the repeat is refused and the balance rises only
        // once, 100 + 100 = 200.
        assertEquals(0, error(api(me, "Send_CoinIsPayed", coins)));
        assertEquals(-1, error(api(me, "Send_CoinIsPayed", coins)));
        assertEquals("200,0", api(me, "GetMyCoins"));
        // Refused in turn: an unknown SKU, a wrong password and an empty token.
        assertEquals(-1, error(api(me, "Send_CoinIsPayed", "token", "t-2", "sku", "coins_9", "username", "rules_market", "password", "secret12")));
        assertEquals(-1, error(api(me, "Send_CoinIsPayed", "token", "t-3", "sku", "coins_100", "username", "rules_market", "password", "nope123")));
        assertEquals(-1, error(api(me, "Send_CoinIsPayed", "token", "", "sku", "coins_100", "username", "rules_market", "password", "secret12")));
        // a gift card gives a code, not coins
        String gift = api(me, "Send_CoinIsPayed", "token", "t-4", "sku", "gift_100", "username", "rules_market", "password", "secret12");
        // The gift reply's MID is an eight-digit code, and the balance stays 200.
        assertTrue(json(gift).get("MID").getAsString().matches("\\d{8}"));
        assertEquals("200,0", api(me, "GetMyCoins"));

        // Golden_Me accepts only the GoldenUsers8 SKU. Token t-5 is accepted right after its
        // refused try, so a refusal does not use a token up; the friend then logs in with MGolden
        // "1".
        assertEquals(-1, error(api(me, "Golden_Me", "token", "t-5", "sku", "coins_100", "user_id", friend)));
        assertEquals(0, error(api(me, "Golden_Me", "token", "t-5", "sku", "GoldenUsers8", "user_id", friend)));
        assertEquals("1", json(api(friend, "Login", "username", "rules_friend", "password", "secret12"))
                .getAsJsonObject("return").get("MGolden").getAsString());
        // PaidForGroup likewise needs create_group5, and t-6 also survives its first refusal.
        assertEquals(-1, error(api(me, "PaidForGroup", "token", "t-6", "sku", "GoldenUsers8")));
        assertEquals(0, error(api(me, "PaidForGroup", "token", "t-6", "sku", "create_group5")));
    }

    @Test
    public void luckyPatcherStopsThePurchaseEvenWhenTheMarketWouldBePaid() throws Exception {
        MainActivity main = member("rules_lucky");
        PackageInfo lucky = new PackageInfo();
        lucky.packageName = "com.chelpus.lackypatch";
        // Installs a package with that name on the shadowed device, which GetBazaarActivity checks
        // for before buying.
        shadowOf(main.getPackageManager()).installPackage(lucky);
        marketPays(true);
        Intent i = new Intent().putExtra("SKU", "coins_100").putExtra("Coin", 100).putExtra("CoinType", CoinType.Coin)
                .putExtra("UName", "rules_lucky").putExtra("PWD", "secret12");
        GetBazaarActivity market = Robolectric.buildActivity(GetBazaarActivity.class, i).setup().get();
        // The activity finishes during setup even though the market would pay; nothing is owned
        // afterwards and the coins stay at 100. The intent carries no Type extra.
        assertTrue(market.isFinishing());
        until("the purchase ends", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(market.getString(R.string.buy_error)));
        assertEquals(0, marketOwned().size());
        assertEquals(100, Public_Function.GetCoins(main));
    }

    @Test
    public void aVideoGiftIsPaidOncePerVideo() throws Exception {
        MainActivity main = member("rules_video");
        // One slot per call, so the second reply cannot overwrite the first; a network failure
        // stores "network", which would make error() throw.
        String[] reply = new String[2];
        MainNetwork.getMyVideoGift(main, r -> reply[0] = r, e -> reply[0] = "network", "ad-7");
        until("the gift", () -> reply[0] != null);
        assertEquals(0, error(reply[0]));
        MainNetwork.getMyVideoGift(main, r -> reply[1] = r, e -> reply[1] = "network", "ad-7");
        until("the second try", () -> reply[1] != null);
        assertEquals(0, error(reply[0]));
        assertEquals(-1, error(reply[1]));
        // One paid gift moves both numbers by 5, from "100,0" to "105,5", showing the second claim
        // added nothing.
        assertEquals("105,5", api(ShareData.getData(main, "MyID", ""), "GetMyCoins"));
    }
}
