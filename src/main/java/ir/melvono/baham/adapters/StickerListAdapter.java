/*
 * Serves one pack's sticker names to a grid, building both the image URL and the sticker code of
 * each cell from the same pack id and name. Cells are plain ImageViews, reused when the grid
 * passes one back, sized from a shared sticker size and loaded through Universal Image Loader with
 * memory and disk caching.
 */
package ir.melvono.baham.adapters;

import android.content.Context;
import android.widget.AbsListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.melvono.baham.share.Public_Data;

import java.util.List;

/**
 * The stickers of one pack for the panel's grid. Each cell shows
 * Sticker_BaseURL + pack + "/t_" + name + ".png"; getItem gives the sticker's code, the pack id
 * followed by the name (pack 100, name "1003" gives "1001003").
 */
public class StickerListAdapter extends BaseAdapter {
    private final Context ctx;
    private final List<String> names;
    private final int stickerId;
    private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    public StickerListAdapter(Context ctx, List<String> names, int stickerId) {
        this.ctx = ctx;
        this.names = names;
        this.stickerId = stickerId;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // Plain concatenation with no separator, so a reader that splits the code after three
        // characters, as the comment rows do, needs a pack id of exactly three digits.
        return String.valueOf(stickerId) + names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only when it is an ImageView; otherwise a new one is created.
        ImageView img = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(ctx);
        // Each cell is a quarter of sticker_size, e.g. 400 gives 100-pixel squares; while
        // sticker_size is not positive, both sides wrap their content.
        int size = Public_Data.sticker_size > 0 ? Public_Data.sticker_size / 4 : AbsListView.LayoutParams.WRAP_CONTENT;
        img.setLayoutParams(new AbsListView.LayoutParams(size, size));
        img.setAdjustViewBounds(true);
        ImageLoader.getInstance().displayImage(Public_Data.Sticker_BaseURL + stickerId + "/t_" + names.get(position) + ".png", img, options);
        return img;
    }
}
