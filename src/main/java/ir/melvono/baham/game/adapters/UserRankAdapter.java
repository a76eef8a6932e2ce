/*
 * Binds each user of the given list into a ranking row. Place, level and score are each passed
 * through convertEngNumToFa. The place is not read from the user but from the row position, so the
 * list's order is the ranking order.
 */
package ir.melvono.baham.game.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.melvono.baham.R;
import ir.melvono.baham.game.models.QuizUser;
import ir.melvono.baham.share.Public_Function;

import java.util.List;

/** The ranking: place, name, level and score; the list is sorted by the server. */
public class UserRankAdapter extends RecyclerView.Adapter<UserRankAdapter.Holder> {
    private final List<QuizUser> users;

    /**
     * The activity is not kept.
     */
    public UserRankAdapter(Activity activity, List<QuizUser> users) {
        this.users = users;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.quiz_rank_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        QuizUser u = users.get(position);
        // Positions start at zero, so the first row shows place 1 and position 9 shows 10.
        holder.rank.setText(Public_Function.convertEngNumToFa(String.valueOf(position + 1)));
        holder.name.setText(u.getUser_username());
        holder.level.setText(Public_Function.convertEngNumToFa(String.valueOf(u.getLevel())));
        holder.score.setText(Public_Function.convertEngNumToFa(String.valueOf(u.getScore())));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView rank, name, level, score;

        Holder(View view) {
            super(view);
            rank = (TextView) view.findViewById(R.id.txtRank);
            name = (TextView) view.findViewById(R.id.txtUserName);
            level = (TextView) view.findViewById(R.id.txtLevel);
            score = (TextView) view.findViewById(R.id.txtScore);
        }
    }
}
