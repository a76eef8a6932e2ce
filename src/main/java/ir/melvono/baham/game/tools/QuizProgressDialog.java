package ir.melvono.baham.game.tools;

import android.app.Dialog;
import android.content.Context;

import ir.melvono.baham.R;

/** The quiz's "please wait" spinner; the user cannot cancel it. */
public class QuizProgressDialog extends Dialog {
    private QuizProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.quiz_progress_dialog);
        setCancelable(false);
    }

    public static QuizProgressDialog DefinePD(Context context) {
        return new QuizProgressDialog(context);
    }
}
