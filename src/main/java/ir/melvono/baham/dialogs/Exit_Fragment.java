/*
 * Shows a title-less exit dialog with three buttons. Cancel closes the dialog, exit finishes the
 * host activity, and the star button opens the app's store page for rating.
 */
package ir.melvono.baham.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import ir.melvono.baham.R;

public class Exit_Fragment extends DialogFragment {

    Button exitButton,cancelButton,starButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must be called before the content view is added, which is why it runs
        // before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.exit_layout, container, false);
        getDialog().setTitle(getResources().getString(R.string.exit_title));
        exitButton = (Button) rootView.findViewById(R.id.btn_exit);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        starButton = (Button)rootView.findViewById(R.id.btn_star);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity directly, and the dialog goes with it.
                getActivity().finish();
            }
        });
        starButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    final String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
                    String url = "";
                    Intent i = new Intent();
                    // The condition compares a literal with itself, so only the first branch runs,
                    // and the store URL is opened with ACTION_EDIT.
                    if ("Bazaar".equals("Bazaar")) {
                        url = "bazaar://details?id=" + appPackageName;
                        i.setAction(Intent.ACTION_EDIT);
                    }
                    else if ("Bazaar".equals("Myket")) {
                        url = "myket://comment/#Intent;scheme=comment;package=" + appPackageName + ";end";
                        i.setAction(Intent.ACTION_VIEW);
                    }
                    i.setData(Uri.parse(url));
                    // Any failure to start the intent, such as no app handling the URL, is
                    // swallowed and the dialog stays open.
                    startActivity(i);
                }
                catch (Exception ignored) {}

            }
        });
        return rootView;
    }
}
