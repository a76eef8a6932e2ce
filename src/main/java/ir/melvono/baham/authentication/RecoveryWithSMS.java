/*
 * Sets a new password after a code has been verified. The code arrives as the "Code" extra, and
 * the two password fields are checked locally before Recover_Account sends the code with the
 * password. On success the returned settings and password are saved, a "baham_login" broadcast is
 * sent and the screen closes. A server error of -1 shows its message in the shared alert dialog.
 */
package ir.melvono.baham.authentication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.Settings;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.enums.ToastType;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.tools.pr;

public class RecoveryWithSMS extends AppCompatActivity {
    EditText passwordField;
    EditText passwordAgainField;
    AlertDialog alertDialog;
    ProgressDialog progressDialog;

    /**
     * Stays empty when started without extras, so the request then carries an empty code.
     */
    String code="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_with_sms);

        Bundle extras = getIntent().getExtras();
        if (extras != null) code = extras.getString("Code");

        passwordField=(EditText) findViewById(R.id.Password);
        passwordAgainField=(EditText) findViewById(R.id.PasswordAgain);
        progressDialog= Public_Function.DefinePD(this);
        // One dialog is reused for every local validation message; only its message changes per
        // case.
        alertDialog=new AlertDialog.Builder(this).create();
        alertDialog.setTitle("خطا");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Ok), (di, i) -> dismissDialog(di, i));
    }

    /**
     * Back is ignored, so the screen closes only through a successful request or the error dialog.
     */
    @Override
    public void onBackPressed() {

    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public void SendRequest(View v){
        String pass=passwordField.getText().toString().trim();
        // Checks run in order: at least six characters after trimming, equal to the repeat field,
        // then PasswordIsSecure; "abc12" fails the first and gets the blank-password message.
        if(pass.length()>=6)
        {
            if(pass.equals(passwordAgainField.getText().toString().trim()))
            {
                if(Public_Function.PasswordIsSecure(pass))
                {
                    progressDialog.show();
                    // The repeat field is sent; it equals the first field here, since they matched
                    // above.
                    MainNetwork.Recover_Account(getBaseContext(),recoveryListener,errorListener,code,passwordAgainField.getText().toString().trim());
                }
                else
                {
                    alertDialog.setMessage(getString(R.string.UseSecurePassword));
                    alertDialog.show();
                }
            }
            else
            {
                alertDialog.setMessage(getString(R.string.PassNotMach));
                alertDialog.show();
            }
        }
        else
        {
            alertDialog.setMessage(getResources().getString(R.string.err_password_blank));
            alertDialog.show();
        }
    }

    Response.ErrorListener errorListener= new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
            mToast.ShowToast(RecoveryWithSMS.this,android.R.drawable.ic_dialog_alert,getResources().getString(R.string.http_error));
        }
    };

    Response.Listener<String>
            recoveryListener=new Response.Listener<String>() {
        @Override
        public void onResponse(final String response) {
            progressDialog.dismiss();
            try {
                JsonObject jo = (JsonObject) new JsonParser().parse(response);
                int Success= jo.get("error").getAsInt();
                String Message=jo.get("str").getAsString();
                // Settings stays null if "return" is missing or not an object, and the catch keeps
                // that from stopping the handling below.
                Settings settings = null;
                try {
                    settings = new GsonBuilder().create().fromJson(jo.get("return").getAsJsonObject(), new TypeToken<Settings>(){}.getType());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if(Success==-1) {
                    alertDialog.setTitle(getResources().getString(R.string.Error));
                    alertDialog.setMessage(Message);
                    // Replaces the OK handler, so from now on OK on any later message in this
                    // dialog also finishes the activity.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Ok), (di,i) -> {finish();});
                    alertDialog.show();
                }
                else {
                    Public_Function.SaveSettings(RecoveryWithSMS.this, settings);
                    // The trimmed password is stored under "upw" alongside the saved settings.
                    ShareData.saveData(getBaseContext(),"upw",passwordField.getText().toString().trim());
                    mToast.ShowToast(RecoveryWithSMS.this, ToastType.Success,getString(R.string.WelcomeMain));
                    LocalBroadcastManager.getInstance(RecoveryWithSMS.this).sendBroadcast(new Intent("baham_login"));
                    finish();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mToast.ShowToast(RecoveryWithSMS.this,android.R.drawable.ic_dialog_alert,getResources().getString(R.string.http_error));
            }

            pr.Print("Login Message : ", response);
        }
    };
}
