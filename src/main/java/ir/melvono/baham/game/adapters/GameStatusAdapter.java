/*
 * For each step, splits the two answer sets into the signed-in user's and the opponent's by
 * comparing user ids. It then turns each of the step's three question slots into a check, a cross
 * or a hidden icon. status finds the answer for the i-th question by question id and compares the
 * chosen option with the question's right option id. The opponent's set is passed on as null while
 * the user's own set is missing.
 */
package ir.melvono.baham.game.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.melvono.baham.R;
import ir.melvono.baham.game.enums.Hand;
import ir.melvono.baham.game.enums.QuestionStatus;
import ir.melvono.baham.game.models.Answers;
import ir.melvono.baham.game.models.QuizAnswer;
import ir.melvono.baham.game.models.Steps;

import java.util.ArrayList;

/**
 * The steps of a game: the category, the signed-in user's three results on the left and the
 * opponent's on the right. The opponent's results show only once the user has played that step.
 */
public class GameStatusAdapter extends RecyclerView.Adapter<GameStatusAdapter.Holder> {
    private final ArrayList<Steps> steps;
    private final String myUserId;

    public GameStatusAdapter(ArrayList<Steps> steps, String myUserId) {
        this.steps = steps;
        this.myUserId = myUserId;
    }

    public Steps getItem(int position) {
        return steps.get(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.quiz_step_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Steps step = steps.get(position);
        holder.category.setText(step.getCategory() == null ? "" : step.getCategory().getTitle());
        Answers mine = null, theirs = null;
        // A set with no answers counts for neither side. The user id is turned into a string and
        // trimmed before the comparison. Any set that does not match is taken as the opponent's.
        // If both sets match, answer2 ends up as mine and theirs stays null.
        for (Answers a : new Answers[]{step.getAnswer1(), step.getAnswer2()}) {
            if (a == null || a.getAnswers().isEmpty()) continue;
            if (myUserId.equals(String.valueOf(a.getUserID()).trim())) mine = a;
            else theirs = a;
        }
        show(holder, Hand.Left, step, mine);
        show(holder, Hand.Right, step, mine == null ? null : theirs);
    }

    private void show(Holder holder, Hand hand, Steps step, Answers answers) {
        ImageView[] icons = hand == Hand.Left ? holder.left : holder.right;
        for (int i = 0; i < icons.length; i++) {
            QuestionStatus status = status(step, answers, i);
            // INVISIBLE, unlike GONE, keeps the slot's space, so the three icons keep their
            // places.
            icons[i].setVisibility(status == QuestionStatus.NotAnswered ? View.INVISIBLE : View.VISIBLE);
            // A hidden icon also gets q_uncheck, but that image does not show.
            icons[i].setImageResource(status == QuestionStatus.True ? R.drawable.q_check : R.drawable.q_uncheck);
        }
    }

    private static QuestionStatus status(Steps step, Answers answers, int i) {
        // Gives NotAnswered when there is no answer set, no question list, or fewer than i+1
        // questions. For example, a step with two questions leaves its third icon hidden.
        if (answers == null || step.getQuestion() == null || i >= step.getQuestion().size()) return QuestionStatus.NotAnswered;
        int qid = step.getQuestion().get(i).getQid();
        // The first answer with a matching question id decides. If none matches, the question
        // counts as not answered.
        for (QuizAnswer a : answers.getAnswers())
            if (a.getQid() == qid)
                return a.getSelectedOption() == step.getQuestion().get(i).getJsonquiz().getAnswer() ? QuestionStatus.True : QuestionStatus.False;
        return QuestionStatus.NotAnswered;
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView category;
        /**
         * Three icons per side, filled in the constructor from three image ids each. show loops
         * over these arrays.
         */
        ImageView[] left = new ImageView[3], right = new ImageView[3];

        Holder(View view) {
            super(view);
            category = (TextView) view.findViewById(R.id.txtCat);
            int[] l = {R.id.imgLeft1, R.id.imgLeft2, R.id.imgLeft3}, r = {R.id.imgRight1, R.id.imgRight2, R.id.imgRight3};
            for (int i = 0; i < 3; i++) {
                left[i] = (ImageView) view.findViewById(l[i]);
                right[i] = (ImageView) view.findViewById(r[i]);
            }
        }
    }
}
