/*
 * A login screen fragment that reads an email and password, checks their lengths, shows a progress
 * dialog and sends the credentials through MainNetwork on a new thread. The server reply reaches
 * responseListener, which hands it to loginComplete. That method parses the JSON and either shows
 * an error dialog or saves the returned settings and credentials, broadcasts a local login intent
 * and finishes the activity. attemptLogin must run before any reply is handled, because it creates
 * the two dialogs the callbacks use. The second button opens GivePhoneNumber and closes the
 * current activity.
 */
package ir.melvono.baham.slieder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.R;
import ir.melvono.baham.authentication.GivePhoneNumber;
import ir.melvono.baham.classes.Settings;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.enums.ToastType;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.tools.pr;

public class LoginSlide extends Fragment {



    private ProgressDialog progressDialog;
    private Button loginButton, cannotLoginButton;
    private EditText emailField, passwordField;
    /**
     * Created anew on each login attempt that passes the length check; loginComplete drops any
     * reply while this is still null.
     */
    AlertDialog errorDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.slide_login,container, false);
        bindViews(v);
        bindListeners();
        return v;
    }

    private void bindListeners() {
        loginButton.setOnClickListener(new LoginButtonClickListener());
        cannotLoginButton.setOnClickListener(view -> openGivePhoneNumber(view));
        // Pressing Done on the keyboard in the password field submits just like the login button;
        // any other editor action is left to the default handling.
        passwordField.setOnEditorActionListener((view,i,event) -> onPasswordEditorAction(view,i,event));
    }

    private void openGivePhoneNumber(View view) {
        startActivity(new Intent(getActivity(), GivePhoneNumber.class));
        getActivity().finish();
    }

    private boolean onPasswordEditorAction(TextView view, int i, KeyEvent event) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            attemptLogin();
            return true;
        }
        return false;
    }

    private void bindViews(View v) {
        loginButton = (Button) v.findViewById(R.id.Login_BtnLogin);
        cannotLoginButton = (Button) v.findViewById(R.id.CannotLogin);
        emailField = (EditText) v.findViewById(R.id.Login_EDTEmail);
        passwordField = (EditText) v.findViewById(R.id.Login_EDTPassword);
    }


    /**
     * Handles the server's response to a login request
     *
     */
    private void loginComplete(String response) {




        // Stops here when the fragment is detached, so getResources and getActivity are not used
        // without a host, and when no attempt has created the error dialog.
        if (!isAdded()||errorDialog==null) {
            return;
        }

        try {

            progressDialog.dismiss();
            String str;
            int error;
            Settings tmp = null;
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = (JsonObject) parser.parse(response);
            error = jsonObject.get("error").getAsInt();
            str = jsonObject.get("str").getAsString();
            // The "return" object is parsed on its own, so a missing or malformed settings block
            // only prints a stack trace; tmp then stays null and the "error" code still decides
            // the outcome.
            try {
                Gson gson = new GsonBuilder().create();
                JsonObject jsonRet = jsonObject.get("return").getAsJsonObject();
                tmp = gson.fromJson(jsonRet, new TypeToken<Settings>() {}.getType());
                pr.Print(tmp);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only -1 counts as failure, and any other code, for example 0, is treated as success.
            // The password is cleared so the user must type it again.
            if (error == -1) {
                errorDialog.setTitle(getResources().getString(R.string.Error));
                passwordField.setText("");
                errorDialog.setMessage(str);
                errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Ok), (dialog, which) -> {dialog.dismiss();});
                errorDialog.show();
            } else {
                // Besides the settings, the email is stored under "uname", the password under
                // "upw", and the trimmed email under "MyName".
                Public_Function.SaveSettings(getActivity(), tmp);
                ShareData.saveData(getActivity(), "uname", emailField.getText().toString());
                ShareData.saveData(getActivity(), "upw", passwordField.getText().toString());
                ShareData.saveData(getActivity(), "MyName", emailField.getText().toString().trim());
                mToast.ShowToast(getActivity(), ToastType.Success,getString(R.string.WelcomeMain));

                sendLoginBroadcast(getActivity());
                getActivity().finish();
            }


        } catch (Exception e) {
            // A body that is not a JSON object, or one without "error" or "str", ends here with
            // the generic HTTP error toast.
            e.printStackTrace();
            mToast.ShowToast(getActivity(), android.R.drawable.ic_dialog_alert, getString(R.string.http_error));
        }
    }

    /**
     * Called on network or server failure: it closes the progress dialog and shows the HTTP error
     * toast, leaving both fields as typed.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            //Here I display an http error message
            progressDialog.dismiss();
            mToast.ShowToast(getActivity(), android.R.drawable.ic_dialog_alert,getResources().getString(R.string.http_error));
        }
    };
    Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(final String response) {
            loginComplete(response);

        }
    };
    private class LoginButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            attemptLogin();
        }
    }

    private void attemptLogin() {
        // The email is trimmed before counting, but the password is not. For example, " abc "
        // becomes "abc" (3 characters) and is rejected, and "12345" (5 characters) is rejected
        // too.
        if (emailField.getText().toString().trim().length() < 4 || passwordField.getText().toString().length() < 6) {
            //attempt to use user not input anything or fill input carelessly
            mToast.ShowToast(getActivity(), android.R.drawable.ic_dialog_alert, getString(R.string.UserOrPassIsShort));
        } else {//since inputs are OK, trying to request to the server
            errorDialog = new AlertDialog.Builder(getActivity()).create();
            errorDialog.setTitle(getString(R.string.Error));
            progressDialog = Public_Function.DefinePD(getActivity());
            progressDialog.show();
            new Thread(() -> sendLoginRequest()).start();
        }

    }

    private void sendLoginRequest() {
        // The values sent match the check in attemptLogin: the email is trimmed and the password
        // is sent exactly as typed.
        MainNetwork.Login(getActivity(),responseListener, errorListener, emailField.getText().toString().trim(), passwordField.getText().toString());
    }

    private void sendLoginBroadcast(Context context) {
        // Receivers registered for the action "baham_login" get the extra UserIsLoginNow set to
        // true.
        Intent intent = new Intent("baham_login").putExtra("UserIsLoginNow",true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


}
