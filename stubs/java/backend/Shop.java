// Stand-in for the app's web server (not a library): the shop calls (stickers, coins, market purchases, golden membership).
package backend;

import com.google.gson.Gson;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Shop ops. The catalog (sticker packs and their categories, coin packages, the golden
 * membership's SKU and price, the paid-group SKU, the video gift) comes from
 * stubs/seed-shop.json. A pack with a price is paid with the user's coins. A market purchase
 * is reported with its token and SKU; each token counts once, and an unknown SKU is refused.
 */
public class Shop {
    /** The catalog read from seed-shop.json. */
    public static class Catalog {
        public List<Map<String, Object>> stickers = new ArrayList<>();
        public List<Category> categories = new ArrayList<>();
        public List<Map<String, Object>> coins = new ArrayList<>();
        public Map<String, Object> golden = new LinkedHashMap<>();
        public String group_sku = "";
        public int video_gift_coins;
        /** The pack every user has from the start (the app keeps it with price 100): it can be deactivated, not deleted. */
        public int default_pack;
    }

    public static class Category {
        public long ID;
        public String Title;
        public List<Integer> Stickers = new ArrayList<>();
    }

    /** Everything the shop keeps (one field of State). */
    public static class Data {
        public long nextTransactionId = 1;
        /** Packs by user id. */
        public Map<Long, List<Owned>> stickers = new LinkedHashMap<>();
        public List<Transaction> transactions = new ArrayList<>();
        /** Market purchase tokens already counted. */
        public List<String> tokens = new ArrayList<>();
        /** Paid group creations not used yet, by user id. */
        public Map<Long, Integer> groupCredits = new LinkedHashMap<>();
        /** Gift card codes bought and not used yet: code -> coins. */
        public Map<String, Integer> giftCards = new LinkedHashMap<>();
        /** Rewarded videos already paid: "userId:adId". */
        public List<String> videoGifts = new ArrayList<>();
        /** Open payments outside the market (Zarinpal), by authority. */
        public Map<String, String> openPayments = new LinkedHashMap<>();
    }

    public static class Owned {
        public int id;
        public String active = "1";
    }

    public static class Transaction {
        public long ID, userId, Time;
        public String Type, Description;
        public int Coins;
    }

    static Catalog catalog = new Catalog();
    private static final Random random = new Random();

    static void register(BackendServer s) {
        File f = new File(System.getProperty("backend.seed.shop", "stubs/seed-shop.json"));
        if (f.isFile()) {
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                catalog = new Gson().fromJson(r, Catalog.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        s.op("GetStickersCat", Shop::categories);
        s.op("getStikerList", c -> stickersOf(c.arg("cat_id")));
        s.op("getMyStikers", Shop::myStickers);
        s.op("ChangeStatusSticker", Shop::changeStatus);
        s.op("BuySticker", Shop::buySticker);
        s.op("Get_StickerDetail", c -> stickerByIdOrName(c.arg("id")));
        s.op("Get_StickerDetailWithID", c -> {
            String code = c.arg("id");
            return stickerByIdOrName(code.length() > 3 ? code.substring(0, 3) : code);
        });
        s.op("GetMyCoins", c -> {
            User me = c.me();
            return me.coins + "," + freeCoins(c, me);
        });
        s.op("GetCoinPackages", c -> catalog.coins);
        s.op("GetGoldenInfo", c -> catalog.golden);
        s.op("GetTransactions", Shop::transactions);
        s.op("Send_CoinIsPayed", Shop::coinsPaid);
        s.op("Golden_Me", Shop::goldenPaid);
        s.op("PaidForGroup", Shop::groupPaid);
        s.op("getMyVideoGift", Shop::videoGift);
        s.op("SetZarinPaymentInfo", c -> {
            c.me();
            c.state.shop.openPayments.put(c.arg("authority"), c.arg("sku") + ":" + c.arg("friend_id"));
            return Reply.ok("");
        });
    }

    static Map<String, Object> sticker(int id) {
        for (Map<String, Object> s : catalog.stickers)
            if (((Number) s.get("ID")).intValue() == id) return new LinkedHashMap<>(s);
        return null;
    }

    static int price(Map<String, Object> s) {
        return ((Number) s.get("Price")).intValue();
    }

    static Object categories(Call c) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Category cat : catalog.categories) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", cat.ID);
            m.put("Title", cat.Title);
            m.put("Stickers", stickersOf(String.valueOf(cat.ID)));
            out.add(m);
        }
        return out;
    }

    static List<Map<String, Object>> stickersOf(String catId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Category cat : catalog.categories)
            if (String.valueOf(cat.ID).equals(catId))
                for (int id : cat.Stickers)
                    if (sticker(id) != null) out.add(sticker(id));
        return out;
    }

    /** By id or English name; ID 0 when there is no such pack. */
    static Object stickerByIdOrName(String key) {
        for (Map<String, Object> s : catalog.stickers)
            if (String.valueOf(((Number) s.get("ID")).intValue()).equals(key) || key.equalsIgnoreCase(String.valueOf(s.get("EnName"))))
                return new LinkedHashMap<>(s);
        Map<String, Object> none = new LinkedHashMap<>();
        none.put("ID", 0);
        return none;
    }

    static List<Owned> owned(Call c, User u) {
        return c.state.shop.stickers.computeIfAbsent(u.id, k -> {
            List<Owned> list = new ArrayList<>();
            if (sticker(catalog.default_pack) != null) {
                Owned o = new Owned();
                o.id = catalog.default_pack;
                list.add(o);
            }
            return list;
        });
    }

    static Owned find(List<Owned> list, int id) {
        for (Owned o : list)
            if (o.id == id) return o;
        return null;
    }

    static Object myStickers(Call c) {
        List<Map<String, Object>> out = new ArrayList<>();
        int sort = 1;
        for (Owned o : owned(c, c.me())) {
            Map<String, Object> s = sticker(o.id);
            if (s == null) continue;
            s.put("Active", o.active);
            s.put("sort", sort++);
            out.add(s);
        }
        return out;
    }

    /** Reply "1" on success, "0" otherwise. active "0" with price 0 removes a free pack. */
    static Object changeStatus(Call c) {
        User me = c.me();
        List<Owned> list = owned(c, me);
        int id;
        try {
            id = Integer.parseInt(c.arg("sticker_id"));
        } catch (NumberFormatException e) {
            return "0";
        }
        Owned o = find(list, id);
        Map<String, Object> s = sticker(id);
        if (o == null || s == null) return "0";
        String active = c.arg("active");
        if (price(s) == 0 && id != catalog.default_pack) {
            // A free pack can only be removed (it can be got again for free).
            if (!active.equals("0")) return "0";
            list.remove(o);
            return "1";
        }
        if (!active.equals("0") && !active.equals("1")) return "0";
        o.active = active;
        return "1";
    }

    static Object buySticker(Call c) {
        User me = c.me();
        int id;
        try {
            id = Integer.parseInt(c.arg("sticker_id"));
        } catch (NumberFormatException e) {
            throw new Call.Fail("There is no such sticker pack.");
        }
        Map<String, Object> s = sticker(id);
        if (s == null) throw new Call.Fail("There is no such sticker pack.");
        List<Owned> list = owned(c, me);
        Owned o = find(list, id);
        if (o != null && o.active.equals("1")) throw new Call.Fail("You already have " + s.get("Name") + ".");
        int price = price(s);
        if (o == null) {
            if (me.coins < price)
                throw new Call.Fail("You have " + me.coins + " coins; " + s.get("Name") + " costs " + price + ".");
            me.coins -= price;
            o = new Owned();
            o.id = id;
            list.add(o);
            if (price > 0) transaction(c, me, "buy_sticker", price, "Sticker pack " + s.get("Name"));
        }
        // A paid pack that was deactivated is active again without a second payment.
        o.active = "1";
        return Reply.ok(s.get("Name") + " is in your stickers now.", me.coins);
    }

    static void transaction(Call c, User u, String type, int coins, String description) {
        Transaction t = new Transaction();
        t.ID = c.state.shop.nextTransactionId++;
        t.userId = u.id;
        t.Type = type;
        t.Coins = coins;
        t.Description = description;
        t.Time = System.currentTimeMillis() / 1000;
        c.state.shop.transactions.add(t);
    }

    static int freeCoins(Call c, User u) {
        int free = 0;
        for (Transaction t : c.state.shop.transactions)
            if (t.userId == u.id && t.Type.equals("free_coins")) free += t.Coins;
        return free;
    }

    /** The account named in the call's username/password fields. */
    static User account(Call c) {
        User u = c.state.userByName(c.arg("username"));
        if (u == null || !u.password.equals(c.raw("password")))
            throw new Call.Fail("The username or the password is wrong.");
        return u;
    }

    static Object transactions(Call c) {
        User u = account(c);
        List<Transaction> out = new ArrayList<>();
        for (Transaction t : c.state.shop.transactions)
            if (t.userId == u.id) out.add(t);
        return out;
    }

    /** Counts a market purchase token once. */
    static void useToken(Call c) {
        String token = c.arg("token");
        if (token.isEmpty()) throw new Call.Fail("The purchase has no token.");
        if (c.state.shop.tokens.contains(token)) throw new Call.Fail("This purchase was already counted.");
        c.state.shop.tokens.add(token);
    }

    static Object coinsPaid(Call c) {
        Map<String, Object> pack = null;
        for (Map<String, Object> p : catalog.coins)
            if (String.valueOf(p.get("SKU")).equals(c.arg("sku"))) pack = p;
        if (pack == null) throw new Call.Fail("Unknown coin package.");
        User u = account(c);
        useToken(c);
        int coins = ((Number) pack.get("Coin")).intValue();
        if ("Gift".equals(pack.get("Type"))) {
            String code;
            do {
                code = String.valueOf(10000000 + random.nextInt(90000000));
            } while (c.state.shop.giftCards.containsKey(code));
            c.state.shop.giftCards.put(code, coins);
            transaction(c, u, "add_gift", coins, "Gift card " + code);
            return Reply.ok("Your gift card for " + coins + " coins: " + code, code);
        }
        u.coins += coins;
        transaction(c, u, "add_coins", coins, pack.get("Title") + " (" + coins + " coins)");
        return Reply.ok(coins + " coins are added. You have " + u.coins + " coins.", u.coins);
    }

    static Object goldenPaid(Call c) {
        User me = c.me();
        if (!c.arg("sku").equals(String.valueOf(catalog.golden.get("SKU")))) throw new Call.Fail("Unknown product.");
        User target = me;
        if (c.arg("user_id").matches("\\d{1,18}"))
            target = c.state.users.get(Long.parseLong(c.arg("user_id")));
        if (target == null) throw new Call.Fail("There is no such user.");
        useToken(c);
        target.golden = "1";
        transaction(c, me, "golden_user", 0, target == me ? "Golden membership" : "Golden membership for " + target.username);
        return Reply.ok(target == me ? "You are a golden user now." : target.username + " is a golden user now.");
    }

    static Object groupPaid(Call c) {
        User me = c.me();
        if (!c.arg("sku").equals(catalog.group_sku)) throw new Call.Fail("Unknown product.");
        useToken(c);
        c.state.shop.groupCredits.merge(me.id, 1, Integer::sum);
        return Reply.ok("You can create your group now.");
    }

    static Object videoGift(Call c) {
        User me = c.me();
        String key = me.id + ":" + c.arg("id");
        if (c.arg("id").isEmpty() || c.state.shop.videoGifts.contains(key))
            throw new Call.Fail("This video was already rewarded.");
        c.state.shop.videoGifts.add(key);
        me.coins += catalog.video_gift_coins;
        transaction(c, me, "free_coins", catalog.video_gift_coins, "Video gift");
        return Reply.ok(catalog.video_gift_coins + " coins are added for the video.", me.coins);
    }
}
