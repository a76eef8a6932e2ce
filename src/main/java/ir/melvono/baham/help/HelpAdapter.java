/*
 * Binds a list of help items to tiles, each showing the item's name on a background parsed from
 * the item's colour string.
 */
package ir.melvono.baham.help;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.help;

/** The help topics as coloured tiles (HelpActivity's grid; clicks are handled by the grid). */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.ViewHolder> {
    /**
     * Kept as the given list, so later changes by the caller show only after the adapter is
     * notified.
     */
    private final List<help> helps;

    public HelpAdapter(List<help> helps) {
        this.helps = helps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.help_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        help item = helps.get(position);
        holder.name.setText(item.getName());
        try {
            // Color.parseColor throws on a null, empty or unknown colour string; such items fall
            // back to grey instead of failing the bind.
            holder.itemView.setBackgroundColor(Color.parseColor(item.getColor()));
        } catch (Exception e) {
            holder.itemView.setBackgroundColor(Color.GRAY);
        }
    }

    @Override
    public int getItemCount() {
        return helps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // The name view is looked up once per holder and reused on every bind.
            name = itemView.findViewById(R.id.txtHelpName);
        }
    }
}
