/*
 * Lets a logged-in user send a free-text report about another user's profile, which the "UserID"
 * int extra identifies. When the send button is pressed, a stored login flag is checked, and any
 * value but 1 opens a login-or-register dialog instead. Otherwise a progress dialog appears and
 * the report is sent on a background thread. The UI thread then dismisses the progress and shows a
 * success dialog whose button closes the screen. Cancel, the toolbar home button and that button
 * each call finish.
 */
package ir.melvono.baham;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ir.melvono.baham.dialogs.LoginOrRegister;
import ir.melvono.baham.network.WebService_Manager;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

public class SendProfileReportActivity extends AppCompatActivity {

    Button cancelButton,sendButton;
    EditText reportText;
    Toolbar toolbar;
    /**
     * Stays 0 when the intent has no extras or no "UserID" entry.
     */
    int userId;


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
        reportText = (EditText) findViewById(R.id.EDTText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            userId = extras.getInt("UserID");

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is stored as text and defaults to "0", so a user who never logged in
                // gets status 0; non-numeric text would throw NumberFormatException.
                int status = Integer.valueOf(ShareData.getData(SendProfileReportActivity.this, "login", "0"));
                if (status != 1) {
                    LoginOrRegister dialog = new LoginOrRegister();
                    dialog.show(SendProfileReportActivity.this.getSupportFragmentManager(), "LoginOrRegister");
                } else {
                    // Built before the thread starts so the UI callback can fill in and show it;
                    // its Error title is replaced by Success first.
                    AlertDialog ad = new AlertDialog.Builder(SendProfileReportActivity.this).create();
                    ad.setTitle(getString(R.string.Error));
                    final ProgressDialog pd = Public_Function.DefinePD(SendProfileReportActivity.this);
                    pd.show();
                    // The report call runs off the main thread. Its return value is not read, and
                    // the success dialog is queued once the call returns.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Trimmed text is read on the worker thread, and empty text is sent as
                            // it is.
                            final String data = reportText.getText().toString().trim();
                            WebService_Manager.Report_Bad_Profile(SendProfileReportActivity.this, String.valueOf(userId), data);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pd.dismiss();
                                    // Skips the dialog when the activity is already closing, since
                                    // a dialog shown on a finishing window can fail.
                                    if (!isFinishing()) {
                                        ad.setTitle(getString(R.string.Success));
                                        ad.setMessage(getResources().getString(R.string.success_sendbadmessagereport));
                                        ad.setButton(DialogInterface.BUTTON_POSITIVE, "قبول", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                finish();
                                            }
                                        });
                                        ad.show();
                                    }
                                }
                            });
                        }
                    }).start();
                }

            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen, and the call still goes on to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
