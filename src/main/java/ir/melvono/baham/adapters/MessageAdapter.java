/*
 * Binds a cursor whose first row is the post and whose remaining rows are its comments, and gives
 * row 0 its own view type and layout so post and comment views are recycled apart. newView picks
 * the layout by cursor position and does one-time setup of the post view. bindView sends each row
 * to bindPost or bindComment, which read columns through text and share bindOwner for the author's
 * name, picture and profile link. Taps start other activities with values captured in listeners at
 * bind time.
 */
package ir.melvono.baham.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ir.melvono.baham.Edit_Message_Activity;
import ir.melvono.baham.HashTagMessagesActivity;
import ir.melvono.baham.LikerListActivity;
import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.classes.Picture;
import ir.melvono.baham.classes.ZoomObject;
import ir.melvono.baham.enums.Prefix;
import ir.melvono.baham.enums.SourceImageLoader;
import ir.melvono.baham.fragments.PlayVideoDialog;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.tools.AutoLinkTextView;
import ir.melvono.baham.tools.ZoomActivity;

/**
 * The post screen's list (MessageActivity): row 0 is the post, the other rows its comments, all
 * from the provider's post-plus-comments cursor (comment columns mapped onto the post's names).
 * The post row shows text with hashtags, pictures (tap to zoom), the video, likes (tap: who liked
 * it) and comment counts; its owner gets "edit" in the more menu. A comment row shows its author
 * in the comment's colour, the time and the text or the sticker (its pack's t_ picture under Sticker_BaseURL).
 * Tapping an author opens the profile.
 */
public class MessageAdapter extends SimpleCursorAdapter {
    private final Context ctx;

