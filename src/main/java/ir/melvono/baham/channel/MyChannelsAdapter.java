/*
 * Binds the rows of a cursor supplied by the fragment's loader; swapCursor replaces it and rebinds
 * everything, without closing the old one. Every bind and every id lookup first moves the cursor
 * to the row's position and then reads the columns by their aliases, so the cursor's position is
 * never relied on between calls.
 */
package ir.melvono.baham.channel;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.melvono.baham.R;
import ir.melvono.baham.util.ImageViewRounded;

/**
 * My channels from the local database (MyChannels_List_Fragment's cursor): logo, name, the last
 * message (a sticker or a file shows a short note) and the unread count.
 */
public class MyChannelsAdapter extends RecyclerView.Adapter<MyChannelsAdapter.ViewHolder> {
    private final Context ctx;
    private Cursor cursor;

    public MyChannelsAdapter(Context ctx, Cursor cursor) {
        this.ctx = ctx;
        this.cursor = cursor;
        // Stable ids come from the "_id" column through getItemId, so the list can keep track of
        // rows across cursor swaps.
        setHasStableIds(true);
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void swapCursor(Cursor newCursor) {
        // The old cursor is not closed here.
        cursor = newCursor;
        notifyDataSetChanged();
    }

    private String text(String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column or a NULL value reads as "", which the empty checks below rely on.
        return index < 0 || cursor.isNull(index) ? "" : cursor.getString(index);
    }

    @Override
    public long getItemId(int position) {
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.card_my_chanel_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        cursor.moveToPosition(position);
        holder.name.setText(text("Name"));
        String last = text("Text");
        // Text takes precedence, then a sticker, then a file; a row with none of them shows an
        // empty line.
        if (last.isEmpty() && text("GSticker").length() > 0)
            last = ctx.getString(R.string.ThisIsSticker);
        else if (last.isEmpty() && text("mpic").length() > 0)
            last = ctx.getString(R.string.HaveFile);
        holder.lastMessage.setText(last);
        int unread = cursor.getInt(cursor.getColumnIndex("NRcount"));
        // A count of 0 hides the badge.
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(String.valueOf(unread));
        ChanelListAdapter.showLogo(ctx, text("PicURL"), holder.logo);
    }

    @Override
    public int getItemCount() {
        // A null or closed cursor counts as empty, which is what lets the adapter be created with
        // null.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, lastMessage, unread;
        ImageViewRounded logo;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txtChanelName);
            lastMessage = view.findViewById(R.id.txtLastMessage);
            unread = view.findViewById(R.id.txtUnread);
            logo = view.findViewById(R.id.imgChanelLogo);
        }
    }
}
