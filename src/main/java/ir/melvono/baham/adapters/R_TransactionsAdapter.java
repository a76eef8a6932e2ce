/*
 * Binds Transaction objects to rows, working out the title, the formatted time and the signed coin
 * text at bind time. The sign and colour come only from the type's isNegative flag, not from the
 * sign of the stored coins.
 */
package ir.melvono.baham.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.Transaction;
import ir.melvono.baham.share.Public_Function;

import java.util.List;

/** One row per transaction: its text, its date, and its coins in red (spent) or green (received). */
public class R_TransactionsAdapter extends RecyclerView.Adapter<R_TransactionsAdapter.Holder> {
    private final Context ctx;
    private final List<Transaction> transactions;

    public R_TransactionsAdapter(Context ctx, List<Transaction> transactions) {
        this.ctx = ctx;
        this.transactions = transactions;
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtTime, txtCoins;

        Holder(View v) {
            super(v);
            txtTitle = v.findViewById(R.id.txtTransactionTitle);
            txtTime = v.findViewById(R.id.txtTransactionTime);
            txtCoins = v.findViewById(R.id.txtTransactionCoins);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(ctx).inflate(R.layout.transaction_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Transaction t = transactions.get(position);
        String title = t.getDescription();
        // With no description, the type's enum name becomes the title; with neither a description
        // nor a type, the title stays empty.
        if (title.isEmpty() && t.getType() != null)
            title = t.getType().name();
        holder.txtTitle.setText(title);
        // The time is in seconds and is multiplied by 1000 because DateFormat takes milliseconds;
        // the result is shown in the device's time zone.
        holder.txtTime.setText(DateFormat.format("yyyy-MM-dd HH:mm", t.getTime() * 1000));
        boolean negative = t.getType() != null && t.getType().isNegative();
        // Math.abs drops the stored sign so the type decides it: for a negative type, coins of 50
        // or -50 both give "-50", which then goes through convertEngNumToFa.
        holder.txtCoins.setText(Public_Function.convertEngNumToFa((negative ? "-" : "+") + Math.abs(t.getCoins())));
        holder.txtCoins.setTextColor(ctx.getResources().getColor(negative ? R.color.tag_Red : R.color.tag_Green));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty here.
        return transactions == null ? 0 : transactions.size();
    }
}
