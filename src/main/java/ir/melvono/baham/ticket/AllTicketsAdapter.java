/*
 * Draws each row of a ticket cursor into the layout passed to the constructor. newView inflates
 * that layout and bindView fills it from the mStatus, Type, msubject and Time columns itself, so
 * the from/to mapping handed to the superclass is not applied by this bindView.
 */
package ir.melvono.baham.ticket;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.melvono.baham.R;
import ir.melvono.baham.share.Public_Function;

/**
 * Rows of the ticket table: subject, kind, state and time. Closed tickets (the "seen" list) are
 * drawn greyed.
 */
public class AllTicketsAdapter extends SimpleCursorAdapter {
    private final int layoutId;
    /**
     * Fixed for the whole adapter, so every row of one list gets the same alpha.
     */
    private final boolean seen;
    private final LayoutInflater inflater;

    AllTicketsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, boolean seen) {
        super(context, layout, c, from, to, flags);
        this.layoutId = layout;
        this.seen = seen;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Columns are looked up by name. Time holds seconds (SendTicketActivity writes
        // currentTimeMillis / 1000), so it is multiplied by 1000 before PrettyTime.
        int status = cursor.getInt(cursor.getColumnIndex("mStatus"));
        int type = cursor.getInt(cursor.getColumnIndex("Type"));
        // Type indexes TicketTypes; a value outside it, such as -1 or the array length, shows an
        // empty kind instead of throwing.
        String[] types = context.getResources().getStringArray(R.array.TicketTypes);
        ((TextView) view.findViewById(R.id.txtSubject)).setText(cursor.getString(cursor.getColumnIndex("msubject")));
        ((TextView) view.findViewById(R.id.txtType)).setText(type >= 0 && type < types.length ? types[type] : "");
        TextView state = view.findViewById(R.id.txtStatus);
        // 5 means closed and 3 answered; any other value, including the 1 written for new tickets,
        // shows waiting.
        if (status == 5) state.setText(R.string.TicketClosed);
        else if (status == 3) state.setText(R.string.TicketAnswered);
        else state.setText(R.string.TicketWaiting);
        ((TextView) view.findViewById(R.id.txtTime)).setText(Public_Function.PrettyTime(cursor.getLong(cursor.getColumnIndex("Time")) * 1000));
        view.setAlpha(seen ? 0.6f : 1f);
    }
}
