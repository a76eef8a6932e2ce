/*
 * Serializable bundle that describes one payment: amount, description, payment type, SKU, optional
 * credentials, caller data, a callback and a user ID. PaymentManager passes it as an intent extra.
 * When it reports an open payment, PaymentManager reads the type, credentials and user ID from it.
 */
package ir.melvono.baham.zarinpal.models;

import android.content.Context;

import ir.melvono.baham.enums.PaymentType;
import ir.melvono.baham.share.Public_Function;

import java.io.Serializable;

public class PayInfo implements Serializable {
    private long Amount;
    private String Description;
    private PaymentType paymentType;
    private PaymentCallBack paymentCallBack;
    private Object VariableData;
    private String UserName;
    private String Password;
    private String SKU;
    private String UserID;

    public PaymentCallBack getPaymentCallBack() {
        return paymentCallBack;
    }

    /**
     * Clears every field except UserID, so a later getUserID still returns any ID set earlier.
     */
    public void NULL_ALL() {
        this.Amount = 0;
        this.Description = null;
        this.paymentType = null;
        this.paymentCallBack = null;
        this.VariableData = null;
        this.UserName = null;
        this.Password = null;
        this.SKU = null;
    }

    public void setPaymentCallBack(PaymentCallBack paymentCallBack) {
        this.paymentCallBack = paymentCallBack;
    }

    /**
     * Purchase form; the credentials and UserID stay null until they are set.
     */
    public PayInfo(long mAmount, String mDescription, PaymentType paymentType,
                   String mSKU) {
        this.Amount = mAmount;
        this.Description = mDescription;
        this.paymentType = paymentType;
        this.SKU = mSKU;
    }

    /**
     * Form for when only the payment type and a user ID are known.
     */
    public PayInfo(PaymentType paymentType, String mUserID) {
        this.UserID = mUserID;
        this.paymentType = paymentType;
    }

    public long getAmount() {
        return Amount;
    }

    public void setAmount(long amount) {
        Amount = amount;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public Object getVariableData() {
        return VariableData;
    }

    public void setVariableData(Object variableData) {
        VariableData = variableData;
    }

    /**
     * Null becomes the empty string, so callers can pass the value on without null checks.
     */
    public String getUserName() {
        return UserName == null ? "" : UserName;
    }

    public String getPassword() {
        return Password == null ? "" : Password;
    }

    public void setUserNameAndPassword(String userName, String password) {
        Password = password;
        UserName = userName;
    }

    public String getSKU() {
        return SKU;
    }

    /**
     * Falls back to the current user's ID from Public_Function when none was set, which is why
     * this getter needs a Context.
     */
    public String getUserID(Context context) {
        return UserID == null ? Public_Function.MyUserID(context) : UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }
}
