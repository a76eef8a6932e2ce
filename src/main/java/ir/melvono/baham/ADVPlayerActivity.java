/*
 * Shows a Tapsell video ad taken from the "ADV" intent extra and acts on its reward result in one
 * of two modes chosen by the "ShowNotification" extra. With the flag set, the stored settings
 * decide whether to ask the user first, to close at once, or to show the ad. A completed view then
 * requests a gift from the server and shows the reply in a dialog. Without the flag, the activity
 * returns RESULT_OK with the ad, or RESULT_CANCELED, to its caller. The reward listener is
 * registered only after the ad opens.
 */
package ir.melvono.baham;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.VolleyError;

import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.AppSettings;
import ir.melvono.baham.share.Public_Function;
import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellShowOptions;

public class ADVPlayerActivity extends AppCompatActivity {
    ProgressDialog progressDialog;
    /**
     * Picks the reward handling: true runs the gift request, false hands the result back to the
     * caller.
     */
    boolean showNotification = false;
    /**
     * Set once the ad opens, so onClosed can tell a close after viewing from a show that never
     * opened.
     */
    boolean adOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advplayer);
        progressDialog = Public_Function.DefinePD(this);
        showNotification = getIntent().getBooleanExtra("ShowNotification", false);

        // The ask-first setting is checked before the show setting, so the dialog wins when both
        // apply; with the flag unset, both checks are skipped and the ad is shown.
        if (AppSettings.ShowVideoADVDialog(this) && showNotification) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setMessage(R.string.DoYouWantSeeThisVideo);
            adb.setCancelable(false);
            adb.setPositiveButton(R.string.Ok, this::acceptVideoAdv);
            adb.setNegativeButton(R.string.NeverShow, this::declineVideoAdv);
            adb.show();
        } else if (!AppSettings.ShowVideoADV(this) && showNotification) {
            finish();
        } else
            showTapsellAd();
    }

    private void acceptVideoAdv(DialogInterface dialog, int which) {
        // Accepting stores 1 and declining stores -1 under the same setting before the ad is shown
        // or the activity closes.
        AppSettings.SetShowVideoADV(ADVPlayerActivity.this, 1);
        showTapsellAd();
    }

    private void declineVideoAdv(DialogInterface dialog, int k) {
        AppSettings.SetShowVideoADV(ADVPlayerActivity.this, -1);
        finish();
    }

    private void showTapsellAd() {
        // Requires the caller to put a serialized TapsellAd under "ADV"; the back key stays
        // enabled while the ad plays.
        TapsellAd tapsellAd = (TapsellAd) getIntent().getSerializableExtra("ADV");
        TapsellShowOptions options = new TapsellShowOptions();
        options.setBackDisabled(false);
        tapsellAd.show(this, options, new TapsellAdShowListener() {
            @Override
            public void onOpened(TapsellAd tapsellAd) {
                adOpened = true;
                registerRewardListener();
            }

            @Override
            public void onClosed(TapsellAd tapsellAd) {
                // A close with no earlier open is reported to the user as a network error.
                if (!adOpened)
                    mToast.ShowHttpError(ADVPlayerActivity.this);
            }
        });
    }

    private void registerRewardListener() {
        Tapsell.setRewardListener(this::onRewardResult);
    }

    private void onRewardResult(TapsellAd ad, boolean isCompleted) {
        if (showNotification) {
            if (isCompleted) {
                progressDialog.show();
                // The progress dialog stays up until either showGiftResult or onGiftRequestError
                // dismisses it; the ad id identifies the watched ad to the server.
                MainNetwork.getMyVideoGift(
                        this, this::showGiftResult, this::onGiftRequestError, ad.getId());
            } else
                finish();
        } else {
            // In caller mode a finished view returns the ad itself under "ADV", so the caller can
            // read its id.
            if (isCompleted)
                setResult(Activity.RESULT_OK, new Intent().putExtra("ADV", ad));
            else
                setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    private void showGiftResult(String result) {
        progressDialog.dismiss();
        // Both dialog buttons close the activity once the server's JSON reply has been shown.
        Public_Function.ShowJsonDialog(this, result, this::finishOnConfirm, this::finishOnCancel);
    }

    private void finishOnConfirm(DialogInterface dialog, int which) {
        finish();
    }

    private void finishOnCancel(DialogInterface dialog, int which) {
        finish();
    }

    private void onGiftRequestError(VolleyError error) {
        progressDialog.dismiss();
        mToast.ShowHttpError(this);
        finish();
    }
}
