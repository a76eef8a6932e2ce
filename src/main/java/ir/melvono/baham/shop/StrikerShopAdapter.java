/*
 * Binds each Sticker of the given list to a card_striker_on_main cell. The list reference is kept
 * as passed, so getItemCount follows its current size, and each bind sets every field so recycled
 * cells carry nothing over.
 */
package ir.melvono.baham.shop;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.Sticker;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;

import java.util.List;

/** Grid cells of a category's packs: icon, name, and price or "free", with a star for special packs. */
public class StrikerShopAdapter extends RecyclerView.Adapter<StrikerShopAdapter.Holder> {
    private final List<Sticker> stickers;

    public StrikerShopAdapter(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView img, star;
        TextView name, price;

        Holder(View v) {
            super(v);
            img = v.findViewById(R.id.img_Stiker);
            star = v.findViewById(R.id.imgStar);
            name = v.findViewById(R.id.txtStickerName);
            price = v.findViewById(R.id.txtStickerPrice);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_striker_on_main, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Sticker s = stickers.get(position);
        holder.name.setText(s.getName());
        // A price of 0 or less shows the free label. A price of 25 is passed through
        // convertEngNumToFa and shown as a number.
        holder.price.setText(s.getPrice() > 0 ? Public_Function.convertEngNumToFa(String.valueOf(s.getPrice()))
                : holder.itemView.getContext().getString(R.string.free));
        // The star shows only when getSpecial() is exactly 1; visibility is set both ways so a
        // recycled cell never keeps the star of another pack.
        holder.star.setVisibility(s.getSpecial() == 1 ? View.VISIBLE : View.GONE);
        // The icon comes from Sticker_BaseURL + ID/ID.png, e.g. .../12/12.png for pack 12, with
        // the camera drawable as placeholder.
        Picasso.get().load(Public_Data.Sticker_BaseURL + s.getID() + "/" + s.getID() + ".png")
                .placeholder(R.drawable.attach_camera).into(holder.img);
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }
}
