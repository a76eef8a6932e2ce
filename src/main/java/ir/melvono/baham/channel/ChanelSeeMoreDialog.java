/*
 * Sells a paid boost for one channel or group. onCreateView reads the arguments, disables submit
 * and asks for the more_view price. showPrice fills in the price and the user's coins and enables
 * submit only when the coins cover the price. submit sends SetMoreView with the id and a "1" or
 * "0" group flag, stores the returned coin count and closes on success. onError handles failures
 * of both requests.
 */
package ir.melvono.baham.channel;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.PaymentService;
import ir.melvono.baham.enums.PaymentServices;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

/**
 * "Support" a channel, or a group (argument "isGroup"): for the more_view price in coins it is
 * shown at the top of the public lists. Arguments: "CID" (String id), "isGroup" (boolean). The
 * price and the user's coins come from Get_Service_Price; the server takes the coins.
 */
public class ChanelSeeMoreDialog extends DialogFragment {
    TextView txtPrice, txtCoins;
    Button btnSubmit;
    View imgLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_chanel_see_more, container, false);
        // Without arguments the dialog acts for a channel, with an id of "".
        final boolean isGroup = getArguments() != null && getArguments().getBoolean("isGroup", false);
        final String id = getArguments() == null ? "" : getArguments().getString("CID", "");
        getDialog().setTitle(isGroup ? R.string.SupportGroup : R.string.SupportChanel);
        ((TextView) v.findViewById(R.id.txtDescription)).setText(isGroup ? R.string.SupportGroupDesc : R.string.SupportChanelDesc);
        txtPrice = v.findViewById(R.id.txtPrice);
        txtCoins = v.findViewById(R.id.txtCoins);
        imgLoading = v.findViewById(R.id.img_loading);
        btnSubmit = v.findViewById(R.id.btnSubmit);
        // Submit stays disabled until showPrice has confirmed that the user can afford the price.
        btnSubmit.setEnabled(false);
        btnSubmit.setOnClickListener(view -> submit(id, isGroup));
        v.findViewById(R.id.btnLater).setOnClickListener(view -> dismiss());
        MainNetwork.Get_Service_Price(getActivity(), PaymentServices.more_view, this::showPrice, this::onError);
        return v;
    }

    private void showPrice(String response) {
        if (!isAdded()) return;
        imgLoading.setVisibility(View.GONE);
        try {
            PaymentService service = (PaymentService) Public_Function.CreateObjectFromJson(PaymentService.class, response);
            // The price is taken from the first service entry and trimmed; an unparsable value
            // falls into the catch block.
            int price = Integer.parseInt(service.getServices().get(0).getPrice().trim());
            txtPrice.setText(getString(R.string.SupportPrice, Public_Function.convertEngNumToFa(String.valueOf(price))));
            txtCoins.setText(getString(R.string.YourCoins, Public_Function.convertEngNumToFa(String.valueOf(service.getMyCoins()))));
            // The coin count from the server is stored locally as well as shown.
            Public_Function.SetCoin(getActivity(), service.getMyCoins());
            // For example, a price of 50 with 30 coins leaves submit disabled and adds the
            // not-enough note.
            btnSubmit.setEnabled(service.getMyCoins() >= price);
            if (service.getMyCoins() < price)
                txtCoins.append("\n" + getString(R.string.NotEnoughCoins));
        } catch (Exception ex) {
            // After any parse failure the error text replaces the price, and submit stays
            // disabled.
            txtPrice.setText(R.string.http_error);
        }
    }

    private void submit(String id, boolean isGroup) {
        // Disabling the button blocks a second purchase while the request runs; only the dialog's
        // second listener enables it again.
        btnSubmit.setEnabled(false);
        imgLoading.setVisibility(View.VISIBLE);
        MainNetwork.SetMoreView(getActivity(), response -> {
            if (!isAdded()) return;
            imgLoading.setVisibility(View.GONE);
            // The reply's MID is the coins left.
            String coins = Public_Function.ShowJsonDialog(getActivity(), response, (d, w) -> {
            }, (d, w) -> btnSubmit.setEnabled(true));
            // The coins are stored only for a non-error reply whose value is all digits.
            if (!Public_Function.ShowJsonDialogISError(response) && coins.matches("\\d+"))
                Public_Function.SetCoin(getActivity(), coins);
            // The dialog closes only on success, so after an error the user can retry.
            if (!Public_Function.ShowJsonDialogISError(response))
                dismiss();
        }, this::onError, id, isGroup ? "1" : "0");
    }

    private void onError(VolleyError error) {
        if (!isAdded()) return;
        imgLoading.setVisibility(View.GONE);
        // The same error text is shown for both requests; after a failed submit the button remains
        // disabled.
        txtPrice.setText(R.string.http_error);
    }
}
