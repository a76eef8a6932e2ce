/*
 * Draws each LikerList from the caller's list into a recycled row, working out each row's state
 * again on every bind. That state is a text colour parsed from the user's colour string, a tagline
 * hidden when empty, and a check mark from the selected flag. Every view property is set on each
 * bind, so a reused holder carries nothing over from its previous user.
 */
package ir.melvono.baham.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.LikerList;
import ir.melvono.baham.share.Public_Function;

/**
 * Rows of a user list (BaseSearchActivity and its screens): picture, name in the user's colour,
 * tagline, and a check mark on selected users. The list is the caller's own, so its changes show
 * after a notify call.
 */
public class R_SimpleListAdapter extends RecyclerView.Adapter<R_SimpleListAdapter.ViewHolder> {
    private final Context context;
    private final List<LikerList> users;

    public R_SimpleListAdapter(Context context, List<LikerList> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.simple_user_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LikerList user = users.get(position);
        holder.name.setText(user.getUser_username());
        // Black is kept when the colour is null or empty, or when Color.parseColor rejects it with
        // IllegalArgumentException; e.g. "#FF0000" gives red, and a named colour such as "red" is
        // also accepted.
        int color = Color.BLACK;
        if (user.getUColor() != null && user.getUColor().length() > 0) {
            try {
                color = Color.parseColor(user.getUColor());
            } catch (IllegalArgumentException ignored) {
            }
        }
        holder.name.setTextColor(color);
        // A null tagline is treated as empty, and an empty one hides the view so the row
        // collapses.
        String status = user.getStatusM() == null ? "" : user.getStatusM();
        holder.status.setText(status);
        holder.status.setVisibility(status.isEmpty() ? View.GONE : View.VISIBLE);
        holder.selected.setVisibility(user.isSelected() ? View.VISIBLE : View.GONE);
        // The placeholder is set first and replaced only when the picture path is non-empty.
        holder.picture.setImageResource(R.drawable.profile_placeholder);
        if (user.getProfile_Picture().length() > 0)
            Public_Function.LoadWithUniversal(context, user.getProfile_Picture(), holder.picture);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture, selected;
        final TextView name, status;

        ViewHolder(View v) {
            super(v);
            picture = v.findViewById(R.id.Profile_Picture);
            selected = v.findViewById(R.id.img_selected);
            name = v.findViewById(R.id.user_username);
            status = v.findViewById(R.id.StatusM);
        }
    }
}
