/*
 * Runs an in-app purchase for one product and reports it to the app's server before consuming it
 * locally. setupBilling reads the caller's extras, picks the SKU from the Type extra, starts
 * IabHelper and queries inventory. inventoryListener then either reuses an owned purchase or
 * launches the purchase flow, whose result comes back through onActivityResult to
 * purchaseListener. consumePurchase sends the token and SKU to one of three MainNetwork calls
 * chosen by type, and goldenListener or coinListener consume the purchase only after the server
 * reports success, then show a dialog that closes the activity. The fields type, purchase and
 * productSku are written during setup and purchase and read by every later step.
 */
package ir.melvono.baham;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ir.melvono.baham.classes.ServerJson;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.enums.CoinType;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.tools.mRuntimePermission;
import ir.melvono.baham.util.IabHelper;
import ir.melvono.baham.util.IabResult;
import ir.melvono.baham.util.Inventory;
import ir.melvono.baham.util.Purchase;

public class GetBazaarActivity extends AppCompatActivity {
    IabHelper iabHelper;
    boolean isPremium = false;
    /**
     * Static, so its value is shared by every instance of this activity; setupBilling overwrites
     * it from the Type and SKU extras before any purchase uses it.
     */
    static String productSku = "GoldenUsers8";
    /**
     * type picks both the SKU and the server call: 1 is a group payment, 20 a golden-user payment,
     * any other value a coin payment. coin is the amount added to the local balance after a coin
     * payment succeeds.
     */
    int type=0, coin;
    String extraSku, userName, password,userId;
    /**
     * Set either from inventory, for a purchase still owned, or from purchaseListener after a new
     * purchase; consumePurchase and both response listeners read it.
     */
    Purchase purchase;

    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Log.d("BaHam", "Query inventory finished.");
            // A failed inventory query is not fatal: the purchase flow is launched anyway with
            // request code 1005, and its result is routed through onActivityResult.
            if (result.isFailure()) {
                iabHelper.launchPurchaseFlow(GetBazaarActivity.this, productSku, 1005,
                        purchaseListener, "payload-string");
                Log.d("BaHam", "Failed to query inventory: " + result);
                return;
            }
            Log.d("BaHam", "Query inventory was successful.");
            // An owned purchase is one the server never confirmed, since purchases are consumed
            // only after a successful server reply. Finding one here resends it to the server
            // instead of charging again.
            isPremium = inventory.hasPurchase(productSku);
            purchase = inventory.getPurchase(productSku);
            if (isPremium && purchase!=null)
            {
                consumePurchase();
            }else {
                iabHelper.launchPurchaseFlow(GetBazaarActivity.this, productSku, 1005,
                        purchaseListener, "payload-string");
            }

