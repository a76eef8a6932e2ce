/*
 * Opens the chatting screen only after a location step. onCreate shows a non-cancelable
 * LocationManagementDialog and waits for its callback. A result stores the location and city in
 * public fields, then sets the layout and toolbar and configures ads. Cancelling finishes the
 * activity. The chatting fragment reads city and location from this activity, and the content view
 * is only set after both are assigned. Permission results are passed on to the dialog.
 */
package ir.melvono.baham.chatting;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import ir.adad.client.Adad;
import ir.adad.client.InterstitialAdListener;
import ir.melvono.baham.R;
import ir.melvono.baham.interfaces.LocationManagerResult;
import ir.melvono.baham.location.LocationManagementDialog;
import ir.melvono.baham.share.AppSettings;
import ir.melvono.baham.share.ShareData;

import org.json.JSONObject;

public class ChattingActivity extends AppCompatActivity {

    Toolbar toolbar;
    LocationManagementDialog locationDialog;
    public Location location;
    public String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationDialog = new LocationManagementDialog();
        // With cancel disabled, back presses and outside taps cannot dismiss the dialog. Leaving
        // goes through its onCancel callback, which finishes the activity.
        locationDialog.setCancelable(false);
        locationDialog.locationManagerResult = new LocationManagerResult() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onResult(Location loc, String cityName) {
                city = cityName;
                location = loc;
                initLayout();
            }
        };
        locationDialog.show(getSupportFragmentManager(), "dialog");
    }

    private void initLayout() {
        setContentView(R.layout.activity_chatting);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.Chatting);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        configureAds();
    }

    private void configureAds() {
        // prepare interstitial ad unless ads are disabled
        try {
            // A stored ChattingShopHelp value of 0 disables banner ads and prepares no
            // interstitial. For any other value the popup setting decides: NoAdv disables banners,
            // and every other setting prepares an interstitial, which adListener shows once it has
            // loaded.
            if (ShareData.getData(getBaseContext(),
                    "ChattingShopHelp", 0) == 0) {
                Adad.disableBannerAds();
            } else
                switch (AppSettings.GetPopupInfo(getBaseContext())) {
                    case NoAdv:
                        Adad.disableBannerAds();
                        break;
                    default:
                        Adad.prepareInterstitialAd(adListener);
                        break;
                }
        } catch (Exception ignored) {
        }
    }

    private InterstitialAdListener adListener = new InterstitialAdListener() {

        @Override
        public void onRemoveAdsRequested() {

        }

        @Override
        public void onAdLoaded() {
            // The interstitial is shown as soon as it loads. The other callbacks take no action.
            Adad.showInterstitialAd(getBaseContext());
        }

        @Override
        public void onAdFailedToLoad() {

        }

        @Override
        public void onInterstitialAdDisplayed() {

        }

        @Override
        public void onInterstitialClosed() {

        }

        @Override
        public void onMessageReceive(JSONObject aParams) {

        }

    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission outcome to locationDialog so the location step can go on after the
        // user answers a permission prompt.
        locationDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
