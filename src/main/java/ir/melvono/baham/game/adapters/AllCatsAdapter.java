/*
 * Shows a list of quiz categories, one title per row, from the list passed in. The list is held as
 * given, not copied, so later changes to it show only after the caller notifies the adapter.
 * getItemId and getItemTitle let a click handler read the tapped category's id and title by row
 * position.
 */
package ir.melvono.baham.game.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.melvono.baham.R;
import ir.melvono.baham.game.models.QuizCat;

import java.util.ArrayList;

/** The categories, one title per row; the item id is the category id. */
public class AllCatsAdapter extends RecyclerView.Adapter<AllCatsAdapter.Holder> {
    private final ArrayList<QuizCat> cats;

    public AllCatsAdapter(Activity activity, ArrayList<QuizCat> cats) {
        this.cats = cats;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.quiz_cat_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(cats.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return cats.size();
    }

    @Override
    public long getItemId(int position) {
        return cats.get(position).getCatid();
    }

    public String getItemTitle(int position) {
        return cats.get(position).getTitle();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView title;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.txtTitle);
        }
    }
}
