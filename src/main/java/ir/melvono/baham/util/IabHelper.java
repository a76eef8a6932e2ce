/*
 * startSetup binds the billing service, checks the key and billing support, and sets mSetupDone.
 * queryInventoryAsync, launchPurchaseFlow and consumeAsync then call the service, and each answers
 * its listener through a post to a main-thread Handler. A purchase flow is open while
 * mPurchaseListener is set; handleActivityResult matches mRequestCode, clears the listener and
 * turns the intent's extras into an IabResult and a Purchase. dispose clears the service and the
 * flags, after which setup, queries, purchases and consumes report IABHELPER_NOT_SET_UP.
 */
package ir.melvono.baham.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import ir.cafebazaar.pardakht.InAppBillingService;

/**
 * In-app billing through the market's billing service (Cafe Bazaar, API 3, type "inapp"). Every
 * step is asynchronous: its listener runs later on the main thread. Setup checks the app's public
 * key and that the market supports billing for this package; nothing else works before setup
 * has succeeded. One purchase flow at a time; its result comes back through
 * handleActivityResult with the request code given to launchPurchaseFlow.
 */
public class IabHelper {
    /**
     * Codes the billing service returns; 0 is the only success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /**
     * Codes made here are negative, so they never clash with service codes. getResponseDesc has no
     * text for IABHELPER_ERROR_BASE itself.
     */
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_NOT_SET_UP = -1009;
    public static final int IABHELPER_BAD_KEY = -1010;
    public static final int IABHELPER_FLOW_IN_PROGRESS = -1011;

