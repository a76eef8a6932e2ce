/*
 * A settings screen for choosing the API base URL, the upload base URL and the chat method (FCM or
 * XMPP). The spinners and the index30 checkbox edit local working copies that the two labels show.
 * One second after creation the copies are reset to the values in Public_Data. onClick writes them
 * to Public_Data, saves the chat method through AppSettings and closes the screen.
 */
package ir.melvono.baham.tools;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import ir.melvono.baham.R;
import ir.melvono.baham.enums.ChatMethod;
import ir.melvono.baham.share.AppSettings;
import ir.melvono.baham.share.Public_Data;

import java.util.ArrayList;
import java.util.List;

public class ServerSelectorActivity extends AppCompatActivity {
    AppCompatCheckBox indexCheckBox;
    RadioButton fcmRadio;
    RadioButton xmppRadio;
    TextView baseUrlText;
    TextView upBaseUrlText;
    /**
     * Working copies; Public_Data does not change until onClick.
     */
    String baseUrl = "";
    String upBaseUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_selector);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Server Selector");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        baseUrlText = findViewById(R.id.txtBaseUrl);
        upBaseUrlText = findViewById(R.id.txtUpBaseUrl);
        indexCheckBox = findViewById(R.id.chkIndex30);
        fcmRadio = findViewById(R.id.optFCM);
        xmppRadio = findViewById(R.id.optXMPP);
        // The checkbox starts out showing whether the active base URL already uses index30.php.
        indexCheckBox.setChecked(Public_Data.BaseURL.contains("index30.php"));
        indexCheckBox.setOnCheckedChangeListener(this::onIndexChecked);
        boolean xmpp = AppSettings.GetChatMethod(this) == ChatMethod.XMPP;
        fcmRadio.setChecked(!xmpp);
        xmppRadio.setChecked(xmpp);

        Spinner spinner = (Spinner) findViewById(R.id.spBaseUrl);
        final List<String> baseUrls = new ArrayList<>();
        baseUrls.add("http://api.example/joke_city/v29/index.php");
        baseUrls.add("http://203.0.113.10:8080/joke_city/v29/index.php");
        baseUrls.add("http://203.0.113.11:8080/joke_city/v29/index.php");
        baseUrls.add("http://203.0.113.12:8080/joke_city/v29/index.php");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, baseUrls);
        adapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A spinner calls onItemSelected for its first entry once it is laid out, so baseUrl is
        // replaced with the first list entry soon after creation.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int pos,
                                       long id) {
                baseUrl = baseUrls.get(pos);
                updateBaseUrl();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }

        });

        Spinner spinner1 = (Spinner) findViewById(R.id.spUpBaseUrl);
        final List<String> upBaseUrls = new ArrayList<>();
        upBaseUrls.add("http://s4.upload.example/");
        upBaseUrls.add("http://s5.upload.example/");
        upBaseUrls.add("http://s7.upload.example/");
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, upBaseUrls);
        adapter1.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter1);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int pos,
                                       long id) {
                upBaseUrl = upBaseUrls.get(pos);
                updateBaseUrl();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }

        });
        // The one-second delay on the main thread usually lets the spinners' initial callbacks run
        // first, after which loadPublicUrls puts the active URLs from Public_Data back into the
        // fields and labels.
        new Handler().postDelayed(this::loadPublicUrls, 1000);
    }

    private void onIndexChecked(CompoundButton button, boolean b) {
        updateBaseUrl();
    }

    private void loadPublicUrls() {
        // The checkbox is not applied here, so the label shows the URL exactly as Public_Data
        // holds it.
        baseUrl = Public_Data.BaseURL;
        upBaseUrl = Public_Data.UploadBaseURL;
        baseUrlText.setText(baseUrl);
        upBaseUrlText.setText(upBaseUrl);
    }

    private void updateBaseUrl() {
        // With the box checked, ".../v29/index.php" becomes ".../v29/index30.php", and unchecking
        // reverses it; "index30.php" does not contain "index.php", so checking twice does not
        // change it again.
        baseUrl = indexCheckBox.isChecked() ? baseUrl.replace("index.php", "index30.php") :
                baseUrl.replace("index30.php", "index.php");
        baseUrlText.setText(baseUrl);
        upBaseUrlText.setText(upBaseUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Going back this way closes the screen without copying anything to Public_Data or
        // AppSettings.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The public signature taking a View is the one the layout's onClick attribute needs; the
     * working copies become the process-wide URLs only at this point.
     */
    public void onClick(View view) {
        Public_Data.BaseURL = baseUrl;
        Public_Data.UploadBaseURL = upBaseUrl;
        AppSettings.SetChatMethod(xmppRadio.isChecked() ? ChatMethod.XMPP : ChatMethod.FCM, this);

        finish();
    }
}
