/*
 * Carries an SKU, price, title, gift text and int counts between Android components as a
 * Parcelable. Either constructor fills it, writeToParcel flattens it, and CREATOR rebuilds it on
 * the other side. getGift turns null into "", getTax turns the int flag into a boolean, and
 * getCoinType maps the Type string to a CoinType.
 */
package ir.melvono.baham.classes;

import android.os.Parcel;
import android.os.Parcelable;

import ir.melvono.baham.enums.CoinType;

public class Coin implements Parcelable {
    /**
     * The Android framework uses this to rebuild Coin objects from a Parcel and to size arrays of
     * them.
     */
    public static final Creator<Coin> CREATOR = new Creator<Coin>() {
        @Override
        public Coin createFromParcel(Parcel in) {
            return new Coin(in);
        }

        @Override
        public Coin[] newArray(int size) {
            return new Coin[size];
        }
    };
    private String SKU, Price, Title, Gift, Type;
    private int Special, Coin, EnGift, tax;


    /**
     * Leaves EnGift and tax at 0 and Type null; the first two have setters.
     */
    public Coin(String gift, String price, String SKU, int special, String title, int coin) {
        Gift = gift;
        Price = price;
        this.SKU = SKU;
        Special = special;
        Title = title;
        Coin = coin;

    }

    /**
     * Reads in exactly the order writeToParcel writes: SKU, Price, Special, Title, Gift, Coin,
     * EnGift. Changing one side without the other shifts every later value.
     */
    protected Coin(Parcel in) {
        SKU = in.readString();
        Price = in.readString();
        Special = in.readInt();
        Title = in.readString();
        Gift = in.readString();
        Coin = in.readInt();
        EnGift = in.readInt();
    }

    public int getEnGift() {
        return EnGift;
    }

    public void setEnGift(int enGift) {
        EnGift = enGift;
    }

    public String getGift() {
        return Gift == null ? "" : Gift;
    }

    public String getPrice() {
        return Price;
    }

    public String getSKU() {
        return SKU;
    }

    public int getSpecial() {
        return Special;
    }

    public String getTitle() {
        return Title;
    }

    public int getCoin() {
        return Coin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(SKU);
        dest.writeString(Price);
        dest.writeInt(Special);
        dest.writeString(Title);
        dest.writeString(Gift);
        dest.writeInt(Coin);
        dest.writeInt(EnGift);
    }

    /**
     * True only when tax is exactly 1; values such as 0, 2 or -1 all give false.
     */
    public boolean getTax() {
        return tax == 1;
    }

    public void setTax(int tax) {
        this.tax = tax;
    }

    public CoinType getCoinType() {
        // Enum.valueOf needs Type to match a CoinType constant name exactly, case included. An
        // unknown name throws IllegalArgumentException and null throws NullPointerException.
        return CoinType.valueOf(Type);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
