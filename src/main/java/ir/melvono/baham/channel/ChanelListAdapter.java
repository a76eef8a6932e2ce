/*
 * Binds Chanel objects from a list the caller owns to card rows, and sends a tap to the channel
 * profile screen. The helpers are static and package-visible, so they work without an adapter
 * instance. logoUrl resolves a stored picture, showLogo falls back to the tiny circle drawable
 * when nothing resolves, and openProfile builds an intent carrying the channel's id, name, logo
 * and owner.
 */
package ir.melvono.baham.channel;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ir.melvono.baham.R;
import ir.melvono.baham.channel.classes.Chanel;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.util.ImageViewRounded;

/**
 * Rows of channels from the server (public lists, a category): logo, name and member count. A tap
 * opens the channel's profile.
 */
public class ChanelListAdapter extends RecyclerView.Adapter<ChanelListAdapter.ViewHolder> {
    private final Context ctx;
    private final List<Chanel> channels;

    public ChanelListAdapter(Context ctx, List<Chanel> channels) {
        this.ctx = ctx;
        this.channels = channels;
    }

    /** A logo kept as a path is under ChanelPicURL; a full address is used as it is. */
    static String logoUrl(String pic) {
        // Null, blank or one-character values count as no logo, e.g. " a " trims to "a" and
        // returns null; otherwise the untrimmed value is used.
        if (pic == null || pic.trim().length() < 2)
            return null;
        // Anything starting with "http" counts as a full address; e.g. "logos/5.png" becomes
        // ChanelPicURL + "logos/5.png".
        return pic.startsWith("http") ? pic : Public_Data.ChanelPicURL + pic;
    }

    static void showLogo(Context ctx, String pic, ImageViewRounded view) {
        String url = logoUrl(pic);
        // With no URL, the view is reset to the default drawable, which also clears a recycled
        // row's earlier logo.
        if (url == null)
            view.setImageResource(R.drawable.chanel_tiny_circle);
        else
            Public_Function.LoadWithUniversal(ctx, url, view);
    }

    /** Opens the channel's profile, as the post cards and channel links do. */
    static void openProfile(Context ctx, Chanel chanel) {
        Intent intent = new Intent(ctx, ChannelProfileActivity.class);
        intent.putExtra("ID", chanel.getCid());
        intent.putExtra("ChanelName", chanel.getCname());
        intent.putExtra("ChanelLogo", chanel.getCpic());
        intent.putExtra("OwnerID", chanel.getCownerid());
        // The Parent extra is fixed here, so every caller of openProfile reports
        // PublicChannelsList.
        intent.putExtra("Parent", "PublicChannelsList");
        ctx.startActivity(intent);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.card_chanel_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Chanel chanel = channels.get(position);
        holder.name.setText(chanel.getCname());
        // The member count goes through ConvertNumToK before it is placed in the
        // ChanelMembersCount string.
        holder.members.setText(ctx.getString(R.string.ChanelMembersCount, Public_Function.ConvertNumToK(chanel.getMembers())));
        showLogo(ctx, chanel.getCpic(), holder.logo);
        // The listener captures this bind's Chanel, so a recycled holder opens the channel it
        // currently shows.
        holder.itemView.setOnClickListener(v -> openProfile(ctx, chanel));
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, members;
        ImageViewRounded logo;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txtChanelName);
            members = view.findViewById(R.id.txtChanelMembers);
            logo = view.findViewById(R.id.imgChanelLogo);
        }
    }
}
