/*
 * Builds an AlertDialog whose login and register buttons start LoginActivity and Sign_Up_Activity,
 * while the later button only dismisses.
 */
package ir.melvono.baham.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import ir.melvono.baham.R;
import ir.melvono.baham.Sign_Up_Activity;
import ir.melvono.baham.authentication.LoginActivity;

/**
 * The prompt a guest gets when trying a member action: log in or sign up.
 */
public class LoginOrRegister extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // AlertDialog closes itself after any of the three buttons, so the login and register
        // actions need no dismiss call of their own.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.login_or_register)
                .setMessage(R.string.login_or_register_desc)
                .setPositiveButton(R.string.login, (dialog, which) -> startActivity(new Intent(getActivity(), LoginActivity.class)))
                .setNeutralButton(R.string.register, (dialog, which) -> startActivity(new Intent(getActivity(), Sign_Up_Activity.class)))
                .setNegativeButton(R.string.later, (dialog, which) -> dialog.dismiss())
                .create();
    }
}
