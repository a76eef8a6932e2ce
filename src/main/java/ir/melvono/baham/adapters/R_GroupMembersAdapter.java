/*
 * Binds a member list the caller owns into RecyclerView rows. Each row gets at most one badge,
 * chosen in a fixed order: the owner id first, then the manager flag, otherwise none. Each picture
 * starts as the member placeholder and is replaced through LoadWithUniversal when a path exists.
 * The adapter keeps only the list and the owner id, so rows reflect list changes only after the
 * caller notifies.
 */
package ir.melvono.baham.adapters;

import android.content.Context;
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
 * The members on a group's profile: picture, name, and an owner or manager badge. The list is
 * the caller's (it adds pages and removes members, then notifies).
 */
public class R_GroupMembersAdapter extends RecyclerView.Adapter<R_GroupMembersAdapter.MemberViewHolder> {
    private final Context context;
    private final List<LikerList> members;
    /**
     * Compared with each member's user id; it is final, so a change of owner needs a new adapter.
     */
    private final int ownerId;

    public R_GroupMembersAdapter(Context context, List<LikerList> members, int ownerId) {
        this.context = context;
        this.members = members;
        this.ownerId = ownerId;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group_member, parent, false));
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        LikerList member = members.get(position);
        holder.name.setText(member.getUser_username());
        // Owner takes priority over manager: an owner who is also flagged as manager shows only
        // the owner badge.
        if (member.getUser_id() == ownerId) {
            holder.badge.setText(R.string.GroupOwner);
            holder.badge.setVisibility(View.VISIBLE);
        } else if (member.isManager()) {
            holder.badge.setText(R.string.GroupManager);
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly so a recycled holder does not keep the previous member's badge.
            holder.badge.setVisibility(View.GONE);
        }
        // The placeholder is reset on every bind so a recycled row shows no stale picture when
        // there is nothing to load.
        holder.picture.setImageResource(R.drawable.ic_group_member);
        if (member.getProfile_Picture() != null && !member.getProfile_Picture().isEmpty())
            Public_Function.LoadWithUniversal(context, member.getProfile_Picture(), holder.picture);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class MemberViewHolder extends RecyclerView.ViewHolder {
        TextView name, badge;
        ImageView picture;

        MemberViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txtName);
            badge = view.findViewById(R.id.txtBadge);
            picture = view.findViewById(R.id.imgUser);
        }
    }
}
