/*
 * Shows one help page in a WebView, driven by the five extras that HelpActivity puts on the
 * intent. The ID picks the page URL and the name becomes the title. The two color strings tint the
 * toolbar and, on API 21 and up, the status bar. The English name is URL-encoded into a link that
 * the menu's share item copies to the clipboard.
 */
package ir.melvono.baham.help;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.share.Public_Data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HelpDetail extends AppCompatActivity {

    WebView webView;
    String enName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_detail);
        webView = (WebView) findViewById(R.id.webview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle(R.string.app_name);

            setSupportActionBar(toolbar);

        }


        // Bundle.getInt returns 0 when "ID" is absent, which would load page 0.
        int ID = getIntent().getExtras().getInt("ID");
        String name = getIntent().getExtras().getString("Name");
        String color = getIntent().getExtras().getString("Color");
        String color2 = getIntent().getExtras().getString("Color2");
        enName= getIntent().getExtras().getString("EnName");

        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for anything else, including null.
        toolbar.setBackgroundColor(Color.parseColor(color));
        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor(color2));
        }
        getSupportActionBar().setTitle(name);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebSettings ws=webView.getSettings();
        // SINGLE_COLUMN asks the WebView to fit content to the screen width.
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The page URL is the base plus the ID and ".html"; for example, an ID of 7 loads the base
        // followed by "7.html".
        webView.loadUrl(Public_Data.HelpPagesURL + String.valueOf(ID) + ".html");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == android.R.id.home) {
            finish();
        }
        // The share item copies the link to the clipboard rather than opening a share sheet.
        if(id==R.id.action_share){
            try {
                // URLEncoder uses form encoding, so spaces become "+". For example, "Getting
                // Started" yields ".../guide/Getting+Started/".
                copyToClipboard("http://ba-ham.com/guide/" + URLEncoder.encode(enName,"UTF-8")+"/");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyToClipboard(String text) {
        // Before API 11 only the older text ClipboardManager exists. From API 11 on, the text goes
        // in as a ClipData with the label "label".
        if (Build.VERSION.SDK_INT < 11) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this.
                    getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    this.getSystemService(CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("label", text);
            clipboard.setPrimaryClip(clip);
        }
        // Confirms the copy in both clipboard branches.
        mToast.ShowToast(HelpDetail.this, android.R.drawable.ic_dialog_info,
                getString(R.string.Copyed));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.help_menu, menu);
        // The share item's title is set here at run time from a string resource.
        menu.findItem(R.id.action_share).setTitle(getString(R.string.CopyLink));
        return super.onCreateOptionsMenu(menu);
    }
}
