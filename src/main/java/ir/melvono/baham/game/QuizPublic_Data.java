package ir.melvono.baham.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import ir.melvono.baham.R;
import ir.melvono.baham.enums.HelpType;
import ir.melvono.baham.share.Public_Function;

/** The quiz's fixed rules on the device and the state shared by its screens. */
public class QuizPublic_Data {
    /** Questions in one step. */
    public static int questionCount = 3;
    /** Time for one question, ms. */
    public static int questionTime = 20000;
    /** Time the AddTime help adds, ms. */
    public static int timeBonus = 10000;
    /** True while a QuizZoneActivity is open; a finished step then notifies it instead of opening another. */
    public static boolean isQuizZoneOpen;
    public static String OpenGameID = "";

    /** The coins a help costs (one help per question). */
    public static int getHelpCost(Context context, HelpType type) {
        switch (type) {
            case X2:
                return 10;
            case Bomb:
                return 15;
            default:
                return 5;
        }
    }

    public static String getHelpPriceText(Context context, HelpType type) {
        return Public_Function.convertEngNumToFa(String.valueOf(getHelpCost(context, type)));
    }

    /** Shows a help text; a screen's class name stands for that screen's help. */
    public static void showHelp(FragmentManager fm, String help) {
        HelpDialog dialog = new HelpDialog();
        Bundle args = new Bundle();
        args.putString("help", help);
        dialog.setArguments(args);
        dialog.show(fm, "QuizHelp");
    }

    public static class HelpDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String help = getArguments().getString("help", "");
            if (help.endsWith("QuizZoneActivity"))
                help = getString(R.string.QHelpZone);
            return new AlertDialog.Builder(getActivity()).setMessage(help).setPositiveButton(R.string.Ok, null).create();
        }
    }
}
