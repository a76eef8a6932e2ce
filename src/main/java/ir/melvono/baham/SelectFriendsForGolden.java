/*
 * Lists the user's friends, paged and searchable through the base class, so one can be chosen as
 * the recipient of a golden-user purchase. onCreateActivity reads price and SKU from the intent.
 * Tapping a friend starts payment for that friend by one of two paths, chosen by
 * PaymentManager.payWithoutMarket, and then closes the screen.
 */
package ir.melvono.baham;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.melvono.baham.classes.LikerList;
import ir.melvono.baham.classes.OpenPayment;
import ir.melvono.baham.enums.PaymentType;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.zarinpal.PaymentManager;
import ir.melvono.baham.zarinpal.models.PayInfo;

public class SelectFriendsForGolden extends BaseSearchActivity {
    /**
     * From the "Price" extra; getLong gives 0 when the key is absent.
     */
    long price;
    String sku;

    @Override
    protected void sendRequest(int page, String search_query) {
        MainNetwork.Get_My_Real_Friends(this, listener, errorListener, Public_Function.MyUserID(this), "", String.valueOf(page), search_query);
    }

    @Override
    protected void onCreateActivity() {
        toolbarTitle = getString(R.string.Please_Select);
        price = getIntent().getExtras().getLong("Price");
        sku = getIntent().getExtras().getString("SKU");
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        LikerList data = usersList.get(position);
        if (PaymentManager.payWithoutMarket()) {
            // Direct path: the chosen friend goes with the PayInfo both as variable data and as
            // its user id.
            PayInfo payInfo = new PayInfo(price,
                    getString(R.string.ChangeToGoldenUser),PaymentType.Golden,sku);

            payInfo.setVariableData(data);
            payInfo.setUserID(String.valueOf(data.getUser_id()));
            PaymentManager.PayWithZarinpal(this, payInfo);
        } else {
            // The recipient is stored through PaymentManager before the purchase activity starts
            // with type 20 and request code 1155.
            PaymentManager.setOpenPaymentInfo(this, new OpenPayment(String.valueOf(data.getUser_id())),PaymentType.Golden);
            Intent intent = new Intent(getBaseContext(), GetBazaarActivity.class);
            intent.putExtra("SKU", sku);
            intent.putExtra("Type", 20);
            intent.putExtra("UserID", String.valueOf(data.getUser_id()));
            startActivityForResult(intent, 1155);
        }
        // Runs after either path, so this screen closes right after payment starts.
        finish();
    }
}
