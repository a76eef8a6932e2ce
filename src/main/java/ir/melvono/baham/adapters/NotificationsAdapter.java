package ir.melvono.baham.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ir.melvono.baham.R;

/**
 * One row per post with notifications (the provider groups mEvents by PID): who acted last
 * (UName), how many people (Tedad), what happened (EType 1 like, 2 comment on my post, 3 comment on
 * a post I follow; Event_Tedad > 1 = likes and comments) and the post's text. The first of the
 * grouped ProfilePic values is shown. Rows of the seen list are drawn dimmed.
 */
public class NotificationsAdapter extends SimpleCursorAdapter {
    private final boolean seen;

    public NotificationsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, boolean seen) {
        super(context, layout, c, from, to, flags);
        this.seen = seen;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex("UName"));
        int people = cursor.getInt(cursor.getColumnIndex("Tedad"));
        int kinds = cursor.getInt(cursor.getColumnIndex("Event_Tedad"));
        int type = cursor.getInt(cursor.getColumnIndex("EType"));
        String postText = cursor.getString(cursor.getColumnIndex("PText"));
        String pics = cursor.getString(cursor.getColumnIndex("ProfilePic"));

        String who = people > 1 ? context.getString(R.string.NotifManyPeople, name, people - 1) : name;
        int what;
        if (kinds > 1)
            what = R.string.NotifLikedAndCommented;
        else if (type == 1)
            what = R.string.NotifLiked;
        else if (type == 3)
            what = R.string.NotifCommentedOnFollowed;
        else
            what = R.string.NotifCommented;
        ((TextView) view.findViewById(R.id.txt_notif)).setText(context.getString(what, who));
        ((TextView) view.findViewById(R.id.txt_notif_post)).setText(postText == null ? "" : postText);

        ImageView image = view.findViewById(R.id.img_notif_user);
        // Empty pictures joined give "," (no parts after split).
        String[] picParts = pics == null ? new String[0] : pics.split(",");
        String pic = picParts.length == 0 ? "" : picParts[0];
        if (pic.length() > 3)
            ImageLoader.getInstance().displayImage(pic, image);
        else
            image.setImageResource(R.drawable.user_photo);
        view.setBackgroundColor(seen ? ContextCompat.getColor(context, R.color.sticker_diver) : 0);
    }
}
