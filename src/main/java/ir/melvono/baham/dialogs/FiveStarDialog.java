/*
 * Runs a two-stage rating prompt. The first stage offers a rating button, which asks for
 * confirmation and opens the app's store page. It also offers a later button, which turns the same
 * dialog into a feedback form by replacing both buttons' click handlers. The form sends text
 * longer than five characters through MainNetwork.SendIDEA, and the response or error listener
 * then closes the dialog. The outcome is stored in the shared "Star" value: "7" after the store
 * step or when the feedback reply's positive button is pressed, "1" when the form is put off, and
 * nothing on a network error.
 */
package ir.melvono.baham.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

public class FiveStarDialog extends DialogFragment{

    ProgressDialog progressDialog;
    Button laterButton,okButton;
    TextView messageView;
    EditText feedbackEdit;
    TextInputLayout feedbackLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created here, before any request is sent, so the network listeners can dismiss it.
        progressDialog = Public_Function.DefinePD(getActivity());
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.five_star_dialog, container, false);

        laterButton = (Button) rootView.findViewById(R.id.btnLater);
        okButton = (Button) rootView.findViewById(R.id.btnOK);
        messageView = (TextView) rootView.findViewById(R.id.text);
        feedbackEdit = (EditText)rootView.findViewById(R.id.edtNazar);
        feedbackLayout = (TextInputLayout)rootView.findViewById(R.id.TILNazar);

        // Both buttons start on the shared listener; the later-button branch swaps them over to
        // the feedback handlers.
        laterButton.setOnClickListener(buttonClickListener);
        okButton.setOnClickListener(buttonClickListener);

        return rootView;
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Animation slide_in_top = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
            Animation slide_in_bottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
            switch (view.getId()) {
                case R.id.btnLater:
                    feedbackEdit.clearFocus();
                    // Reveals the feedback field and relabels the buttons, so the same dialog
                    // becomes the feedback form.
                    feedbackLayout.setVisibility(View.VISIBLE);
                    messageView.setText(getString(R.string.SendTicketPLZ));
                    laterButton.setText(getString(R.string.Later));
                    okButton.setText(getString(R.string.send));
                    messageView.startAnimation(slide_in_top);
                    feedbackLayout.startAnimation(slide_in_top);
                    laterButton.startAnimation(slide_in_bottom);
                    okButton.startAnimation(slide_in_bottom);

                    // Replacing the listener means later taps no longer reach buttonClickListener;
                    // this later button records "1" and closes.
                    laterButton.setOnClickListener(view1 -> {
                        ShareData.saveData(getActivity(),"Star","1");
                        getDialog().dismiss();
                    });
                    okButton.setOnClickListener(view1 -> {
                        final String txt = feedbackEdit.getText().toString().trim();
                        // Needs more than five characters after trimming. For example, "great" (5)
                        // only shows a toast, while "great!" (6) is sent.
                        if (txt.length() > 5)
                        {
                            // The progress dialog is shown right after the request is sent, and
                            // both listeners dismiss it.
                            MainNetwork.SendIDEA(getActivity(), responseListener,errorListener, txt);
                            progressDialog.show();
                        }
                        else
                            mToast.ShowToast(getActivity(),android.R.drawable.ic_dialog_alert,getString(R.string.TextIsShort));
                    });
                    break;
                case R.id.btnOK:
                    // The rating button asks for confirmation before leaving the app, and only an
                    // Ok button is set on this alert.
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setMessage(getResources().getString(R.string.GoToBazaar));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.Ok), (dialog, which) -> {

                        try {
                            final String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
                            String url = "";
                            Intent i = new Intent();

                            // The condition compares a literal with itself, so only the first
                            // branch runs: the store URL is opened with ACTION_EDIT.
                            if ("Bazaar".equals("Bazaar")) {
                                url = "bazaar://details?id=" + appPackageName;
                                i.setAction(Intent.ACTION_EDIT);
                            }
                            else if ("Bazaar".equals("Myket")) {
                                url = "myket://comment/#Intent;scheme=comment;package=" + appPackageName + ";end";
                                i.setAction(Intent.ACTION_VIEW);
                            }
                            else if ("Bazaar".equals("PlayStore")) {
                                url = "market://details?id=" + appPackageName;
                                i.setAction(Intent.ACTION_VIEW);
                            }
                            else if ("Bazaar".equals("AvvalMarket")) {
                                url = "market://rate?id=" +appPackageName;
                                i.setAction(Intent.ACTION_VIEW);
                            }
                            else if ("Bazaar".equals("IranApps")) {
                                i.setPackage("ir.tgbs.android.iranapp");
                                url = "iranapps://app/" + appPackageName + "?a=comment&r=5";
                                i.setAction(Intent.ACTION_VIEW);
                            }
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        } catch (Exception anfe) {
                        }

                        // Runs after the try block even when starting the intent failed, so "7" is
                        // stored whether or not the store page opened.
                        ShareData.saveData(getActivity(),"Star","7");
                        FiveStarDialog.this.dismiss();
                    });
                    alertDialog.show();
            }
        }
    };

    Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            // Only the positive button records "7" and closes the dialog; the negative action is
            // null.
            Public_Function.ShowJsonDialog(getActivity(), response, (dialog, which) -> {

                ShareData.saveData(getActivity(),"Star","7");
                FiveStarDialog.this.dismiss();
            }, null);
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
            mToast.ShowToast(getActivity(),android.R.drawable.ic_dialog_alert ,getResources().getString(R.string.http_error));
            // A network error closes the dialog without writing "Star".
            FiveStarDialog.this.dismiss();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog; otherwise the window is
        // set to span the full width.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
