/*
 * Last step of the number change. The user enters the four-digit code sent to the new number, and
 * it is sent to ChangePhoneNumber with the step 2 code and the new number from the intent extras.
 * When the result dialog is confirmed, the new number is saved locally as "phone" and the screen
 * closes. Resending goes back to step 3 with the step 2 code.
 */
package ir.melvono.baham.authentication;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.delete.DeleteAccStep2;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

public class ChangePhoneNumberStep4 extends DeleteAccStep2 {

    /**
     * This listener answers this class's SendRequest. The confirm button calls IsDone, and the
     * other button does nothing, so the user stays to retry.
     */
    protected Response.Listener<String>
            OnListener=new Response.Listener<String>() {
        @Override
        public void onResponse(final String response) {
            if(!isFinishing())
                try {
                    pd.dismiss();
                    Public_Function.ShowJsonDialog(ChangePhoneNumberStep4.this, response, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            IsDone();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }
    };
    @Override
    public void SendRequest(View _view) {
        String Code=TheNumber.getText().toString().trim();
        if(Code.length()==4) {
            Bundle extras=getIntent().getExtras();
            MainNetwork.ChangePhoneNumber(getBaseContext(),OnListener, ErrorListener,extras.getString("Code"),extras.getString("Number"),Code);
            pd.show();
        }
        else
            mToast.ShowToast(this,android.R.drawable.ic_dialog_alert,getString(R.string.PleaseEnterValidCode));
    }

    @Override
    public void SendCodeAgain(View v) {
        Intent mint=new Intent(getBaseContext(), ChangePhoneNumberStep3.class).putExtra("Code",getIntent().getExtras().getString("Code"));
        startActivity(mint);
        finish();
    }

    @Override
    protected void IsDone() {
        // The number comes from the "Number" extra set by step 3.
        ShareData.saveData(getBaseContext(),"phone",getIntent().getExtras().getString("Number") );
        finish();
    }
}
