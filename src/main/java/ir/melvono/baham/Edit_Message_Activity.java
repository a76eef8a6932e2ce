/*
 * Edits the text of one message, sends the change to the server, and marks the local copy.
 * onCreate reads the "ID", "Text" and "CommentOwnerID" extras, binds the views and wires the Save
 * and Cancel buttons. Save stays disabled until the text is longer than four characters. Tapping
 * it shows a progress dialog and calls MainNetwork.Edit_Message with the shared response and error
 * listeners, and both listeners dismiss that dialog. On a reply, a JSON dialog is shown whose
 * button runs confirmEdit, which sets MessageStatus to "0" on the local message row and closes the
 * screen.
 */
package ir.melvono.baham;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

public class Edit_Message_Activity extends AppCompatActivity {

    /**
     * Created anew on each Save tap and read by both listeners, so it is null until the first tap.
     */
    ProgressDialog progressDialog;
    private EditText messageEdit;
    private RelativeLayout saveLayout, cancelLayout;
    private TextView saveText;
    /**
     * Both ids stay 0 when the intent carries no extras.
     */
    private int messageId, commentOwnerId;
    private CheckBox pictureCheckBox;

    private String messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_message);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            messageId = bundle.getInt("ID");
            messageText = bundle.getString("Text");
            commentOwnerId = bundle.getInt("CommentOwnerID");
        }

        bindViews();
        setClickListeners();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setClickListeners() {
        saveLayout.setOnClickListener(new SaveClickListener());
        cancelLayout.setOnClickListener(new CancelClickListener());
    }

    private void bindViews() {
        pictureCheckBox = (CheckBox) findViewById(R.id.chk_picture);
        saveLayout = (RelativeLayout) findViewById(R.id.Save_Rel);
        cancelLayout = (RelativeLayout) findViewById(R.id.Cancel_Rel);
        messageEdit = (EditText) findViewById(R.id.EDTText);
        saveText = (TextView) findViewById(R.id.txt_save);

        // The watcher is added before the prefill below, so setText also fires afterTextChanged,
        // and a prefilled text of five or more characters enables Save immediately.
        saveLayout.setEnabled(false);
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Threshold example: "hello" (5 characters) enables Save and turns its label
                // black, while "test" (4) disables it and uses the muted colour.
                if (messageEdit.getText().length() > 4) {
                    saveLayout.setEnabled(true);
                    saveText.setTextColor(getResources().getColor(R.color.MyBlack));
                } else {
                    saveLayout.setEnabled(false);
                    saveText.setTextColor(getResources().getColor(R.color.MySimpleColor));
                }
            }
        });

        try {
            // messageText is null when no extras were passed; the NullPointerException from
            // length() is caught and the field stays empty. Only text longer than one character is
            // prefilled.
            if (messageText.length() > 1) {
                messageEdit.setText(messageText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showError(VolleyError error) {
        progressDialog.dismiss();
        mToast.ShowToast(this, android.R.drawable.ic_dialog_alert,
                getResources().getString(R.string.http_error));

    }

    /**
     * These listeners are field initializers, but they touch progressDialog only when invoked,
     * which happens after a Save tap has created it.
     */
    Response.ErrorListener errorListener = error -> showError(error);
    Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            showResponse(response);
        }

        public void showResponse(String response) {
            // A reply that arrives after the screen has started finishing is dropped before any UI
            // work.
            if (isFinishing())
                return;
            progressDialog.dismiss();
            try {
                // confirmEdit is passed as the dialog's button callback, and any exception thrown
                // while showing the dialog is swallowed, leaving the screen open.
                Public_Function.ShowJsonDialog(Edit_Message_Activity.this, response, (dialog, whichButton) -> {
                    confirmEdit(dialog, whichButton);
                }, null);

            } catch (Exception ignored) {
            }


        }
    };

    /**
     * Updates only the local content provider row whose _id equals messageId; the server edit has
     * already been sent by the Save click.
     */
    private void confirmEdit(DialogInterface dialog, int which) {
        ContentValues vals = new ContentValues();
        vals.put("MessageStatus", "0");
        getContentResolver().update(BahamContentProvider.CONTENT_URI_Messages, vals, "_id=?",
                new String[]{String.valueOf(messageId)});
        finish();
    }

    //region ---------------- Buttons' Listeners --------------------
    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each tap creates and shows a new dialog. The reply and error paths dismiss it.
            progressDialog = Public_Function.DefinePD(Edit_Message_Activity.this);
            progressDialog.show();

            // The arguments are the message id, the new text, the comment owner id, a fixed "4",
            // and the picture checkbox state.
            MainNetwork.Edit_Message(getBaseContext(), responseListener, errorListener,
                    String.valueOf(messageId), messageEdit.getText().toString(), String.valueOf(commentOwnerId), "4",
                    pictureCheckBox.isChecked());
        }
    }
    //endregion
}
