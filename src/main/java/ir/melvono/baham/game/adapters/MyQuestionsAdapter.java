/*
 * Lists the user's questions. Each row shows the question text, the category title and a state
 * label looked up from the numeric state code.
 */
package ir.melvono.baham.game.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.melvono.baham.R;
import ir.melvono.baham.game.models.QuestionForConfirm;

import java.util.List;

/** The user's own questions with their category and state (0 waiting, 1 accepted, 2 rejected). */
public class MyQuestionsAdapter extends RecyclerView.Adapter<MyQuestionsAdapter.Holder> {
    /**
     * Used only to look up the state strings.
     */
    private final Activity activity;
    private final List<QuestionForConfirm> questions;

    public MyQuestionsAdapter(Activity activity, List<QuestionForConfirm> questions) {
        this.activity = activity;
        this.questions = questions;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.quiz_my_question_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        QuestionForConfirm q = questions.get(position);
        // Every question must have a non-null getJsonQuiz, as it is read without a check.
        holder.question.setText(q.getJsonQuiz().getQuestion());
        holder.category.setText(q.getCatTitle());
        // Any code outside 0 to 2 shows as waiting. For example, 3 or -1 both pick states[0].
        int[] states = {R.string.QStatusWaiting, R.string.QStatusAccepted, R.string.QStatusRejected};
        holder.status.setText(activity.getString(states[q.getQStatus() >= 0 && q.getQStatus() < 3 ? q.getQStatus() : 0]));
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView question, category, status;

        Holder(View view) {
            super(view);
            question = (TextView) view.findViewById(R.id.txtQuestion);
            category = (TextView) view.findViewById(R.id.txtCat);
            status = (TextView) view.findViewById(R.id.txtStatus);
        }
    }
}
