/*
 * Debug output helpers that act only when Public_Data.IsDeveloper is true: lines go to standard
 * output with a "Printer : " prefix, and a Snackbar can show a message until dismissed.
 */
package ir.melvono.baham.tools;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import ir.melvono.baham.R;
import ir.melvono.baham.share.Public_Data;

public class pr {
    public static void Print(Object message) {
        if (Public_Data.IsDeveloper) {
            System.out.println("Printer : " + message);
        }
    }


    public static void Snack(String message, View view) {
        if (Public_Data.IsDeveloper) {
            // Indefinite length keeps the message up until the user taps Done; its handler does
            // nothing beyond the Snackbar's own dismissal.
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                    .setAction("Done", pr::onSnackAction);
            TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            // Raises the line limit so long debug messages aren't cut short.
            tv.setMaxLines(10);
            snackbar.show();
        }
    }

    private static void onSnackAction(View v) {

    }

    /**
     * Joins each argument followed by a space; for example Print("id", 5) prints "Printer : id 5
     * ". A call with a single argument binds to the non-variadic overload above.
     */
    public static void Print(Object... xAgrs) {
        if (Public_Data.IsDeveloper) {
            String res = "";
            for (Object agr : xAgrs) {
                res = String.format("%s%s ", res, agr);
            }
            System.out.println("Printer : " + res);
        }
    }

}