    static final String ITEM_TYPE_INAPP = "inapp";
    static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * All listener calls go through this main-thread handler, so they run after the calling method
     * has returned.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InAppBillingService mService;
    private boolean mSetupDone = false, mDisposed = false;
    /**
     * Set for one purchase flow. A non-null mPurchaseListener marks the flow as open and blocks a
     * second launch.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Only a completed setup is refused; the check runs before posting.
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        mHandler.post(() -> {
            IabResult result;
            // These checks run when the post executes, so a dispose or a finishing activity in the
            // meantime turns the attempt into a cancelled setup.
            if (mDisposed || (mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                result = new IabResult(IABHELPER_NOT_SET_UP, "Billing setup was cancelled.");
            } else if (!isPublicKey(mSignatureBase64)) {
                result = new IabResult(IABHELPER_BAD_KEY, "The app's public key is not valid.");
            } else {
                mService = InAppBillingService.bind(mContext);
                // A failed bind counts as billing unavailable.
                int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                        : mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    mSetupDone = true;
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
                } else {
                    // Dropping the service on any failure keeps the helper unusable until a new
                    // setup succeeds.
                    mService = null;
                    result = new IabResult(response, "Error checking for billing v3 support.");
                }
            }
            if (listener != null) listener.onIabSetupFinished(result);
        });
    }

    /** The key must be a base64 X.509 RSA public key. */
    private static boolean isPublicKey(String base64) {
        try {
            // Accepts only text that decodes from base64 and parses as an X.509 RSA key; any
            // failure is logged and gives false.
            KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)));
            return true;
        } catch (Exception e) {
            Log.d("BaHam", "Invalid public key: " + e);
            return false;
        }
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mHandler.post(() -> {
            // The listener is called here without a null check, so it must be given.
            if (!mSetupDone || mDisposed) {
                listener.onQueryInventoryFinished(new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up."), null);
                return;
            }
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            // A bundle without RESPONSE_CODE is treated as a general error.
            int response = owned.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ERROR);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onQueryInventoryFinished(new IabResult(response, "Error refreshing inventory."), null);
                return;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            Inventory inventory = new Inventory();
            try {
                for (int i = 0; data != null && i < data.size(); i++) {
                    // Signatures pair with purchases by index; a missing one becomes "".
                    Purchase p = new Purchase(data.get(i), signatures != null && i < signatures.size() ? signatures.get(i) : "");
                    // One bad or tokenless purchase fails the whole query with
                    // IABHELPER_BAD_RESPONSE and no inventory, instead of returning a partial
                    // list.
                    if (p.getToken() == null || p.getToken().isEmpty())
                        throw new IllegalStateException("Purchase without a token");
                    inventory.addPurchase(p);
                }
            } catch (Exception e) {
                listener.onQueryInventoryFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
                return;
            }
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
        });
    }

    /**
     * Opens the market's payment page for the SKU. The page's result reaches
     * handleActivityResult (through the activity's onActivityResult on a device; the stand-in
     * market hands it back directly).
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult failure = null;
        // The checks run in order: setup, open flow, closing screen. The first failure is posted
        // with a null purchase, and the flow state is left untouched.
        if (!mSetupDone || mDisposed)
            failure = new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up.");
        else if (mPurchaseListener != null)
            failure = new IabResult(IABHELPER_FLOW_IN_PROGRESS, "Another purchase is in progress.");
        else if (act.isFinishing())
            failure = new IabResult(IABHELPER_USER_CANCELLED, "The purchase screen was closed.");
        if (failure != null) {
            final IabResult f = failure;
            mHandler.post(() -> {
                if (listener != null) listener.onIabPurchaseFinished(f, null);
            });
            return;
        }
        // The request code and listener are stored before the service is asked, so
        // handleActivityResult recognises the answer.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        Bundle page = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        // Without RESULT_CODE the page counts as cancelled, which handleActivityResult reports as
        // IABHELPER_USER_CANCELLED.
        final int resultCode = page.getInt("RESULT_CODE", Activity.RESULT_CANCELED);
        final Intent data = page.getParcelable("DATA");
        // Posting delivers the outcome after this method returns, like every other listener call.
        mHandler.post(() -> handleActivityResult(requestCode, resultCode, data));
    }

    /** True when the result belongs to the purchase flow (it is then handled here). */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or arriving when no flow is open, are left for the
        // caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before anything else, so a repeated result is ignored and a new flow may start.
        // A disposed helper swallows the result without calling back.
        mPurchaseListener = null;
        if (mDisposed) return true;
        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A missing RESPONSE_CODE counts as OK, so success then rests on the result code and
            // the purchase data.
            int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // RESULT_OK with response 0 needs parseable purchase data. RESULT_OK with another
            // response reports that response. Any other result code reports
            // IABHELPER_USER_CANCELLED, whatever the response says.
            if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                if (purchaseData == null) {
                    result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData");
                } else {
                    try {
                        purchase = new Purchase(purchaseData, signature);
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } catch (Exception e) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(response, "Problem purchashing item.");
            } else {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            }
        }
        // The purchase reaches the listener only with a successful result.
        if (listener != null) listener.onIabPurchaseFinished(result, result.isSuccess() ? purchase : null);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mHandler.post(() -> {
            IabResult result;
            // A purchase without a token is rejected before the service is called.
            if (!mSetupDone || mDisposed)
                result = new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up.");
            else if (purchase == null || purchase.getToken() == null || purchase.getToken().isEmpty())
                result = new IabResult(IABHELPER_BAD_RESPONSE, "PurchaseInfo is missing token.");
            else {
                int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                // The service's own code becomes the result, with the SKU in the message.
                result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
            }
            if (listener != null) listener.onConsumeFinished(purchase, result);
        });
    }

    public void dispose() {
        // Afterwards, pending posts see mDisposed and report not set up, and handleActivityResult
        // returns false because no flow is open.
        mSetupDone = false;
        mDisposed = true;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Codes not listed, IABHELPER_ERROR_BASE included, give "Unknown error" plus the number, e.g.
     * -1000 gives "Unknown error -1000".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "User Canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "Item unavailable";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "Developer Error";
            case BILLING_RESPONSE_RESULT_ERROR: return "Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "Item Already Owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "Item not owned";
            case IABHELPER_BAD_RESPONSE: return "Bad response received";
            case IABHELPER_USER_CANCELLED: return "User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
            case IABHELPER_NOT_SET_UP: return "Billing is not set up";
            case IABHELPER_BAD_KEY: return "Invalid public key";
            case IABHELPER_FLOW_IN_PROGRESS: return "Purchase flow in progress";
            default: return "Unknown error " + code;
        }
    }
}
