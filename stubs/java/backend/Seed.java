// Stand-in for the app's web server (not a library): the catalog data read from stubs/seed.json.
package backend;

import java.util.HashMap;
import java.util.Map;

/** Fixed data the server starts from: a new account's coins and the ops' prices. */
public class Seed {
    /** Coins a new account starts with. */
    public int new_user_coins;
    /** Prices in coins, by op name (e.g. ChangeUsername). */
    public Map<String, Integer> prices = new HashMap<>();

    public int price(String op) {
        Integer p = prices.get(op);
        return p == null ? 0 : p;
    }
}
