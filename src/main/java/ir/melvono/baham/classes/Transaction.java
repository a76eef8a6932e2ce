package ir.melvono.baham.classes;

import ir.melvono.baham.enums.TransactionType;

/** One coin transaction of GetTransactions: its kind, the coins it moved, a text and its time (s). */
public class Transaction {
    private long ID, Time;
    private int Coins;
    private String Type, Description;

    public long getID() {
        return ID;
    }

    /** null when the server sends a kind this version does not know. */
    public TransactionType getType() {
        try {
            return TransactionType.valueOf(Type);
        } catch (Exception e) {
            return null;
        }
    }

    public int getCoins() {
        return Coins;
    }

    public String getDescription() {
        return Description == null ? "" : Description;
    }

    public long getTime() {
        return Time;
    }
}
