/*
 * Binds each GroupNames entry to a row_admin_manage view showing its name, its description, a
 * reason line and a picture. The adapter keeps the list it was given rather than a copy, so remove
 * changes the caller's list too. The caller reads the ids it needs for its approve or reject calls
 * by position, through getItemId and getRealId.
 */
package ir.melvono.baham.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.GroupNames;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;

/**
 * The supervisor's list (ConfirmGroupActivity): group names to approve, or reports of groups or
 * channels, with the reporter's reason. getItemId is the request's id, getRealId the group's or
 * channel's id; remove only takes the row out of the list (the caller notifies).
 */
public class AdminManageAdapter extends RecyclerView.Adapter<AdminManageAdapter.RequestViewHolder> {
    private final List<GroupNames> items;

    public AdminManageAdapter(List<GroupNames> items) {
        this.items = items;
    }

    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RequestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_admin_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(RequestViewHolder holder, int position) {
        GroupNames item = items.get(position);
        holder.name.setText(item.getName());
        holder.desc.setText(item.getDesc() == null ? "" : item.getDesc());
        // A null reason counts as empty, and an empty reason hides the line so the row does not
        // keep a blank gap.
        String reason = item.getUser_reason() == null ? "" : item.getUser_reason();
        holder.reason.setText(reason);
        holder.reason.setVisibility(reason.isEmpty() ? View.GONE : View.VISIBLE);
        // Rows are recycled, so the default picture goes in first; a row without a picture would
        // otherwise keep the previous row's image.
        holder.picture.setImageResource(R.drawable.gbg);
        String pic = item.getGPic() == null ? "" : item.getGPic();
        // A value containing "http" is used as is; otherwise it is a file name under the group
        // picture folder, so "a.jpg" loads from Public_Data.GroupPicURL + "a.jpg".
        if (!pic.isEmpty())
            Public_Function.LoadWithUniversal(holder.itemView.getContext(), pic.contains("http") ? pic : Public_Data.GroupPicURL + pic, holder.picture);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getID();
    }

    public String getRealId(int position) {
        return items.get(position).getGid();
    }

    /**
     * Later rows shift down one position, so the caller must notify the RecyclerView of the
     * removal or the ids it reads by position go out of step.
     */
    public void remove(int position) {
        items.remove(position);
    }

    static class RequestViewHolder extends RecyclerView.ViewHolder {
        TextView name, desc, reason;
        ImageView picture;

        RequestViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txtName);
            desc = view.findViewById(R.id.txtDescription);
            reason = view.findViewById(R.id.txtReason);
            picture = view.findViewById(R.id.imgImage);
        }
    }
}
