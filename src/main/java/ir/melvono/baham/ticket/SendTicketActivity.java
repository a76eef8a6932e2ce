/*
 * Sends a new ticket or a message on an existing one, chosen by the IsAnswer extra, and mirrors
 * the result in the local ticket table. onCreate hides the subject and kind fields for messages.
 * send validates the text and calls the matching MainNetwork request. onSent, reached only through
 * that request's reply, shows the server dialog and then inserts a new row or updates the ticket's
 * status, and notifies observers of the ticket URI.
 */
package ir.melvono.baham.ticket;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;

/**
 * Writes a new ticket (subject, kind, text) or, with IsAnswer and TID, a message on ticket TID:
 * the owner's reply or a support member's answer. A sent ticket is stored in the ticket table at
 * once so the open list and its limit count it.
 */
public class SendTicketActivity extends AppCompatActivity {
    boolean isAnswer;
    String ticketId;
    EditText subjectEdit, textEdit;
    Spinner typeSpinner;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_ticket);
        isAnswer = getIntent().getBooleanExtra("IsAnswer", false);
        // TID matters only on the message path: it is the ticket sent to and the _id of the local
        // row updated afterwards.
        ticketId = getIntent().getStringExtra("TID");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(isAnswer ? R.string.SendAnswer : R.string.NewTicket);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = Public_Function.DefinePD(this);
        subjectEdit = findViewById(R.id.edtSubject);
        textEdit = findViewById(R.id.edtText);
        typeSpinner = findViewById(R.id.spTicketType);
        ArrayAdapter<CharSequence> types = ArrayAdapter.createFromResource(this, R.array.TicketTypes, android.R.layout.simple_spinner_item);
        types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(types);
        // The hidden fields are still read in send, but for messages the subject is neither
        // checked nor sent.
        if (isAnswer) {
            subjectEdit.setVisibility(View.GONE);
            typeSpinner.setVisibility(View.GONE);
        }
        findViewById(R.id.btnSendTicket).setOnClickListener(v -> send());
    }

    private void send() {
        String text = textEdit.getText().toString().trim();
        String subject = subjectEdit.getText().toString().trim();
        // New tickets need a subject. Both modes need at least 5 characters of trimmed text, so
        // "hi" is rejected.
        if (!isAnswer && subject.length() == 0) {
            subjectEdit.setError(getString(R.string.SendTicketSubjectPLZ));
            return;
        }
        if (text.length() < 5) {
            textEdit.setError(getString(R.string.TextIsShort));
            return;
        }
        progressDialog.show();
        // subject is captured by the lambda so onSent can store it with the new row.
        if (isAnswer)
            MainNetwork.SendTicketAnswer(getBaseContext(), response -> onSent(response, subject), errorListener, ticketId, text);
        else
            MainNetwork.SendTicket(getBaseContext(), response -> onSent(response, subject), errorListener, subject, text, typeSpinner.getSelectedItemPosition());
    }

    private void onSent(String response, String subject) {
        if (isFinishing()) return;
        progressDialog.dismiss();
        // The dialog gets a listener that finishes the activity, and the string it returns becomes
        // the new ticket's _id.
        String id = Public_Function.ShowJsonDialog(this, response, (dialog, which) -> finish(), null);
        // On an error reply nothing is written locally.
        if (Public_Function.ShowJsonDialogISError(response)) return;
        ContentValues values = new ContentValues();
        // A message updates the existing row's status. A new ticket gets a full row with status 1,
        // so the open list counts it at once.
        if (isAnswer) {
            // An answer of the support team leaves the ticket answered; the owner's reply waits again.
            values.put("mStatus", Public_Data.IsDeveloper || Public_Data.ISTicketSupervisor ? 3 : 1);
            getContentResolver().update(BahamContentProvider.CONTENT_URI_Ticket, values, "_id=?", new String[]{ticketId});
        } else {
            values.put("_id", id);
            values.put("mStatus", 1);
            values.put("msubject", subject);
            // The spinner position is stored as Type, the same index AllTicketsAdapter looks up in
            // TicketTypes.
            values.put("Type", typeSpinner.getSelectedItemPosition());
            // Stored in seconds, matching the multiply by 1000 in the ticket list's time display.
            values.put("Time", System.currentTimeMillis() / 1000);
            getContentResolver().insert(BahamContentProvider.CONTENT_URI_Ticket, values);
        }
        // notifyChange is called here so lists observing the ticket URI reload with the new or
        // changed row.
        getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Ticket, null);
    }

    Response.ErrorListener errorListener = this::onError;

    private void onError(VolleyError error) {
        // A failure while the screen is finishing is ignored; otherwise the spinner closes and a
        // generic HTTP error is shown.
        if (isFinishing()) return;
        progressDialog.dismiss();
        mToast.ShowHttpError(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen but still falls through to super for the return value.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
