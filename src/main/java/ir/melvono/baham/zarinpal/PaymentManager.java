/*
 * Static helpers that start a Zarinpal payment screen and keep one pending payment record per
 * payment type. PayWithZarinpal clears PAYMENT_RESULT and starts ZarinPaymentActivity for a result
 * under PAYMENT_REQUEST_CODE. The open-payment methods store Gson JSON in ShareData under the type
 * followed by "PaymentInfo", and one overload also sends it to the server. getOpenPayment reads
 * the record back, and deleteOpenPaymentInfo blanks it.
 */
package ir.melvono.baham.zarinpal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.classes.OpenPayment;
import ir.melvono.baham.enums.PaymentType;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.tools.pr;
import ir.melvono.baham.zarinpal.models.PayInfo;

public class PaymentManager {
    public static final int PAYMENT_REQUEST_CODE = 1155;
    /**
     * Shared static slot, reset to the empty string each time a payment starts.
     */
    public static String PAYMENT_RESULT;

    public static boolean payWithoutMarket() {
        // Compares two fixed string literals, so the result is false.
        return "Bazaar".equals("PlayStore");
    }

    /**
     * Needs an Activity context; the PayInfo travels as a Serializable extra named "data".
     */
    public static void PayWithZarinpal(Context context, PayInfo payInfo) {
        PAYMENT_RESULT = "";
        Intent activity = new Intent(context, ZarinPaymentActivity.class);
        activity.putExtra("data", payInfo);
        ((Activity) context).startActivityForResult(activity, PAYMENT_REQUEST_CODE);
    }


    /**
     * Saves the record locally first, then reports it with the PayInfo credentials and user ID;
     * success responses go to pr.Print and errors to logVolleyError.
     */
    public static void setOpenPaymentInfo(Context context, OpenPayment payMessage, PayInfo payInfo) {
        Gson gson = new Gson();
        String json = gson.toJson(payMessage);
        ShareData.saveData(context, payInfo.getPaymentType() + "PaymentInfo", json);
        MainNetwork.SetZarinPaymentInfo(context, payMessage, payInfo.getUserName(),
                payInfo.getPassword(), pr::Print,
                PaymentManager::logVolleyError, payInfo.getUserID(context));
    }

    private static void logVolleyError(VolleyError result) {
        pr.Print(result.getMessage());
    }
    public static void setOpenPaymentInfo(Context context, OpenPayment payMessage,
                                          PaymentType type) {
        Gson gson = new Gson();
        String json = gson.toJson(payMessage);
        ShareData.saveData(context, type + "PaymentInfo", json);
    }

    public static OpenPayment getOpenPayment(Context context, PaymentType type) {
        String json = ShareData.getData(context, type + "PaymentInfo", "");
        // An empty string, stored by deleteOpenPaymentInfo or present when nothing was saved,
        // means no open payment; unparsable JSON also yields null.
        if (!json.isEmpty())
            try {
                return new GsonBuilder().create()
                        .fromJson(json, new TypeToken<OpenPayment>() {
                        }.getType());
            } catch (Exception ignored) {
                return null;
            }
        else
            return null;
    }

    public static void deleteOpenPaymentInfo(Context context, PaymentType type) {
        ShareData.saveData(context, type + "PaymentInfo", "");
    }


}
