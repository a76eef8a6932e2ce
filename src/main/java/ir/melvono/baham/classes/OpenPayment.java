/*
 * Holds either a friend id or an authority plus a SKU, depending on which constructor builds it;
 * fields the chosen constructor skips stay null.
 */
package ir.melvono.baham.classes;

public class OpenPayment {

    private String Authority,SKU,FriendID;

    public OpenPayment(String friendID) {
        FriendID = friendID;
    }

    public OpenPayment(String authority, String SKU) {
        Authority = authority;
        this.SKU = SKU;
    }

    public String getAuthority() {
        return Authority;
    }

    public String getSKU() {
        return SKU;
    }

    public String getFriendID() {
        return FriendID;
    }
}
