/*
 * Reuses DeleteAccStep1 to start a phone number change. It swaps in its own layout and sets
 * RequestType to "ChangeNumber". When NextStep runs, it opens ChangePhoneNumberStep2 and closes
 * itself.
 */
package ir.melvono.baham.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ir.melvono.baham.R;
import ir.melvono.baham.delete.DeleteAccStep1;

public class ChangePhoneNumberStep1 extends DeleteAccStep1 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_number_step_1);
        RequestType = "ChangeNumber";
        getMyNumber();
    }

    @Override
    public void BtnClickHandler(View _view) {
        SendRequest();
    }

    @Override
    protected void NextStep() {
        Intent intent = new Intent(this, ChangePhoneNumberStep2.class);
        startActivity(intent);
        finish();
    }



}
