/*
 * Binds each Medal to a card. The title is both shown and set as the card's tag. The bottom line
 * shows the price, or the owner count for a medal without a price, with the number passed through
 * convertEngNumToFa. The picture is loaded from the medal's image URI.
 */
package ir.melvono.baham.medal;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.Medal;
import ir.melvono.baham.share.Public_Function;

/**
 * Medal cards for the medal grids (MedalsListActivity, MedalDetailActivity's levels): picture,
 * title and price (or how many users have it). A card's tag is the medal's title.
 */
public class MedalsListAdapter extends RecyclerView.Adapter<MedalsListAdapter.ViewHolder> {
    private final List<Medal> medals;

    public MedalsListAdapter(List<Medal> medals) {
        this.medals = medals;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.medal_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Medal medal = medals.get(position);
        // Set on every bind so a recycled card carries the title of the medal it now shows.
        holder.itemView.setTag(medal.getTitle());
        holder.title.setText(medal.getTitle());
        // A null or blank price counts as no price; e.g. a price of spaces trims to empty and the
        // card shows R.string.medal_owners with the count, while 50 shows R.string.medal_price
        // with 50.
        String price = medal.getPrice() == null ? "" : medal.getPrice().trim();
        holder.price.setText(price.isEmpty()
                ? holder.itemView.getContext().getString(R.string.medal_owners, Public_Function.convertEngNumToFa(medal.getMcount()))
                : holder.itemView.getContext().getString(R.string.medal_price, Public_Function.convertEngNumToFa(price)));
        // A null URI is set when there is no image, so a recycled card drops the previous medal's
        // picture.
        if (medal.getImage() != null && medal.getImage().length() > 0)
            holder.image.setImageURI(medal.getImage());
        else
            holder.image.setImageURI((String) null);
    }

    @Override
    public int getItemCount() {
        return medals.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView image;
        final TextView title, price;

        ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.img_medal_card);
            title = v.findViewById(R.id.txt_medal_title);
            price = v.findViewById(R.id.txt_medal_price);
        }
    }
}
