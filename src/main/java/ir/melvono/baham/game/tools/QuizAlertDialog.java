/*
 * A Dialog whose title, message and buttons are filled by finding views in its own layout.
 * setContentView runs in the constructor because every setter looks its view up by id. The title
 * and each button are made visible only when they are set.
 */
package ir.melvono.baham.game.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.melvono.baham.R;

/** The quiz's question dialog: a title, a message and a positive and a negative button. */
public class QuizAlertDialog extends Dialog {
    public QuizAlertDialog(Context context) {
        super(context);
        setContentView(R.layout.quiz_alert_dialog);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource and goes through the CharSequence overload, so both ways of
        // setting a title also make the title view visible.
        setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView t = (TextView) findViewById(R.id.txtDialogTitle);
        t.setText(title);
        t.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.txtDialogMessage)).setText(message);
    }

    /** which: DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    public void setButton(int which, String text, View.OnClickListener listener) {
        // Any value other than BUTTON_POSITIVE, not only BUTTON_NEGATIVE, fills the negative
        // button.
        Button b = (Button) findViewById(which == DialogInterface.BUTTON_POSITIVE ? R.id.btnDialogPositive : R.id.btnDialogNegative);
        b.setText(text);
        b.setOnClickListener(listener);
        b.setVisibility(View.VISIBLE);
    }
}
