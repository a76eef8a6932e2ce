/*
 * Shows the pre-creation dialog for a new group, where the user sees the price, accepts the rules
 * and moves on to picking friends. onCreateView requests the create_group service price, and
 * showServicePrice fills the price label, enables the submit button and chooses its click handler
 * by whether the reported coin balance covers that price. The shared clickListener routes the
 * submit, later and rules buttons, and the rules button fetches a help entry that opens
 * HelpDetail. A RESULT_OK from the friend picker dismisses the dialog and is passed on to the
 * target fragment.
 */
package ir.melvono.baham.groups;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.PaymentService;
import ir.melvono.baham.classes.help;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.enums.PaymentServices;
import ir.melvono.baham.help.HelpDetail;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.shop.GetCoinActivity;
import ir.melvono.baham.tools.pr;

public class GroupGuideDialog extends DialogFragment {

    CheckBox ruleCheckBox;
    Button submitButton;

    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Created here, before any click, because the rules button shows it and both help
        // listeners dismiss it.
        progressDialog = Public_Function.DefinePD(getActivity());

        // The window background is made transparent so only what the inflated layout draws is
        // visible around the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.group_guide_dialog, container, false);

        ruleCheckBox = v.findViewById(R.id.Check);
        v.findViewById(R.id.BTNRule).setOnClickListener(clickListener);
        v.findViewById(R.id.btnLater).setOnClickListener(clickListener);

        submitButton = v.findViewById(R.id.btnSubmit);
        View imgLoading = v.findViewById(R.id.img_loading);

        // The request is asynchronous, and the submit button gets a click listener only inside
        // showServicePrice, so until a valid price arrives this code attaches none to it.
        MainNetwork.Get_Service_Price(getActivity(), PaymentServices.create_group,
                response -> showServicePrice(v, imgLoading, response),
                this::onPriceRequestError);

        return v;
    }

    private void showServicePrice(View v, View imgLoading, String response) {
        // The response can arrive after the fragment is detached, when getString and the captured
        // views are no longer usable, so the whole update is skipped then; the response is still
        // printed below.
        if (isAdded()) {
            try {
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                Type type = new TypeToken<PaymentService>() {
                }.getType();
                // Only the first entry of the returned services list is read; an empty list throws
                // and ends up in the catch below.
                PaymentService service = gson.fromJson(response, type);
                if (service != null) {
                    TextView txtGroupPrice = v.findViewById(R.id.txtGroupPrice);
                    // For a price of 50, the text is "50" converted to Persian digits, a space,
                    // then the Coins string.
                    txtGroupPrice.setText(String.format("%s %s", Public_Function.convertEngNumToFa(
                            String.valueOf(service.getServices().get(0).getPrice())),
                            getString(R.string.Coins)));

                    submitButton.setText(getString(R.string.Accept));
                    submitButton.setEnabled(true);

                    imgLoading.setVisibility(View.GONE);

                    // check if user has enough coins:
                    if (service.getMyCoins() >= Integer.valueOf(service.getServices().get(0).getPrice())) {
                        // set regular onClickListener for submit button:
                        submitButton.setOnClickListener(clickListener);
                    } else {
                        // Example: myCoins 30 and price "50" gives 30 >= 50 false, so tapping
                        // submit opens the buy-coins alert instead of the friend picker. A
                        // non-numeric price makes Integer.valueOf throw after the label and button
                        // have already been updated, leaving the button enabled with no listener.
                        submitButton.setOnClickListener(this::onInsufficientCoinsClick);
                    }
                }
            } catch (Exception ex) {
                // Parse failures are only logged, and the dialog keeps whatever state it had
                // reached.
                ex.printStackTrace();
            }
        }
        pr.Print(response);
    }

    private void onInsufficientCoinsClick(View v) {
        showBuyCoinsAlert();
    }

    private void onPriceRequestError(VolleyError e) {
        // On a failed price request only an error toast appears, and the submit button is never
        // enabled or given a listener by this code.
        mToast.ShowHttpError(getActivity());
    }

    private void showBuyCoinsAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage("\u0627\u0639\u062a\u0628\u0627\u0631 \u0634\u0645\u0627 \u0628\u0631\u0627\u06cc \u0633\u0627\u062e\u062a \u06af\u0631\u0648\u0647 \u06a9\u0627\u0641\u06cc \u0646\u0645\u06cc \u0628\u0627\u0634\u062f\n\u0622\u06cc\u0627 \u0642\u0635\u062f \u062e\u0631\u06cc\u062f \u0633\u06a9\u0647 \u062f\u0627\u0631\u06cc\u062f\u061f");
        // The positive button opens the coin shop; the negative handler is empty, so that button
        // only closes the alert.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.OK), this::onBuyCoinsConfirmed);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.No), GroupGuideDialog::onBuyCoinsDeclined);
        alertDialog.show();
    }

    private static void onBuyCoinsDeclined(DialogInterface dialog, int which) {
    }

    private void onBuyCoinsConfirmed(DialogInterface dialogInterface, int i) {
        // go to Buy coins page:
        Intent intent = new Intent(getActivity(), GetCoinActivity.class);
        // Request code 130 is not handled in onActivityResult, so returning from the shop does not
        // re-check the balance or swap the submit listener.
        startActivityForResult(intent, 130);
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    // Accepting the rules via the checkbox is required before the friend picker
                    // opens; otherwise only a warning toast appears.
                    if (ruleCheckBox.isChecked()) {
                        startActivityForResult(new Intent(getActivity(),
                                SelectFromFriendsActivity.class), 2000);
                    } else {
                        mToast.ShowToast(getActivity(), android.R.drawable.ic_dialog_alert, getString(R.string.YouMustReadRules));
                    }
                    break;
                case R.id.btnLater:
                    getDialog().dismiss();
                    break;
                case R.id.BTNRule:
                    progressDialog.show();
                    // Asks for the help entry keyed "group_rules"; both helpResponseListener and
                    // helpErrorListener dismiss the progress dialog.
                    MainNetwork.Get_HelpDetail(getActivity(), helpResponseListener, helpErrorListener, "group_rules");
                    break;
            }
        }
    };

    Response.Listener<String> helpResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (isAdded()) {
                try {
                    progressDialog.dismiss();
                    Gson gson = new GsonBuilder().create();
                    help p = gson.fromJson(response, help.class);

                    // Only a positive ID opens HelpDetail, otherwise nothing visible happens. A
                    // response that Gson turns into null throws here and shows the error toast
                    // from the catch.
                    if (p.getID() > 0) {
                        Intent intget = new Intent(getActivity(), HelpDetail.class);
                        intget.putExtra("ID", p.getID());
                        intget.putExtra("Name", p.getName());
                        intget.putExtra("Color", p.getColor());
                        intget.putExtra("Color2", p.getColor2());
                        intget.putExtra("EnName", p.getEnName());
                        startActivity(intget);
                    }
                } catch (Exception ex) {
                    mToast.ShowToast(getActivity(), android.R.drawable.ic_dialog_alert, getResources().getString(R.string.profile_link_error));
                }
            }
        }
    };

    Response.ErrorListener helpErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (isAdded()) {
                progressDialog.dismiss();
                mToast.ShowToast(getActivity(), android.R.drawable.ic_dialog_alert, getResources().getString(R.string.profile_link_error));
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2000 is the request code used when the friend picker is started from the submit button.
        if (requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK) {
                getDialog().dismiss();
                // Relies on the caller having set a target fragment and request code; the result
                // is forwarded as RESULT_OK with the host activity's intent.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                        getActivity().getIntent());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                getDialog().dismiss();
            }
        }
    }

}
