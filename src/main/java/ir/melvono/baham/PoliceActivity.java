package ir.melvono.baham;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.google.gson.Gson;

import ir.melvono.baham.classes.help;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;

/**
 * The rules page (LinkActivity section "rules"): the help topic "rules", looked up with
 * Get_HelpDetail like a /guide/ link, shown in a WebView.
 */
public class PoliceActivity extends AppCompatActivity {
    WebView webView;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_police);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.Rules);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView = findViewById(R.id.webview);
        MainNetwork.Get_HelpDetail(this, this::showRules, error -> {
            if (!isFinishing()) mToast.ShowHttpError(this);
        }, "rules");
    }

    private void showRules(String response) {
        if (isFinishing()) return;
        try {
            help rules = new Gson().fromJson(response, help.class);
            if (rules.getID() > 0) {
                getSupportActionBar().setTitle(rules.getName());
                toolbar.setBackgroundColor(Color.parseColor(rules.getColor()));
                webView.loadUrl(Public_Data.HelpPagesURL + rules.getID() + ".html");
                return;
            }
        } catch (Exception ignored) {
        }
        mToast.ShowHttpError(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
