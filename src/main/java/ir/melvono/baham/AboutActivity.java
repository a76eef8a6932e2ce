/*
 * Dialog fragment with no title bar that shows the app's version name. For developer builds,
 * flagged by Public_Data.IsDeveloper, it also shows a link that opens the app's Log.txt in an
 * external text editor.
 */
package ir.melvono.baham;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;

import java.io.File;

public class AboutActivity extends DialogFragment {
    TextView versionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content is set, so it comes ahead of the
        // inflate.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.about, container, false);
        getDialog().setTitle(getString(R.string.about_us));
        versionText = (TextView) view.findViewById(R.id.txt_version);
        PackageInfo pInfo = null;
        // If the package lookup fails, version stays empty and the label shows only the prefix
        // string.
        String version = "";
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText(getResources().getString(R.string.Version) + version);
        if (Public_Data.IsDeveloper) {
            View ShowLog = view.findViewById(R.id.txtShowLog);
            ShowLog.setVisibility(View.VISIBLE);
            ShowLog.setOnClickListener(this::openLogFile);
        }
        return view;
    }

    private void openLogFile(View view) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // The log path is BahamAddress plus "/Log.txt", turned into a shareable URI by
        // Public_Function.fileUri; the grant flags let the editing app read and write it.
        intent.setDataAndType(Public_Function.fileUri(getActivity(), new File(Public_Data.BahamAddress + "/Log.txt")), "text/plain");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(intent);
    }
}
