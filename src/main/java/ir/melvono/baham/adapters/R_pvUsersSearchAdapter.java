/*
 * Binds PvUser objects to rows, filling in the preview text, the unread badge and the picture each
 * time a holder is bound. Pictures load through Universal Image Loader with one shared options
 * object, which shows the user photo while loading, for an empty URI and on failure, and caches in
 * memory and on disk. getItem returns the PvUser at a position in the same list.
 */
package ir.melvono.baham.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.PvUser;

/** Conversations as rows: the partner's picture and name, the last message and the unread count. */
public class R_pvUsersSearchAdapter extends RecyclerView.Adapter<R_pvUsersSearchAdapter.Holder> {
    private final Context context;
    private final ArrayList<PvUser> users;
    /**
     * Built once per adapter and reused for every row; RGB_565 uses two bytes per pixel, half of
     * ARGB_8888, and has no alpha.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.user_photo).showImageForEmptyUri(R.drawable.user_photo)
            .showImageOnFail(R.drawable.user_photo).cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    public R_pvUsersSearchAdapter(Context context, ArrayList<PvUser> users) {
        this.context = context;
        this.users = users;
    }

    public PvUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.pv_user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        PvUser u = users.get(position);
        h.name.setText(u.getUser_username());
        String text = u.getLastMessageText();
        // A message with no text but a picture is shown as the Image string; with neither, the
        // text is set as it is, null or empty.
        if ((text == null || text.isEmpty()) && u.getMPic() != null && !u.getMPic().isEmpty())
            text = context.getString(R.string.Image);
        h.message.setText(text);
        // The badge is visible only for a positive count, though its text is set either way.
        h.unread.setVisibility(u.getMessagesCount() > 0 ? View.VISIBLE : View.GONE);
        h.unread.setText(String.valueOf(u.getMessagesCount()));
        // The options make empty or failed URIs fall back to the user photo, which also replaces a
        // recycled row's old picture.
        ImageLoader.getInstance().displayImage(u.getProfile_Picture(), h.image, options);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, message, unread;

        Holder(View v) {
            super(v);
            image = v.findViewById(R.id.Image);
            name = v.findViewById(R.id.txtName);
            message = v.findViewById(R.id.txtMessage);
            unread = v.findViewById(R.id.txtUnread);
        }
    }
}
