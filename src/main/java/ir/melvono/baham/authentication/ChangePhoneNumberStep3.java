/*
 * Third step of the number change. It reuses GivePhoneNumber's validation and listeners to submit
 * the new phone number through GetConfirmationWithNumber. On success it forwards step 2's code and
 * the new number to ChangePhoneNumberStep4.
 */
package ir.melvono.baham.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.ServerJson;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

public class ChangePhoneNumberStep3 extends GivePhoneNumber{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_number_step_3);

        // The parent onCreate bound these fields to its own layout, so they are looked up again
        // after the layout swap.
        phoneNumber = (EditText) findViewById(R.id.PhoneNumber);
        progressDialog = Public_Function.DefinePD(this);
    }


    @Override
    public void SendRequest(View _view) {
        SendTheRequest();
    }

    @Override
    protected void SendNumber() {
        MainNetwork.GetConfirmationWithNumber(getBaseContext(),numberListener, errorListener,phoneNumber.getText().toString());
    }

    @Override
    protected void IsDone(ServerJson json) {
        // Needs the activity to have been started with a "Code" extra, as step 2 does; both values
        // travel on to step 4.
        startActivity(new Intent(this, ChangePhoneNumberStep4.class)
                .putExtra("Code",getIntent().getExtras().getString("Code"))
                .putExtra("Number",phoneNumber.getText().toString()) );
        finish();
    }


}
