/*
 * Shows a ranked list of users, one row per user, with the username, a rank label and a profile
 * picture loaded through Universal Image Loader. Tapping a row opens ProfileActivity for that
 * user. The context and the label typeface are taken once, from the first parent that asks for a
 * row, and every later bind reuses them.
 */
package ir.melvono.baham.medal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.classes.LikerList;
import ir.melvono.baham.util.ImageViewRounded;

import java.util.ArrayList;
import java.util.List;

public class TopUsersAdapter extends RecyclerView.Adapter<TopUsersAdapter.ViewHolder> {
    private ArrayList<LikerList> users;
    private Context context = null;
    private DisplayImageOptions displayOptions;
    Typeface typeface;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView senderName;
        TextView levelText;
        ImageViewRounded userImage;

        public ViewHolder(View view) {
            super(view);
            senderName = view.findViewById(R.id.txtSender);
            levelText = view.findViewById(R.id.txtLevel);
            userImage = view.findViewById(R.id.UserImage);
        }
    }

    TopUsersAdapter(List<LikerList> gifterList) {
        // The cast keeps the caller's list object, so the argument must really be an ArrayList or
        // a ClassCastException is thrown here; later changes to that list show up in getItemCount
        // and binding.
        this.users = (ArrayList<LikerList>) gifterList;
        // Cached in memory and on disk, decoded as RGB_565, and the same user_photo drawable is
        // shown while loading, for an empty URI and on failure.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.user_photo)
                .showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.top_users_item, parent, false);
        // Rows are always created before they are bound, so context and typeface are set by the
        // time onBindViewHolder or a click uses them.
        if (context == null) {
            context = parent.getContext();
            typeface = Typeface.createFromAsset(context.getAssets(), "Jersey.ttf");
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.senderName.setText(users.get(position).getUser_username());
        holder.levelText.setTypeface(typeface);
        // The rank is the 1-based list position: position 0 shows "NO.1", position 4 shows "NO.5".
        holder.levelText.setText(String.format("NO.%s", String.valueOf(position + 1)));
        ImageLoader.getInstance().displayImage(users.get(position).getProfile_Picture(), holder.userImage, displayOptions);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read again at click time through getAdapterPosition rather than
                // from the captured position, so the extras match the row's current place in the
                // list.
                context.startActivity(new Intent(context, ProfileActivity.class)
                        .putExtra("userid", String.valueOf(users.get(holder.getAdapterPosition()).getUser_id()))
                        .putExtra("User_Name", users.get(holder.getAdapterPosition()).getUser_username()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public long getItemId(int position) {
        // The user id, widened to long, serves as the item id.
        return users.get(position).getUser_id();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }
}
