/*
 * Sends a text report about a group, which the "ID" extra identifies, and shows the server's
 * reply. Send needs more than five characters after trimming. The request goes through the
 * protected sendRequest, which subclasses can replace. The Volley response or error listener then
 * dismisses the shared progress dialog. A reply is rendered by Public_Function.ShowJsonDialog,
 * whose first listener closes the screen.
 */
package ir.melvono.baham;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

public class SendReportActivity extends AppCompatActivity {

    Button cancelButton,sendButton;
    EditText messageText;
    Toolbar toolbar;
    /**
     * Created in onCreate; the send button shows it and both listeners dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Null when the intent has no "ID" extra.
     */
    protected String reportId;

    /**
     * Protected so subclasses that override sendRequest can reuse it; it toasts a generic HTTP
     * error and leaves the screen open for a retry.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
            mToast.ShowToast(SendReportActivity.this, android.R.drawable.ic_dialog_alert,
                    getString(R.string.http_error));
        }
    };

    protected Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(final String response) {
            try {
                progressDialog.dismiss();
                // The first listener finishes the activity, and the second is empty, so that
                // choice only closes the dialog.
                Public_Function.ShowJsonDialog(SendReportActivity.this, response, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

            } catch (Exception ex) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_report);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(R.string.Repport);
        }
        cancelButton = (Button) findViewById(R.id.BtnCancel);
        sendButton = (Button) findViewById(R.id.BtnSendMessage);
        messageText = (EditText) findViewById(R.id.EDTText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            reportId = extras.getString("ID");
        progressDialog = Public_Function.DefinePD(this);


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = messageText.getText().toString().trim();
                // Checked after trimming, so "  abc  " (3) and "hello" (5) are rejected while
                // "hello!" (6) is sent.
                if (text.length() > 5) {
                    progressDialog.show();
                    sendRequest(text);
                } else
                    mToast.ShowToast(SendReportActivity.this, android.R.drawable.ic_dialog_alert, getString(R.string.TextIsShort));
            }
        });
    }

    /**
     * Override point: by default it posts reportId and the text to MainNetwork.ReportGroup, using
     * the base context.
     */
    protected void sendRequest(String text) {
        MainNetwork.ReportGroup(getBaseContext(), responseListener, errorListener, reportId, text);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so selection never reaches the superclass.
        return true;
    }
}
