package ir.melvono.baham.game.adapters;

import android.app.Activity;
import android.view.View;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.game.models.QuestionForConfirm;
import ir.melvono.baham.game.models.QuizReportedQuestionsModel;
import ir.melvono.baham.game.models.ReportReason;
import ir.melvono.baham.network.MainNetwork;

/**
 * Reported questions for a supervisor, each with the reason given: keep the question (the report
 * is closed) or remove it from the game.
 */
public class ConfirmReportedQuizAdapter extends ConfirmQuizAdapter {
    public ConfirmReportedQuizAdapter(Activity activity, QuizReportedQuestionsModel model) {
        super(activity, model.getQuestions());
    }

    @Override
    public void onBindViewHolder(SurveyQuizAdapter.Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        QuestionForConfirm q = getItem(position);
        String reason;
        try {
            reason = ReportReason.getReason(activity, ReportReason.ReportReasonType.valueOf(q.getReason()));
        } catch (Exception e) {
            reason = q.getReason();
        }
        holder.reason.setText(reason);
        holder.reason.setVisibility(View.VISIBLE);
        holder.first.setText(R.string.KeepQuestion);
        holder.second.setText(R.string.RemoveQuestion);
        holder.first.setOnClickListener(v -> check(q, "0"));
        holder.second.setOnClickListener(v -> check(q, "1"));
    }

    /** remove "1" takes the question out of the game, "0" keeps it; both close the report. */
    private void check(QuestionForConfirm q, String remove) {
        MainNetwork.Quiz_Check_Report(activity, response -> onDecided(q, response), error -> mToast.ShowQuizHttpError(activity), q.getReportID(), remove);
    }
}
