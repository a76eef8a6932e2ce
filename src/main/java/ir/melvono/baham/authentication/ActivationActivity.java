/*
 * Verifies a four-digit code typed by the user. A two-minute CountDownTimer shows the time left
 * and then reveals a resend button that returns to GivePhoneNumber. A valid code goes to
 * Confirm_Account when the user is logged in, and to Recover_Account otherwise. Both calls share
 * confirmListener and errorListener, and whichever listener runs dismisses the progress dialog
 * shown on send. When the result dialog is confirmed, a logged-in user is marked with "ACCheck"
 * and a "baham_login" broadcast, while others move on to RecoveryWithSMS with the same code.
 */
package ir.melvono.baham.authentication;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

import java.util.concurrent.TimeUnit;

public class ActivationActivity extends AppCompatActivity {

    protected EditText TheNumber;
    protected TextView txtTime;
    protected ProgressDialog pd;
    private CountDownTimer countdownTimer;
    protected boolean isBreacked=false;
    /**
     * Set after the first cancel of the result dialog, so a second cancel closes the screen
     * instead of clearing the input again.
     */
    protected boolean tryAgain=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        DefineObjects();
    }

    protected void DefineObjects(){
        TheNumber=(EditText) findViewById(R.id.TheNumber);
        txtTime=(TextView) findViewById(R.id.txtTime);
        pd= Public_Function.DefinePD(this);
        startCountdown();
    }

    /**
     * Left empty so the back key does nothing; the screen is left only through the result dialog
     * or the resend button.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise touch views
        // after the activity is destroyed.
        if (countdownTimer != null)
            countdownTimer.cancel();
        super.onDestroy();
    }

    // Counts down two minutes, then reveals the "send again" button
    private void startCountdown(){
        try {
            countdownTimer = new CountDownTimer(120000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Shows minutes and leftover seconds; for 95000 ms, toMinutes gives 1 and 95 -
                    // 60 leaves 35, shown as "01:35".
                    String  hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    txtTime.setText(hms);
                }

                public void onFinish()
                {
                    isBreacked = true;
                    txtTime.setVisibility(View.GONE);
                    Button  btnSendAgain = (Button)findViewById(R.id.btnSendAgain);
                    Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom);
                    btnSendAgain.startAnimation(myAnim);
                    btnSendAgain.setVisibility(View.VISIBLE);
                }
            }.start();
        }
        catch (Exception err){}
    }

    public void SendRequest(View v){
        CallSendRequest();
    }

    protected void CallSendRequest() 
    {
        String Code=TheNumber.getText().toString().trim();
        // Only exactly four characters after trimming are sent, so "123" and "12345" both get the
        // invalid-code toast.
        if(Code.length()==4)
        {
            // Without a login the code is checked for account recovery with an empty second
            // argument; RecoveryWithSMS later sends the same code again with the new password.
            if(Public_Function.IsLogin(getBaseContext()))
                MainNetwork.Confirm_Account(getBaseContext(), confirmListener, errorListener, Code);
            else
                MainNetwork.Recover_Account(getBaseContext(),confirmListener,errorListener,Code,"");
            pd.show();
        }
        else
            mToast.ShowToast(this,android.R.drawable.ic_dialog_alert,getString(R.string.PleaseEnterValidCode));
    }

    Response.Listener<String> confirmListener= new Response.Listener<String>() {
        @Override
        public void onResponse(final String response) {
            // Skips the response if the activity is already closing, since the dialog and views
            // belong to it.
            if(!isFinishing())
                try {
                    pd.dismiss();
                    // The first cancel clears the input for another attempt; the second one
                    // finishes the activity.
                    final DialogInterface.OnClickListener cancel = (di, i) -> {if (tryAgain) finish(); else {tryAgain=true;TheNumber.setText("");} };

                    Public_Function.ShowJsonDialog(ActivationActivity.this, response.trim(), (di, i) -> {
                        isBreacked = true;
                        if (Public_Function.IsLogin(getBaseContext())) {
                            ShareData.saveData(getBaseContext(), "ACCheck", "1");
                            LocalBroadcastManager.getInstance(ActivationActivity.this).sendBroadcast(new Intent("baham_login"));
                        }
                        else
                        {
                            // The typed code travels on as the "Code" extra, which RecoveryWithSMS
                            // reads and sends with the new password.
                            Intent intent=new Intent(getBaseContext(),RecoveryWithSMS.class);
                            intent.putExtra("Code",TheNumber.getText().toString().trim());
                            startActivity(intent);
                        }
                        finish();
                    }, cancel);

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    };



    com.android.volley.Response.ErrorListener errorListener = error -> {
        if (!isFinishing()) {
            pd.dismiss();
            mToast.ShowToast(ActivationActivity.this, android.R.drawable.ic_dialog_alert, getString(R.string.http_error));
        }
    };

    public void SendCodeAgain(View v){
        CallSendRequestAgain();
    }

    protected void CallSendRequestAgain(){
        // Goes back to the number screen to ask for a fresh code; finishing here keeps this screen
        // off the back stack.
        Intent login=new Intent(getBaseContext(),GivePhoneNumber.class);
        startActivity(login);
        finish();
    }
}
