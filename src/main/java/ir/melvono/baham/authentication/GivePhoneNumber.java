/*
 * Collects the user's phone number and sends it to the server. SendTheRequest validates the input
 * and calls SendNumber. numberListener parses the reply as ServerJson and either shows it in a
 * dialog that closes the screen or hands it to IsDone. Subclasses override SendNumber and IsDone
 * to reuse this flow with another request and next step. In the base flow, a positive MID leads to
 * RecoveryWithSMS; otherwise the number is saved and ActivationActivity waits for the code.
 */
package ir.melvono.baham.authentication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.ServerJson;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.tools.pr;

public class GivePhoneNumber extends AppCompatActivity {
    EditText phoneNumber;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_phone_number);
        phoneNumber=(EditText) findViewById(R.id.PhoneNumber);
        progressDialog=Public_Function.DefinePD(this);
        // A number kept from earlier in the session is used when it is longer than ten characters;
        // otherwise the stored number fills the field.
        if(Public_Data.mPhoneNumber.length()>10)
            phoneNumber.setText(Public_Data.mPhoneNumber);
        else
            phoneNumber.setText(Public_Function.getMyPhoneNumber(getBaseContext()));
        if(!Public_Function.IsLogin(getBaseContext()))
            ((TextView)findViewById(R.id.txtDesc)).setText(getString(R.string.PleaseEnterYourNumberV2));
    }

    public void SendRequest(View v){
        SendTheRequest();
    }


    protected void SendNumber() {
        MainNetwork.SendUserNumber(getBaseContext(),numberListener, errorListener,phoneNumber.getText().toString());
    }

    Response.Listener<String>
            numberListener=new Response.Listener<String>() {
        @Override
        public void onResponse(final String response) {
            if(!isFinishing())
            try {
                pr.Print("check_account_mobile",response);
                progressDialog.dismiss();
                ServerJson json = (ServerJson) Public_Function.CreateObjectFromJson(ServerJson.class,response);
                // An error of -1 shows the server message, and either button closes the screen.
                if(json.getError()==-1)
                    Public_Function.ShowJsonDialog(GivePhoneNumber.this, response, (di,i)->{
                        finish();
                    },(di,i)->{
                        finish();
                    });
                else
                    IsDone(json);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if(!isFinishing()) {
                progressDialog.dismiss();
                mToast.ShowToast(GivePhoneNumber.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
            }
        }
    };

    protected void SendTheRequest(){
        String PNumber=phoneNumber.getText().toString().trim();
        // Accepts exactly eleven characters that start with "09"; a ten-digit entry such as
        // "9xxxxxxxxx" gets the invalid-number toast.
        if(PNumber.length()==11 && PNumber.substring(0,2).equals("09"))
        {
            SendNumber();
            progressDialog.show();
        }
        else
            mToast.ShowToast(this,android.R.drawable.ic_dialog_alert,getString(R.string.PleaseEnterValidNum));
    }

    protected void IsDone(ServerJson json) {
        if(json.getMID()>0)
        {
            Intent intent=new Intent(getBaseContext(),RecoveryWithSMS.class);
            intent.putExtra("Code",json.getStringMID());
            startActivity(intent);
        }
        else
        {
            // Saved both in memory and in storage, so ActivationActivity's resend path reopens
            // this screen with the same number filled in.
            Public_Data.mPhoneNumber=phoneNumber.getText().toString().trim();
            Public_Function.setMyPhoneNumber(this,Public_Data.mPhoneNumber);
            startActivity(new Intent(this, ActivationActivity.class));
        }
        finish();
    }
}
