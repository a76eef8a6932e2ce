// Stand-in for Cafe Bazaar's in-app billing service (the market app's billing host, bound with
// ir.cafebazaar.pardakht.InAppBillingService.BIND in package com.farsitel.bazaar). No registry
// serves it and no market app is on a test device or emulator, so this plain stand-in answers in
// its place: billing is supported, the user owns nothing and every payment ends unpaid (the user
// left the market's payment page). Only test code can switch it to paid (the private field
// "paid"); then a payment gives an owned, unconsumed purchase until it is consumed.
package ir.cafebazaar.pardakht;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The market's billing calls (API version 3, type "inapp"), answered in-process. */
public final class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** Set only by test code: the user pays on the market's payment page. */
    private static boolean paid = false;
    /** Unconsumed purchases by token (this process's market "account"). */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    private static long orders = 0;

    private InAppBillingService() {
    }

    /** Binds to the market's billing service; the stand-in market is always there. */
    public static InAppBillingService bind(Context context) {
        return new InAppBillingService();
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) && packageName != null
                ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * Runs the market's payment page for the SKU and gives back what that page returns to the
     * app: "RESULT_CODE" (Activity.RESULT_OK / RESULT_CANCELED) and the "DATA" intent with
     * RESPONSE_CODE and, when paid, INAPP_PURCHASE_DATA (JSON) and INAPP_DATA_SIGNATURE.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        Intent data = new Intent();
        synchronized (owned) {
            for (String[] p : owned.values())
                if (p[0].equals(packageName) && p[1].equals(sku)) {
                    data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
                    result.putInt("RESULT_CODE", Activity.RESULT_OK);
                    result.putParcelable("DATA", data);
                    return result;
                }
            if (!paid) {
                data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
                result.putInt("RESULT_CODE", Activity.RESULT_CANCELED);
            } else {
                orders++;
                String token = "bazaar-token-" + System.currentTimeMillis() + "-" + orders;
                String json = "{\"orderId\":\"order-" + orders + "\",\"packageName\":\"" + packageName
                        + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + System.currentTimeMillis()
                        + ",\"purchaseState\":0,\"developerPayload\":\"" + developerPayload
                        + "\",\"purchaseToken\":\"" + token + "\"}";
                owned.put(token, new String[]{packageName, sku, json});
                data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                data.putExtra("INAPP_PURCHASE_DATA", json);
                data.putExtra("INAPP_DATA_SIGNATURE", "");
                result.putInt("RESULT_CODE", Activity.RESULT_OK);
            }
        }
        result.putParcelable("DATA", data);
        return result;
    }

    /** The package's owned (unconsumed) purchases. */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        synchronized (owned) {
            for (String[] p : owned.values())
                if (p[0].equals(packageName)) {
                    skus.add(p[1]);
                    data.add(p[2]);
                    signatures.add("");
                }
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (owned) {
            String[] p = owned.get(purchaseToken);
            if (p == null || !p[0].equals(packageName)) return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
            owned.remove(purchaseToken);
            return BILLING_RESPONSE_RESULT_OK;
        }
    }
}
