/*
 * Opens the intent's URL in a full-screen WebView with JavaScript on. The plain WebViewClient
 * keeps followed links inside this view instead of a browser, and a missing or blank URL closes
 * the screen.
 */
package ir.melvono.baham.shop;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows a store page (extra "URL", e.g. an advertised app's page) inside the app. */
public class StoreActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("URL");
        if (url == null || url.trim().isEmpty()) {
            finish();
            return;
        }
        webView.loadUrl(url.trim());
    }
}
