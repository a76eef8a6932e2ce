/*
 * Backs a ViewPager of user cards built from a list that setUsers replaces. setUsers does not
 * notify, so the caller must call notifyDataSetChanged afterwards. Each card is inflated on
 * demand, added to the container and used as its own key object. Because getItemPosition answers
 * POSITION_NONE, every card is rebuilt after a notify.
 */
package ir.melvono.baham.chatting;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.UserInfo;

/** One card per person in the chatting list: picture, name, city and status line. */
public class HorizontalPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<UserInfo> users = new ArrayList<>();
    /**
     * The user_photo drawable stands in while loading, for a null or empty URL and on failure;
     * RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.user_photo).showImageForEmptyUri(R.drawable.user_photo)
            .showImageOnFail(R.drawable.user_photo).cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    public HorizontalPagerAdapter(Context context) {
        this.context = context;
    }

    public void setUsers(List<UserInfo> users) {
        this.users.clear();
        this.users.addAll(users);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View card = LayoutInflater.from(context).inflate(R.layout.chatting_user_card, container, false);
        UserInfo u = users.get(position);
        // Without a pic the card shows the user id as the name, an empty status and, through the
        // null URL, the placeholder photo.
        UserInfo.Pic pic = u.getPic();
        ((TextView) card.findViewById(R.id.txtName)).setText(pic == null ? String.valueOf(u.getUser_id()) : pic.getUsername());
        ((TextView) card.findViewById(R.id.txtCity)).setText(u.getLocation());
        ((TextView) card.findViewById(R.id.txtStatus)).setText(pic == null ? "" : pic.getStatusText());
        ImageLoader.getInstance().displayImage(pic == null ? null : pic.getPicLocation(), (ImageView) card.findViewById(R.id.Image), options);
        // The view added here is what destroyItem removes and what isViewFromObject compares by
        // identity.
        container.addView(card);
        return card;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
