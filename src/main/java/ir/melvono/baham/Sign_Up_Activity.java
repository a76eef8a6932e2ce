/*
 * Collects sign-up details, checks them locally and sends them to the server through
 * MainNetwork.SignUp. The Register button leads to attemptSignUp, which runs its checks in a fixed
 * order and shows the first failing message in one reusable alert. A successful response dismisses
 * the progress dialog and hands the body to Public_Function.ShowJsonDialog. The lambda passed with
 * it stores the login data in ShareData, sends a local "baham_login" broadcast with Registered set
 * to true, and closes the screen. A network error only dismisses the progress dialog and shows a
 * toast.
 */
package ir.melvono.baham;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

public class Sign_Up_Activity extends AppCompatActivity {

    ProgressDialog progressDialog;

    EditText userNameField;
    EditText mobileField;
    EditText passwordField;
    EditText inviteCodeField;
    TextInputLayout inviteCodeLayout;
    /**
     * Holds the value returned by ShowJsonDialog. The save lambda reads this field rather than a
     * captured local, so when it is invoked after the call has returned it sees that id.
     */
    String myUserId = "";
    Response.Listener<String> signUpListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            // Drops a response that arrives while the activity is finishing, so no dialog is
            // opened on a closing screen.
            if (isFinishing()) return;
            try {
                progressDialog.dismiss();
                myUserId = Public_Function.ShowJsonDialog(Sign_Up_Activity.this, response, (dialog, which) -> {

                    ShareData.saveData(getBaseContext(), "login", "1");
                    ShareData.saveData(getBaseContext(), "uname", userNameField.getText().toString());
                    ShareData.saveData(getBaseContext(), "upw", passwordField.getText().toString().trim());
                    ShareData.saveData(getBaseContext(), "phone", mobileField.getText().toString());
                    ShareData.saveData(getBaseContext(), "MyID", myUserId);
                    // The invite code is saved only when it is non-blank, so an empty field leaves
                    // any earlier stored "InviteCode" untouched.
                    if (inviteCodeField.getText().toString().trim().length() != 0)
                        ShareData.saveData(getBaseContext(), "InviteCode", inviteCodeField.getText().toString().trim());

                    // Tells local receivers of the "baham_login" action that registration
                    // happened, before this screen finishes.
                    LocalBroadcastManager.getInstance(Sign_Up_Activity.this).sendBroadcast(new Intent("baham_login").putExtra("Registered", true));
                    finish();
                }, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    Response.ErrorListener signUpErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            progressDialog.dismiss();

            mToast.ShowToast(Sign_Up_Activity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        progressDialog = Public_Function.DefinePD(this);
        mobileField = (EditText) findViewById(R.id.Mobile);
        userNameField = (EditText) findViewById(R.id.UserName);

        // Pre-fills the mobile field from Public_Function.getMyPhoneNumber; the user can still
        // edit it before the mobile check in attemptSignUp.
        mobileField.setText(Public_Function.getMyPhoneNumber(getBaseContext()));

        userNameField.requestFocus();
        inviteCodeField = (EditText) findViewById(R.id.InviteCode);

        // This layout is shown or hidden by the invite-code checkbox through
        // toggleInviteCodeField.
        inviteCodeLayout = (TextInputLayout) findViewById(R.id.TILInviteCode);

        ((CheckBox) findViewById(R.id.chkInviteCode)).setOnCheckedChangeListener((compoundButton, b) -> toggleInviteCodeField(compoundButton, b));
    }

    private void toggleInviteCodeField(CompoundButton compoundButton, boolean b) {
        inviteCodeLayout.setVisibility(b ? View.VISIBLE : View.GONE);
        // The text is cleared when the field is hidden because attemptSignUp and the save lambda
        // read the field whether it is visible or not. Without this, a hidden code would still be
        // checked, sent and stored.
        if (!b) inviteCodeField.setText("");
    }

    public void RegisterClickHandler(View view) {
        switch (view.getId()) {

            case R.id.Register:
                attemptSignUp();
                break;
            case R.id.Later:
                // The Later button returns RESULT_CANCELED with an empty intent, so the caller
                // gets a cancelled result instead of a registration.
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
        }
    }

    private void attemptSignUp() {

        // passwordField is assigned here rather than in onCreate. The response lambda reads it,
        // and a request is only sent after this assignment.
        passwordField = (EditText) findViewById(R.id.Password);
        EditText passwordAgain = (EditText) findViewById(R.id.PasswordAgain);

        // Any state other than RadioMale being checked, including no button checked, sends "F".
        String Gender = ((RadioButton) findViewById(R.id.RadioMale)).isChecked() ? "M" : "F";

        String[] bw = getResources().getStringArray(R.array.bad_words);
        String[] bc = getResources().getStringArray(R.array.bad_chars);


        String unm = userNameField.getText().toString().trim();
        // Every entry of bc is removed from the trimmed name before the bw check, so a listed word
        // split by those characters is still caught. For example, if bc held ".", then "x.y" would
        // be checked as "xy".
        for (String bc1 : bc)
            unm = unm.replace(bc1, "");

        boolean bad = false;
        // The loop stops at the first bw entry found in the name; String.contains is
        // case-sensitive, so only exact-case matches count.
        for (String bw1 : bw) {
            if (unm.contains(bw1)) {
                bad = true;
                break;
            }
        }
        // One alert is built up front and reused. Each failing check sets its message, shows it
        // and returns, so only the first failure is ever reported.
        AlertDialog myDialog = new AlertDialog.Builder(this).create();
        myDialog.setTitle("خطا");
        myDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.Ok), (dialogInterface, i) -> dismissDialog(dialogInterface, i));


        if (!bad) {

            String Mobile = mobileField.getText().toString().trim();
            String PW = passwordField.getText().toString().trim();

            // A blank invite code passes. A non-blank one needs at least 4 characters after
            // trimming: "abc" fails and "abcd" passes.
            if (inviteCodeField.getText().toString().trim().length() != 0
                    && inviteCodeField.getText().toString().trim().length() < 4) {
                myDialog.setMessage(getString(R.string.InviteCodeError));
                myDialog.show();
                return;
            }

            // The length comes from the field itself, not from unm, so characters stripped by the
            // bc loop still count toward the 4-character minimum.
            if (!(userNameField.getText().toString().trim().length() >= 4)) {
                myDialog.setMessage(getResources().getString(R.string.err_username_blank));
                myDialog.show();
                return;
            }
            if (!(PW.length() >= 6)) {
                myDialog.setMessage(getResources().getString(R.string.err_password_blank));
                myDialog.show();
                return;
            }
            // Both entries are trimmed before comparing, so surrounding spaces alone never cause a
            // mismatch.
            if (!PW.equals(passwordAgain.getText().toString().trim())) {
                myDialog.setMessage(getString(R.string.PassNotMach));
                myDialog.show();
                return;
            }
            if (!Public_Function.PasswordIsSecure(PW)) {
                myDialog.setMessage(getString(R.string.UseSecurePassword));
                myDialog.show();
                return;
            }
            // The number must be exactly 11 characters and start with "09": "09123456789" passes
            // and "9123456789" fails. The length test comes first, so substring(0, 2) only runs on
            // an 11-character string.
            if (!(Mobile.length() == 11 && Mobile.substring(0, 2).equals("09"))) {
                myDialog.setMessage(getString(R.string.PleaseEnterValidNum));
                myDialog.show();
                return;
            }
            // This check uses the raw text, so two consecutive spaces anywhere in the name are
            // rejected, even though the name that is sent is trimmed.
            if (userNameField.getText().toString().contains("  ")) {
                myDialog.setMessage(getString(R.string.useOneSpaceForUserName));
                myDialog.show();
                return;
            }

            progressDialog.show();

            // The third argument is always an empty string. The name, mobile and invite code are
            // read again here and trimmed, and PW is already trimmed.
            MainNetwork.SignUp(this, signUpListener, signUpErrorListener, userNameField.getText().toString().trim(), PW, "", mobileField.getText().toString().trim(), Gender, inviteCodeField.getText().toString().trim());

        } else {
            myDialog.setMessage(getResources().getString(R.string.err_username_badwords));
            myDialog.show();
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
