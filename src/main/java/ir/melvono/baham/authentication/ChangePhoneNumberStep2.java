/*
 * Second step of the number change, built on DeleteAccStep2. The four-digit code the user types is
 * checked with ResponseConfirmation. When IsDone runs, the same code goes to
 * ChangePhoneNumberStep3 as the "Code" extra, and resending returns to step 1.
 */
package ir.melvono.baham.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.delete.DeleteAccStep2;
import ir.melvono.baham.network.MainNetwork;

public class ChangePhoneNumberStep2 extends DeleteAccStep2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_number_step_2);
        // DefineObjects runs only after change_number_step_2 is set, so any view lookups it makes
        // search this layout.
        DefineObjects();
    }

    @Override
    public void SendRequest(View view){
        String Code=TheNumber.getText().toString().trim();
        if(Code.length()==4) {
            MainNetwork.ResponseConfirmation(getBaseContext(), OnListener, ErrorListener, Code);
            pd.show();
        }
        else
            mToast.ShowToast(this,android.R.drawable.ic_dialog_alert,getString(R.string.PleaseEnterValidCode));
    }

    @Override
    public void SendCodeAgain(View v){
        Intent mint=new Intent(getBaseContext(), ChangePhoneNumberStep1.class);
        startActivity(mint);
        finish();
    }

    @Override
    protected void IsDone(){
        startActivity(new Intent(getBaseContext(), ChangePhoneNumberStep3.class).putExtra("Code",TheNumber.getText().toString().trim()));
        finish();
    }
}
