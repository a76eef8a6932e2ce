/*
 * Runs the first screen of account deletion. On creation it fetches the user's mobile number from
 * the server and shows it. A button click then asks the server to start a confirmation for the
 * "DeleteAccount" request type. Each request shows a progress dialog that its own callback
 * dismisses. A failed number lookup closes the screen, a failed confirmation request leaves it
 * open for another try, and a successful confirmation opens DeleteAccStep2 and closes this screen.
 */
package ir.melvono.baham.delete;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.ServerJson;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.tools.pr;

public class DeleteAccStep1 extends AppCompatActivity {
    /**
     * Assigned by SendRequest just before each confirmation request is sent, and dismissed by both
     * listeners of that request.
     */
    ProgressDialog progressDialog;
    protected String RequestType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_step_1);
        getMyNumber();
        // Assigned after getMyNumber starts; this is fine because RequestType is read by
        // SendRequest, which runs on a button click.
        RequestType = "DeleteAccount";
    }

    protected void getMyNumber(){
        TextView MID = (TextView)findViewById(R.id.txtNumber);
        // A local dialog separate from the progressDialog field, so the number lookup and a
        // confirmation request never dismiss each other's dialog.
        final ProgressDialog pd = Public_Function.DefinePD(DeleteAccStep1.this);
        pd.show();
        MainNetwork.getMyMobileNumber(this, response ->{
            try {
                pd.dismiss();
                ServerJson json =  (ServerJson)Public_Function.CreateObjectFromJson(ServerJson.class, response);
                if (!json.IsError()) {
                    MID.setText(json.getStringMID());
                }
                else {
                    // On an error reply, either button of the shown dialog finishes the screen,
                    // since there is no number to confirm.
                    Public_Function.ShowJsonDialog(DeleteAccStep1.this, response, null,(dialog1, which) -> finish());


                }
            } catch (Exception e) {
                // A reply that fails to parse is handled like a network failure: a toast, then the
                // screen closes.
                e.printStackTrace();
                mToast.ShowHttpError(DeleteAccStep1.this);
                finish();
            }
        }, error -> {
            mToast.ShowHttpError(this);
            finish();
        });
    }
    /**
     * Public with a single View parameter, the form a layout onClick attribute calls.
     */
    public void BtnClickHandler(View view){
        SendRequest();
    }

    Response.Listener<String> confirmListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Skips all UI work when the reply arrives after the screen has started finishing.
            if (!DeleteAccStep1.this.isFinishing()){
                try {
                    progressDialog.dismiss();
                    pr.Print("get_confirmation res"+ response);
                    ServerJson jsonObject =  (ServerJson)Public_Function.CreateObjectFromJson(ServerJson.class, response);
                    // An error code of -1 shows the server's message, and either button closes
                    // this screen; any other code moves on to step two.
                    if (jsonObject.getError()==-1) { //error
                        Public_Function.ShowJsonDialog(DeleteAccStep1.this,response,(dialog, which) -> finish(),
                                (dialog, which) -> finish());
                    }
                    else {
                        NextStep();
                    }
                } catch (Exception e) {
                    // Parse failures are only logged; the progress dialog was already dismissed
                    // above, so the screen stays usable.
                    e.printStackTrace();
                }
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (!DeleteAccStep1.this.isFinishing()){
                pr.Print("get_confirmation res"+ error.getMessage());
                // Unlike a failed number lookup, a failed confirmation keeps the screen open so
                // the button can be pressed again.
                mToast.ShowToast(DeleteAccStep1.this,android.R.drawable.ic_dialog_alert ,getResources().getString(R.string.http_error));
                progressDialog.dismiss();
            }
        }
    };

    protected void SendRequest(){
        // A new dialog is made on each call and stored in the field, so the listeners of this
        // request dismiss this one.
        progressDialog = Public_Function.DefinePD(this);
        progressDialog.show();
        MainNetwork.check_account_mobile(getBaseContext(), confirmListener, errorListener, RequestType);
    }
    protected void NextStep(){
        Intent intent = new Intent(DeleteAccStep1.this,DeleteAccStep2.class);
        startActivity(intent);
        // Finishing here removes step one from the back stack, so Back from step two does not
        // return to it.
        finish();
    }
}
