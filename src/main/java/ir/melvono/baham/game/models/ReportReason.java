/*
 * Builds report reasons by pairing each enum type with the string at the same index in the
 * ReportReasonList array resource. getReason looks up one reason by its type.
 */
package ir.melvono.baham.game.models;

import android.content.Context;

import ir.melvono.baham.R;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportReason implements Serializable {
    private ReportReasonType type;
    private String Text;

    public ReportReasonType getType() {
        return type;
    }

    public String getText() {
        return Text;
    }

    /**
     * The constructor is private, so instances come only from getReasons.
     */
    private ReportReason(ReportReasonType type, String text) {
        this.type = type;
        Text = text;
    }

    public static ArrayList<ReportReason> getReasons(Context context) {
        ArrayList<ReportReason> reportReasons = new ArrayList<>();
        // The array needs at least five entries, otherwise ArrayIndexOutOfBoundsException is
        // thrown. Its order must match the pairing below; for example, index 2 becomes
        // Wrong_Answer.
        String[] reports = context.getResources().getStringArray(R.array.ReportReasonList);
        reportReasons.add(new ReportReason(ReportReasonType.Wrong_Category, reports[0]));
        reportReasons.add(new ReportReason(ReportReasonType.Misspelling, reports[1]));
        reportReasons.add(new ReportReason(ReportReasonType.Wrong_Answer, reports[2]));
        reportReasons.add(new ReportReason(ReportReasonType.Simple_Question, reports[3]));
        reportReasons.add(new ReportReason(ReportReasonType.Inappropriate_Question, reports[4]));
        return reportReasons;
    }

    public static String getReason(Context context, ReportReasonType type) {
        // Each call rebuilds the whole list and scans it in order. A null type matches nothing and
        // yields an empty string.
        for (ReportReason reportReason : getReasons(context)) {
            if (type == reportReason.getType())
                return reportReason.getText();
        }
        return "";
    }

    public enum ReportReasonType {Wrong_Category, Misspelling, Wrong_Answer, Simple_Question, Inappropriate_Question}
}
