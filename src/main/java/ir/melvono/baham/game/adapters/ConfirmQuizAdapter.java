/*
 * Binds each pending question into the row layout and Holder that SurveyQuizAdapter defines, and
 * fills them with SurveyQuizAdapter.bindQuestion. Each button click sends the supervisor's choice
 * to the server. Only after a reply that is not an error is the row taken out of the list and the
 * view. The subclass ConfirmReportedQuizAdapter reuses getItem and onDecided, so its own server
 * calls end the same way.
 */
package ir.melvono.baham.game.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.game.models.QuestionForConfirm;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

import java.util.List;

/**
 * New questions for a supervisor: accept (the question joins the game) or reject. A row goes away
 * once the server took the decision.
 */
public class ConfirmQuizAdapter extends RecyclerView.Adapter<SurveyQuizAdapter.Holder> {
    /**
     * Read by ConfirmReportedQuizAdapter for its own requests and for looking up reason texts.
     */
    protected final Activity activity;
    private final List<QuestionForConfirm> questions;

    public ConfirmQuizAdapter(Activity activity, List<QuestionForConfirm> questions) {
        this.activity = activity;
        this.questions = questions;
    }

    @Override
    public SurveyQuizAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SurveyQuizAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.quiz_question_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SurveyQuizAdapter.Holder holder, int position) {
        QuestionForConfirm q = questions.get(position);
        // With -1 as the selected id, only the right option is coloured, as long as no option has
        // id -1.
        SurveyQuizAdapter.bindQuestion(holder, q.getJsonQuiz(), -1);
        holder.category.setText(q.getCatTitle());
        holder.first.setText(R.string.Accept);
        holder.second.setText(R.string.Reject);
        holder.first.setVisibility(View.VISIBLE);
        holder.second.setVisibility(View.VISIBLE);
        // Listeners are set again on every bind because holders are recycled, and each click must
        // send this row's question.
        holder.first.setOnClickListener(v -> decide(q, "1"));
        holder.second.setOnClickListener(v -> decide(q, "2"));
    }

    /** status "1" accepts, "2" rejects. */
    private void decide(QuestionForConfirm q, String status) {
        MainNetwork.Quiz_Confirm_Question(activity, response -> onDecided(q, response), error -> mToast.ShowQuizHttpError(activity), q.getQid(), q.getCategoryID(), status);
    }

    /**
     * Finds the item by object rather than by position, because rows above it may have been
     * removed while the request was out; indexOf gives where it is now. The server's message
     * dialog shows on success and on error alike.
     */
    void onDecided(Object item, String response) {
        if (!Public_Function.ShowJsonDialogISError(response)) {
            int i = questions.indexOf(item);
            questions.remove(i);
            notifyItemRemoved(i);
        }
        Public_Function.QuizShowJsonDialog(activity, response, null, null);
    }

    QuestionForConfirm getItem(int position) {
        return questions.get(position);
    }

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }
}
