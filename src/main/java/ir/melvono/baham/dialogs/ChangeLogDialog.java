/*
 * Shows a changelog kept in shared data, in a dialog that only its two buttons can close, with an
 * update button that opens the app's store page. When VForce is "1" the update is forced: the
 * later button becomes an exit button, and closing the dialog finishes the host activity.
 * Otherwise each dismissal adds one to the VLC counter. The counter is reset when the dialog is
 * built while it holds 10 or more.
 */
package ir.melvono.baham.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ir.melvono.baham.R;
import ir.melvono.baham.share.ShareData;

public class ChangeLogDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Set in onCreateView and read again by onClick and onDismiss, so those depend on the view
     * having been created.
     */
    Boolean forceUpdate;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.change_log_dialog_layout, container, false);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        Button laterButton = (Button) rootView.findViewById(R.id.btnLatter);
        Button okButton = (Button) rootView.findViewById(R.id.BtnUpdate);
        TextView ChangeLog = (TextView) rootView.findViewById(R.id.txtChangeLog);
        laterButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        forceUpdate = ShareData.getData(getActivity(),"VForce","0").equals("1");
        // After this reset to "-1", the next dismissal adds one and leaves the counter at 0. For
        // example, a stored "10" becomes "-1" here and "0" after closing.
        if (Integer.valueOf(ShareData.getData(getActivity(),"VLC","0")) >= 10 && !forceUpdate) ShareData.saveData(getActivity(),"VLC","-1");
        ChangeLog.setText(ShareData.getData(getActivity(),"VCLog",""));
        if (forceUpdate)
            laterButton.setText(getString(R.string.exit_title));
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Does nothing when the fragment is no longer attached, so the counter is not incremented
        // in that case.
        if (getActivity() != null) {
            // In the forced case the host activity is finished and the counter is left unchanged.
            if (forceUpdate)
                getActivity().finish();
            else {
                int TheCount = Integer.valueOf(ShareData.getData(getActivity(),"VLC","0")) + 1;
                ShareData.saveData(getActivity(),"VLC",String.valueOf(TheCount));
                super.onDismiss(dialog);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnLatter:
                if (forceUpdate)
                    getActivity().finish();
                else {
                    // Dismissing the dialog runs onDismiss, which adds one to VLC.
                    getDialog().dismiss();
                }
                break;
            case R.id.BtnUpdate:
                try {
                    final String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
                    String url = "";
                    Intent i = new Intent();
                    // The condition compares a literal with itself, so only the first branch runs,
                    // and the intent is limited to one store package.
                    if ("Bazaar".equals("Bazaar")) {
                        url = "bazaar://details?id=" + appPackageName;
                        i.setPackage("com.farsitel.bazaar");
                    } else if ("Bazaar".equals("Myket"))
                        url = "http://myket.ir/app/" + appPackageName;
                    else if ("Bazaar".equals("AvvalMarket"))
                        url = "http://avvalmarket.ir/frontpage/apps/" + appPackageName;
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // Any failure to start the intent, such as no app handling it, is ignored and
                    // the dialog stays open.
                    startActivity(i);
                } catch (Exception anfe) {
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, so the window is
        // sized only when one exists; it then spans the full width with a white background.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }
}
