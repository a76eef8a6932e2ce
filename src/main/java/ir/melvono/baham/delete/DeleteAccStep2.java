/*
 * Runs the second screen of account deletion, reusing the code-entry screen of its parent
 * activity. The user confirms a four-character code, which is sent to the server with a delete
 * request. On success all local data is wiped and the app closes. Asking for a new code goes back
 * to DeleteAccStep1, which starts a fresh confirmation.
 */
package ir.melvono.baham.delete;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.android.volley.Response;

import ir.melvono.baham.R;
import ir.melvono.baham.authentication.ActivationActivity;
import ir.melvono.baham.classes.ServerJson;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

public class DeleteAccStep2 extends ActivationActivity {
    protected Response.Listener<String> OnListener = response -> {
        if (!DeleteAccStep2.this.isFinishing()){
            try {
                pd.dismiss();
                ServerJson jsonObject =  (ServerJson)Public_Function.CreateObjectFromJson(ServerJson.class, response);
                // On an error code of -1 the server message is shown with buttons that do nothing,
                // which leaves the user on this screen to retry the code.
                if (jsonObject.getError()==-1) { //error
                    Public_Function.ShowJsonDialog(DeleteAccStep2.this,response,(dialog, which) -> { },
                            (dialog, which) -> {  });
                }
                else {
                    IsDone();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    protected Response.ErrorListener ErrorListener = error -> {
        if (!DeleteAccStep2.this.isFinishing()){
            // pd is shown when the request is sent, so both callbacks dismiss it.
            pd.dismiss();
            mToast.ShowToast(DeleteAccStep2.this,android.R.drawable.ic_dialog_alert ,getResources().getString(R.string.http_error));
        }
    };

    @Override
    protected void CallSendRequest() {
        String Number = TheNumber.getText().toString().trim();
        // Only exactly four characters pass after trimming. For example, " 1234 " becomes "1234"
        // and is sent, while "123" only raises a toast.
        if (Number.length() == 4){
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setIcon(R.drawable.not_delivered);
            alertDialog.setTitle(getResources().getString(R.string.delete));
            alertDialog.setMessage(getResources().getString(R.string.DeleteAccountText));
            // The request is sent only from the yes button, so answering no leaves nothing in
            // flight.
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.yes), (dialog1, which) -> {
                MainNetwork.delete_account(getBaseContext(), OnListener,  ErrorListener , Number);
                pd.show();
            });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), (dialog1, which) -> dialog1.dismiss());

            alertDialog.show();
        }
        else {
            mToast.ShowToast(this, android.R.drawable.ic_dialog_alert,getString(R.string.PleaseEnterValidCode));
        }
    }
    @Override
    protected void CallSendRequestAgain() {
        // Restarting step one, rather than re-sending from here, lets that screen show the number
        // again and request a new confirmation.
        Intent intent = new Intent(getBaseContext(), DeleteAccStep1.class);
        startActivity(intent);
        finish();
    }

    /**
     * finishAffinity needs API 16, hence the annotation. The method clears all stored preferences
     * and the local database file, then closes the app's screens and ends the process.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void IsDone(){
        {
            SharedPreferences pref =getSharedPreferences("Baham_Shared_Data", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.apply();
            // commit writes the cleared preferences synchronously, so they reach storage before
            // System.exit ends the process below.
            editor.commit();
            deleteDatabase("jOkev3.db");
            finishAffinity();
            System.exit(0);
        }
    }

}
