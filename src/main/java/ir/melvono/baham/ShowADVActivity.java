/*
 * Shows an advertisement's HTML in a WebView. The "MID" extra picks the ad, Get_ADV_Content
 * fetches its markup, and contentListener loads the reply as a page. Fetch errors do nothing, and
 * any toolbar item closes the screen.
 */
package ir.melvono.baham;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.melvono.baham.network.MainNetwork;

public class ShowADVActivity extends AppCompatActivity {

    WebView webView;
    /**
     * Stays 0 when the intent has no extras.
     */
    long advId;
    Response.Listener<String> contentListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (!isFinishing()) {
                try {
                    // Closing div and body tags are appended to the reply, and relative links
                    // resolve against the fixed base URL.
                    webView.loadDataWithBaseURL("http://app.example/", response + "</div></body>", "text/html", "UTF-8", "http://history.example/");
                } catch (Exception ignored) {
                }
            }
        }
    };


    Response.ErrorListener errorListener = error -> onAdvError(error);

    /**
     * Left empty, so a failed fetch leaves the page blank with no message.
     */
    private static void onAdvError(VolleyError error) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_adv);
        webView = (WebView) findViewById(R.id.mwebView);

        Toolbar mTopToolbar = (Toolbar) findViewById(R.id.toolbar);

        if (mTopToolbar != null) {
            mTopToolbar.setTitle("");
            setSupportActionBar(mTopToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            advId = extras.getLong("MID");

        // The settings below are applied before Volley delivers the reply on the main thread.
        MainNetwork.Get_ADV_Content(this, contentListener, errorListener, String.valueOf(advId));
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, not only home, closes the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }

}
