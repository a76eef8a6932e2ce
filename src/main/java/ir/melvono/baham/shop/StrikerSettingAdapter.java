/*
 * Binds a list of Sticker objects, in list order, to sticker_setting_row views. The field keeps
 * the reference it is given, so changes to that list appear after the owner notifies the adapter.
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

import java.util.List;

/** Rows of my packs in their order: icon, name, and whether the pack is active (inactive rows are dimmed). */
public class StrikerSettingAdapter extends RecyclerView.Adapter<StrikerSettingAdapter.Holder> {
    private final List<Sticker> stickers;

    public StrikerSettingAdapter(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView name, status;

        Holder(View v) {
            super(v);
            img = v.findViewById(R.id.img_Stiker);
            name = v.findViewById(R.id.txtStickerName);
            status = v.findViewById(R.id.txtStickerStatus);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_setting_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Sticker s = stickers.get(position);
        // Only the exact string "0" means inactive; null or any other value counts as active, so
        // "1" shows at full opacity and "0" shows the row at half alpha.
        boolean active = !"0".equals(s.getActive());
        holder.name.setText(s.getName());
        holder.status.setText(active ? R.string.sticker_active : R.string.sticker_inactive);
        // Alpha is set on both branches because a recycled row would otherwise keep the alpha of
        // the pack it showed before.
        holder.itemView.setAlpha(active ? 1f : 0.5f);
        // The icon URL uses the same ID/ID.png layout as the pack screen, e.g. .../7/7.png for
        // pack 7.
        Picasso.get().load(Public_Data.Sticker_BaseURL + s.getID() + "/" + s.getID() + ".png")
                .placeholder(R.drawable.attach_camera).into(holder.img);
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }
}