    public MessageAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        ctx = context;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching getItemViewType, let the ListView recycle post and comment views
        // separately; without this, a comment_row view could be handed to bindPost.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The cursor is already moved to the row being created, so its position tells the post
        // from a comment here, just as it does in bindView.
        int layout = cursor.getPosition() == 0 ? R.layout.activity_message_main : R.layout.comment_row;
        View v = LayoutInflater.from(context).inflate(layout, parent, false);
        if (cursor.getPosition() == 0) {
            // Runs once for each created post view; since post views are never reused for
            // comments, bindView does not need to repeat it.
            v.findViewById(R.id.InternalBar).setVisibility(View.GONE);
            ((AutoLinkTextView) v.findViewById(R.id.txtMessage)).addAutoLinkMode(AutoLinkMode.MODE_HASHTAG);
        }
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor.getPosition() == 0)
            bindPost(view, cursor);
        else
            bindComment(view, cursor);
    }

    /**
     * Returns "" both for a missing column (index -1) and for a SQL NULL, so callers can use
     * length, equals and split without null checks.
     */
    private static String text(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        String s = i < 0 ? null : c.getString(i);
        return s == null ? "" : s;
    }

    private void bindPost(View v, Cursor c) {
        final String id = text(c, "_id"), owner = text(c, "MessageOwnerID"), ownerName = text(c, "MessageOwnerName");
        final String message = text(c, "MessageText");
        String video = text(c, "MessageVideo"), media = text(c, "medialist");

        bindOwner(v, owner, ownerName, text(c, "MessageOwnerPic"));
        ((TextView) v.findViewById(R.id.textDate)).setText(Public_Function.PrettyTime(c.getLong(c.getColumnIndex("MessageTime")) * 1000));

        AutoLinkTextView messageText = v.findViewById(R.id.txtMessage);
        messageText.setHashtagModeColor(ContextCompat.getColor(ctx, R.color.SecondColor));
        messageText.setAutoLinkOnClickListener((mode, tag) ->
                ctx.startActivity(new Intent(ctx, HashTagMessagesActivity.class).putExtra("tag", tag.trim())));
        messageText.setAutoLinkText(message);

        TextView likes = v.findViewById(R.id.txtLike);
        likes.setText(text(c, "MessageLikeCount"));
        v.findViewById(R.id.LikeArea).setOnClickListener(view ->
                ctx.startActivity(new Intent(ctx, LikerListActivity.class).putExtra("ID", id)));
        int comments = c.getInt(c.getColumnIndex("MessageCommentCount"));
        TextView commentCount = v.findViewById(R.id.CommentCount);
        // Only a negative count hides the counter; zero is still shown.
        commentCount.setVisibility(comments < 0 ? View.GONE : View.VISIBLE);
        commentCount.setText(ctx.getString(R.string.CommentCount, comments));
        v.findViewById(R.id.ShareArea).setOnClickListener(view -> Public_Function.ShareFrescoMessage(ctx, null, message));

        // Only the owner edits the post.
        View more = v.findViewById(R.id.imgMore);
        // Both sides are strings, so the menu appears only when MyUserID returns the id in the
        // same text form as the MessageOwnerID column.
        boolean mine = owner.equals(Public_Function.MyUserID(ctx));
        more.setVisibility(mine ? View.VISIBLE : View.GONE);
        more.setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(ctx, view);
            popup.getMenu().add(R.string.EditPost);
            popup.setOnMenuItemClickListener(item -> {
                Intent edit = new Intent(ctx, Edit_Message_Activity.class);
                // The id and the owner are sent as Integer extras, parsed from the column text.
                edit.putExtra("ID", Integer.valueOf(id));
                edit.putExtra("Text", message);
                edit.putExtra("CommentOwnerID", Integer.valueOf(owner));
                ctx.startActivity(edit);
                return true;
            });
            popup.show();
        });

        SimpleDraweeView picture = v.findViewById(R.id.Img_JokePic);
        LinearLayout strip = v.findViewById(R.id.Lin_ScreenShots);
        ImageView play = v.findViewById(R.id.img_play);
        // Everything is reset before a case is chosen, because this view is rebound; otherwise old
        // screenshots or a play button from an earlier bind would stay visible.
        strip.removeAllViews();
        picture.setVisibility(View.GONE);
        play.setVisibility(View.GONE);
        // A video column longer than two characters marks a video post, and that takes priority
        // over pictures. The "\\|" regex splits on a literal bar, so "30|title|thumb.jpg" gives
        // three parts and thumb.jpg is loaded; any other number of parts shows the generic video
        // image.
        if (video.length() > 2) {
            // medialist of a video: "seconds|title|thumbnail".
            String[] parts = media.split("\\|");
            picture.setVisibility(View.VISIBLE);
            play.setVisibility(View.VISIBLE);
            if (parts.length == 3)
                picture.setImageURI(Uri.parse(parts[2]));
            else
                picture.setImageResource(R.drawable.video);
            View.OnClickListener playIt = view -> PlayVideoDialog.PlayNow(ctx, video);
            picture.setOnClickListener(playIt);
            play.setOnClickListener(playIt);
        } else if (media.length() > 3) {
            final ArrayList<Picture> pictures = new ArrayList<>();
            // For owner 7 and name "a.jpg", the thumbnail becomes MessagePictureBaseURL +
            // "7/tn_7_a.jpg".
            for (String name : media.split(","))
                pictures.add(new Picture(name.contains("http") ? Public_Function.ADDtn_(name)
                        : Public_Data.MessagePictureBaseURL + owner + "/tn_" + owner + "_" + name));
            // A single picture is shown at full size (without tn_) in the large view; several
            // pictures become thumbnails in the strip, and each one opens the zoom screen at its
            // own index.
            if (pictures.size() == 1) {
                String name = media.split(",")[0];
                final String big = name.contains("http") ? name : Public_Data.MessagePictureBaseURL + owner + "/" + owner + "_" + name;
                picture.setVisibility(View.VISIBLE);
                picture.setImageURI(Uri.parse(big));
                picture.setOnClickListener(view -> ctx.startActivity(new Intent(ctx, ZoomActivity.class).putExtra("Data",
                        new ZoomObject(new Picture(big), Prefix.tn_, false, SourceImageLoader.Fresco))));
            } else {
                for (int i = 0; i < pictures.size(); i++) {
                    // The lambda can capture only an effectively final value, so this copy gives
                    // each listener its own index instead of the loop variable.
                    final int position = i;
                    View shot = LayoutInflater.from(ctx).inflate(R.layout.screenshot_fresco, strip, false);
                    SimpleDraweeView image = shot.findViewById(R.id.ImgScreenShot);
                    shot.findViewById(R.id.img_progresses).setVisibility(View.GONE);
                    image.setImageURI(Uri.parse(pictures.get(i).getName()));
                    image.setOnClickListener(view -> ctx.startActivity(new Intent(ctx, ZoomActivity.class).putExtra("Data",
                            new ZoomObject(pictures, position, Prefix.tn_, false, SourceImageLoader.Fresco))));
                    strip.addView(shot);
                }
            }
        }
    }

    private void bindComment(View v, Cursor c) {
        bindOwner(v, text(c, "MessageOwnerID"), text(c, "MessageOwnerName"), text(c, "MessageOwnerPic"));
        TextView name = v.findViewById(R.id.txtSender);
        // CMColor may come with or without a leading "#", e.g. "FF0000" becomes "#FF0000"; any
        // value Color.parseColor rejects falls back to MyBlack.
        String color = text(c, "CMColor");
        try {
            name.setTextColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
        } catch (Exception e) {
            name.setTextColor(ContextCompat.getColor(ctx, R.color.MyBlack));
        }
        ((TextView) v.findViewById(R.id.textDate)).setText(Public_Function.PrettyTime(c.getLong(c.getColumnIndex("MessageTime")) * 1000));
        TextView message = v.findViewById(R.id.txtMessage);
        SimpleDraweeView sticker = v.findViewById(R.id.img_sticker);
        String stickerPath = text(c, "CSticker");
        // A row shows either a sticker or text, never both. Both visibilities are set on every
        // bind because rows are recycled.
        if (stickerPath.length() > 0) {
            message.setVisibility(View.GONE);
            sticker.setVisibility(View.VISIBLE);
            // A sticker code is the 3-character pack code and the sticker's name, as in the chats:
            // "1001003" is Sticker_BaseURL + "100/t_1003.png".
            sticker.setImageURI(Uri.parse(stickerPath.startsWith("http") || stickerPath.length() < 4 ? stickerPath
                    : Public_Data.Sticker_BaseURL + stickerPath.substring(0, 3) + "/t_" + stickerPath.substring(3) + ".png"));
        } else {
            sticker.setVisibility(View.GONE);
            message.setVisibility(View.VISIBLE);
            message.setText(text(c, "MessageText"));
        }
    }

    /**
     * Shared by both row kinds, so both layouts must contain txtSender and UserImage.
     */
    private void bindOwner(View v, final String owner, final String ownerName, String pic) {
        TextView sender = v.findViewById(R.id.txtSender);
        ImageView image = v.findViewById(R.id.UserImage);
        sender.setText(ownerName);
        // A picture path of three characters or fewer counts as missing and gets the default
        // photo, which also replaces a recycled row's old picture.
        if (pic.length() > 3)
            ImageLoader.getInstance().displayImage(pic, image);
        else
            image.setImageResource(R.drawable.user_photo);
        // One listener serves both the name and the picture, and it captures the owner id and name
        // of this bind.
        View.OnClickListener openProfile = view -> {
            Intent intent = new Intent(ctx, ProfileActivity.class);
            intent.putExtra("userid", owner);
            intent.putExtra("User_Name", ownerName);
            ctx.startActivity(intent);
        };
        sender.setOnClickListener(openProfile);
        image.setOnClickListener(openProfile);
    }
}
