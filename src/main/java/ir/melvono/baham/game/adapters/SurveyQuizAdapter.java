/*
 * Shows the questions of a step. Each row finds the user's chosen option in the answers list by
 * question id and colours the options through bindQuestion, which ConfirmQuizAdapter also calls
 * with this Holder. The row's first button opens a dialog of report reasons. Picking one sends the
 * question id and the reason type's name to the server, then shows the reply. Holder has fields
 * for both uses; second and reason are filled only by the confirm adapters.
 */
package ir.melvono.baham.game.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.game.models.Option;
import ir.melvono.baham.game.models.Question;
import ir.melvono.baham.game.models.QuizAnswer;
import ir.melvono.baham.game.models.QuizObject;
import ir.melvono.baham.game.models.ReportReason;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

import java.util.ArrayList;

/**
 * The questions of a step next to the user's answers: the right option in green, a wrong choice in
 * red. A question can be reported to the supervisors with one of the ReportReason reasons.
 */
public class SurveyQuizAdapter extends RecyclerView.Adapter<SurveyQuizAdapter.Holder> {
    private final Activity activity;
    private final ArrayList<QuizAnswer> answers;
    private final ArrayList<QuizObject> questions;

    public SurveyQuizAdapter(Activity activity, ArrayList<QuizAnswer> answers, ArrayList<QuizObject> questions) {
        this.activity = activity;
        this.answers = answers;
        this.questions = questions;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.quiz_question_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        QuizObject quiz = questions.get(position);
        // Stays -1 when the user gave no answer for this question. If several answers share the
        // question id, the last one wins.
        int selected = -1;
        for (QuizAnswer a : answers)
            if (a.getQid() == quiz.getQid()) selected = a.getSelectedOption();
        bindQuestion(holder, quiz.getJsonquiz(), selected);
        holder.first.setText(R.string.ReportQuestion);
        holder.first.setVisibility(View.VISIBLE);
        // The qid is captured at bind time, so the dialog reports this row's question.
        holder.first.setOnClickListener(v -> chooseReason(quiz.getQid()));
    }

    private void chooseReason(int qid) {
        // The dialog items follow the order of getReasons, so the tapped index which picks the
        // same ReportReason back out of this list.
        ArrayList<ReportReason> reasons = ReportReason.getReasons(activity);
        String[] texts = new String[reasons.size()];
        for (int i = 0; i < texts.length; i++) texts[i] = reasons.get(i).getText();
        new AlertDialog.Builder(activity).setTitle(R.string.ReportQuestion).setItems(texts, (d, which) ->
                MainNetwork.Quiz_Report_Question(activity,
                        response -> Public_Function.QuizShowJsonDialog(activity, response, null, null),
                        error -> mToast.ShowQuizHttpError(activity),
                        String.valueOf(qid), reasons.get(which).getType().name())).show();
    }

    /** Shows a question with its options; the right one green, a different selected one red. */
    static void bindQuestion(Holder holder, Question question, int selected) {
        holder.question.setText(question.getQuestion());
        // There are always four option views. With fewer options, the rest are emptied; options
        // past the fourth are not shown. Every view's colour is reset on each bind, so a recycled
        // row loses its earlier colouring.
        for (int i = 0; i < holder.options.length; i++) {
            TextView t = holder.options[i];
            Option option = i < question.getOptions().size() ? question.getOptions().get(i) : null;
            t.setText(option == null ? "" : option.getTitle());
            int color = R.color.q_OptionText;
            // The right option is green even when it was the one selected; red only marks a
            // selected option that is not the answer. Example: answer 2, selected 3 gives option 2
            // green, option 3 red, the rest the default colour.
            if (option != null && option.getId() == question.getAnswer()) color = R.color.Material_Green;
            else if (option != null && option.getId() == selected) color = R.color.MaterialRed;
            t.setTextColor(ContextCompat.getColor(t.getContext(), color));
        }
    }

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    /**
     * Shared with ConfirmQuizAdapter and its subclass, which bind their rows into it.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        TextView category, question, reason;
        TextView[] options = new TextView[4];
        TextView first, second;

        Holder(View view) {
            super(view);
            category = (TextView) view.findViewById(R.id.txtCat);
            question = (TextView) view.findViewById(R.id.txtQuestion);
            reason = (TextView) view.findViewById(R.id.txtReason);
            options[0] = (TextView) view.findViewById(R.id.txtOption1);
            options[1] = (TextView) view.findViewById(R.id.txtOption2);
            options[2] = (TextView) view.findViewById(R.id.txtOption3);
            options[3] = (TextView) view.findViewById(R.id.txtOption4);
            first = (TextView) view.findViewById(R.id.btnFirst);
            second = (TextView) view.findViewById(R.id.btnSecond);
        }
    }
}
