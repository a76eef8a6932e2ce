/*
 * Parses the market's purchase JSON once, in the constructor, into fields and keeps the raw text
 * and its signature beside them. A malformed string throws JSONException. Missing keys become
 * empty strings or zero through the opt readers.
 */
package ir.melvono.baham.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase as the market reports it (its purchase data JSON). */
public class Purchase {
    String mOrderId, mPackageName, mSku, mDeveloperPayload, mToken, mOriginalJson, mSignature;
    long mPurchaseTime;
    int mPurchaseState;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // The token is read from "token" when present, otherwise from "purchaseToken", otherwise
        // it is an empty string.
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