            Log.d("BaHam", "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
            Log.d("BaHam", "Initial inventory query finished; enabling main UI.");
        }

    };

    IabHelper.OnIabPurchaseFinishedListener purchaseListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase i) {

            // On failure the user is told and the activity closes. A successful result whose SKU
            // differs from productSku is ignored and leaves the activity open.
            if (result.isFailure()) {
                Log.d("BaHam", "Error purchasing: " + result);
                Toast.makeText(getBaseContext(), getResources().getString(R.string.buy_error), Toast.LENGTH_LONG).show();
                finish();
                return;
            } else if (i.getSku().equals(productSku)) {
                purchase = i;
                consumePurchase();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getbazaarlayout);
        // On API 23 and later a runtime billing permission can be requested first; setupBilling
        // then runs from onRequestPermissionsResult instead of here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ("ir.cafebazaar.pardakht".equals("ir.mservices.market")) {
                String[] PERMISSION = {"ir.mservices.market.BILLING"};
                if (!mRuntimePermission.checkSelfPermission(GetBazaarActivity.this, PERMISSION)) {
                    // Request code 500 is matched in onRequestPermissionsResult, which starts
                    // billing on grant or closes the activity on denial.
                    mRuntimePermission.RequestPermission(GetBazaarActivity.this, PERMISSION, getString(R.string.PaymentAccess), 500);
                } else {
                    setupBilling();
                }
            } else if ("ir.cafebazaar.pardakht".equals("com.hrm.android.market.billing")) {
                String[] PERMISSION = {"com.hrm.android.market.permission.PAY_THROUGH_MARKET"};
                if (!mRuntimePermission.checkSelfPermission(GetBazaarActivity.this, PERMISSION)) {
                    mRuntimePermission.RequestPermission(GetBazaarActivity.this, PERMISSION, getString(R.string.PaymentAccess), 500);
                } else {
                    setupBilling();
                }
            } else {
                setupBilling();
            }
        } else {
            setupBilling();
        }
    }

    private void setupBilling() {
        Bundle extras = getIntent().getExtras();
        // All extras are read in one try block, so an exception part way leaves the later fields
        // at their defaults. A missing UserID falls back to Public_Function.MyUserID.
        if (extras != null) {
            try {
                type = extras.getInt("Type");
                extraSku = extras.getString("SKU");
                userName = extras.getString("UName");
                password = extras.getString("PWD");
                coin = extras.getInt("Coin");
                String userid = extras.getString("UserID");
                userId = userid==null? Public_Function.MyUserID(this):userid;
            } catch (Exception ee) {
            }
        }
        ImageView img = (ImageView) findViewById(R.id.imageView1);
        // Type 1 always buys the fixed group SKU; type 20 also reveals imageView1; every other
        // type buys whatever SKU the caller passed.
        switch (type) {
            case 1:
                productSku = "create_group5";
                break;
            case 20:
                img.setVisibility(View.VISIBLE);
                productSku = extraSku;
                break;
            default:
                productSku = extraSku;
                break;
        }
        String base64EncodedPublicKey = "MIHNMA0GCSqGSIb3DQEBAQUAA4G7ADCBtwKBrwC8jpNN7XuQxJTWWRyB7a1Toh/2tvajssOdIXwSEbDwGw9e26ve4bQtHDkTCYnS1GyQZSv/KTrfc2Yg+Etxrkx0Ee7nYQO8XCbKStklB9m27a7DPXitOz5naydpuS2zSZusJBzRsx5+090NvUxfu08nbSDDriqvId9i/oK7zguoFoQqskrcuEw3h0vLLsQkaDN4kfUF9u5Vp8Ud05HkaK5bWk/tdLF5w2qVUyseo0MCAwEAAQ==";
        iabHelper = new IabHelper(this, base64EncodedPublicKey);
        Log.d("BaHam", "Starting setup.");
        try {
            // The inventory query runs even when setup fails; the failure message is only shown as
            // a toast.
            iabHelper.startSetup(new
                                         IabHelper.OnIabSetupFinishedListener() {
                                             public void onIabSetupFinished(IabResult result) {
                                                 if (!result.isSuccess()) {
                                                     mToast.ShowToast(GetBazaarActivity.this, android.R.drawable.ic_dialog_info, result.getMessage());
                                                 }
                                                 iabHelper.queryInventoryAsync(inventoryListener);
                                             }
                                         });
        }catch (Exception ex)

        {
            ex.printStackTrace();
            // The exception is caught after startSetup has thrown, so the error toast is posted to
            // the UI thread before the activity closes.
            runOnUiThread(()-> mToast.ShowToast(GetBazaarActivity.this, android.R.drawable.ic_dialog_alert, getString(R.string.PaymentErrorPleaseTryAgain)));
            finish();
        }
        // This check runs after billing setup has already started; if checkLuckyPatcher returns
        // true, a warning is shown and the activity closes.
        if (Public_Function.checkLuckyPatcher(this)) {
            mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.you_are_bad));
            finish();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 500) {
            // An empty grantResults array is treated as a denial, as is any result other than
            // PERMISSION_GRANTED for the first permission.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupBilling();
            } else {
                mToast.ShowToast(GetBazaarActivity.this, android.R.drawable.ic_dialog_alert, getString(R.string.PaymentAccessDeny));
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void consumePurchase() {
        // The same type switch as in setupBilling chooses the endpoint, and the listener that
        // receives the reply. Only type 20 sends userId, and only the coin call sends userName and
        // password. Token and SKU are trimmed before sending.
        switch (type) {
            case 1:
                MainNetwork.PaidForGroup(getBaseContext(), goldenListener, errorListener, purchase.getToken().trim(), purchase.getSku().trim(), null);
                break;
            case 20:
                MainNetwork.Golden_Me(getBaseContext(), goldenListener, errorListener, purchase.getToken().trim(), purchase.getSku().trim(), null, userId);
                break;
            default:
                MainNetwork.Send_CoinIsPayed(getBaseContext(), coinListener, errorListener, purchase.getToken().trim(), purchase.getSku().trim(), userName, password, null);
                break;
        }
    }

    /**
     * Reached when the payment succeeded but the server call failed. The purchase is left
     * unconsumed, so the next inventory query finds it and resends it.
     */
    private void onNetworkError(VolleyError volleyError) {
        mToast.ShowToast(this, android.R.drawable.ic_dialog_info,getString(R.string.paymentok_but_havent_server));
        finish();
    }

    /**
     * Handles replies for types 1 and 20. The JSON must carry an int "error" and a string "str"; a
     * missing key or bad JSON is caught and printed, and no dialog appears.
     */
    Response.Listener<String> goldenListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        public void handleResponse(String response) {
            if (!isFinishing()) {
                try {
                    JsonParser mParser = new JsonParser();
                    JsonObject objResult = (JsonObject) mParser.parse(response);
                    int error = objResult.get("error").getAsInt();
                    String str = objResult.get("str").getAsString();
                    AlertDialog al = new AlertDialog.Builder(GetBazaarActivity.this).create();
                    // Only -1 means failure; any other value, for example 0 or 1, takes the
                    // success path below.
                    if (error == -1) {//error dialog
                        al.setTitle(getResources().getString(R.string.Error));
                        final AlertDialog finalAl2 = al;
                        al.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                finalAl2.dismiss();
                                GetBazaarActivity.this.finish();
                            }
                        });
                    } else {//success dialog
                        // goldenListener serves only types 1 and 20, so this branch is the type 20
                        // golden purchase, which also stores "g2" as "1". Both branches consume
                        // the purchase the same way.
                        if (type != 1) {
                            ShareData.saveData(getBaseContext(), "g2", "1");
                            iabHelper.consumeAsync(purchase, (x, y) -> GetBazaarActivity.this.runOnUiThread(()->mToast.ShowToast(GetBazaarActivity.this, android.R.drawable.ic_dialog_info,
                                    getResources().getString(R.string.buy_success_ok))));
                        } else {
                            iabHelper.consumeAsync(purchase, (x, y) -> GetBazaarActivity.this.runOnUiThread(()->mToast.ShowToast(GetBazaarActivity.this, android.R.drawable.ic_dialog_info,
                                    getResources().getString(R.string.buy_success_ok))));

                        }

                        al.setTitle(getResources().getString(R.string.Success));
                        al.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GetBazaarActivity.this.finish();
                            }
                        });
                    }
                    // The server's "str" text is the dialog message on both paths. Since the
                    // dialog cannot be cancelled, its OK button is the only way out, and it
                    // finishes the activity.
                    al.setMessage(str);
                    al.setCancelable(false);
                    al.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Handles replies for coin payments, parsed into ServerJson. A CoinType of Gift also puts the
     * server's MID into the result intent.
     */
    Response.Listener<String> coinListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        public void handleResponse(String response) {
            if (!isFinishing()) {
                try {
                    CoinType coinType = (CoinType) getIntent().getExtras().get("CoinType");
                    ServerJson s = (ServerJson) Public_Function.CreateObjectFromJson(ServerJson.class, response);
                    final Intent iCoin = new Intent();
                    if (coinType == CoinType.Gift) iCoin.putExtra("MID", s.getStringMID());
                    // Again only -1 means failure. Consumption runs first, and the balance update,
                    // toast and dialog happen in its callback on the UI thread.
                    if (s.getError() != -1) {
                        iabHelper.consumeAsync(purchase, (x, y) -> GetBazaarActivity.this.runOnUiThread(()->{
                            try {
                                // The local balance changes only for a plain coin purchase made by
                                // the stored user. For example, coin 50 with a current balance of
                                // 120 stores "170".
                                if (coinType == CoinType.Coin && userName.equals(ShareData.getData(getBaseContext(), "uname", ""))) {
                                    Public_Function.SetCoin(getBaseContext(), String.valueOf(coin + Public_Function.GetCoins(GetBazaarActivity.this)));
                                }
                            } catch (Exception ignored) {
                            }
                            mToast.ShowToast(GetBazaarActivity.this, android.R.drawable.ic_dialog_info,
                                    getResources().getString(R.string.buy_success_ok));
                            // The first dialog button returns iCoin, which carries MID for gifts,
                            // and the second returns an empty Intent; both report RESULT_OK.
                            Public_Function.ShowJsonDialog(GetBazaarActivity.this, response, (dialog, which) -> {
                                setResult(RESULT_OK, iCoin);
                                finish();
                            },(dialog, which)->{setResult(RESULT_OK, new Intent());
                                finish();
                            });
                        }));
                    } else {
                        // When the server reports -1, the purchase is not consumed, and either
                        // button returns an empty Intent with RESULT_OK.
                        Public_Function.ShowJsonDialog(GetBazaarActivity.this, response, (dialog, which) -> {
                            setResult(RESULT_OK, new Intent());
                            finish();
                        },(dialog,which)->{
                            setResult(RESULT_OK, new Intent());
                            finish();
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Shared by all three MainNetwork calls in consumePurchase.
     */
    Response.ErrorListener errorListener = this::onNetworkError;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("BaHam", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Results of the purchase flow started with request code 1005 arrive here, and they must
        // reach iabHelper for purchaseListener to be called.
        if (!iabHelper.handleActivityResult(requestCode,
                resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("BaHam", "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is disposed and cleared so no billing callback reaches the destroyed
        // activity; any exception during disposal is ignored.
        try {
            if (iabHelper != null) {
                iabHelper.dispose();
            }
            iabHelper = null;
        } catch (Exception e) {
        }
    }


}
