/*
 * Renders each cursor row by first reading it into a fresh DataSet through getDataFromCursor and
 * then choosing its side, reply preview, sticker or text with media, and time line. Subclasses
 * change how a row is read and highlighted by overriding getDataFromCursor and checkMultiSelect.
 * The context must be a chatActivity, because binding calls its audio player, sticker handler and
 * download list. Cursors are swapped in from outside and are never closed here.
 */
package ir.melvono.baham.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Arrays;

import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.VideoPlayer;
import ir.melvono.baham.chatActivity;
import ir.melvono.baham.classes.DataSet;
import ir.melvono.baham.classes.Extra_Data;
import ir.melvono.baham.enums.ConversationParentType;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;

/**
 * The message list of a conversation (one row per cursor row): text, sticker, picture, audio,
 * voice or video, with its reply preview, time and delivery mark. This class reads a channel's
 * message columns; the group and private lists override how a row is read and selected.
 */
public class BaseMessagesAdapter extends RecyclerView.Adapter<BaseMessagesAdapter.MessageHolder> {
    protected chatActivity ctx;
    protected ConversationParentType conversationParentType;
    private Cursor cursor;
    private final DisplayImageOptions imageOptions, avatarOptions;

    public BaseMessagesAdapter(Context context, Cursor cursor, ConversationParentType conversationParentType) {
        // The cast throws when the adapter is created from any other kind of context.
        this.ctx = (chatActivity) context;
        this.cursor = cursor;
        this.conversationParentType = conversationParentType;
        // Stable ids come from the _id column, so a swapCursor that calls notifyDataSetChanged can
        // keep rows that did not change.
        setHasStableIds(true);
        // Pictures show plain white while loading or on failure, respect EXIF rotation and decode
        // as RGB_565, which takes half the memory per pixel of ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.color.White).showImageOnFail(R.color.White)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Avatars fall back to the default user photo when loading, when the URI is empty and on
        // failure.
        avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.user_photo).showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public Cursor getCursor() {
        return cursor;
    }

    /** Shows the new rows; the old cursor is returned, not closed (its loader owns it). */
    public Cursor swapCursor(Cursor newCursor) {
        // Returning null for the same cursor tells the caller there is nothing to close, since
        // that cursor is still shown.
        if (newCursor == cursor) return null;
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return old;
    }

    @Override
    public int getItemCount() {
        // A closed cursor counts as no rows, so no bind tries to read it.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        // This moves the shared cursor, so every read of a row must move it to its own position
        // first.
        if (cursor != null && cursor.moveToPosition(position)) return cursor.getLong(cursor.getColumnIndex("_id"));
        return RecyclerView.NO_ID;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder h, int position) {
        // If the move fails, the holder keeps whatever it showed before.
        if (!cursor.moveToPosition(position)) return;
        final DataSet data = getDataFromCursor(cursor);
        // Type 1 is always the user's own message; type 0 is their own only when its owner id
        // equals MyUserID. With type 0, owner "42" and MyUserID "42", the row aligns to the end,
        // uses ChatMine and hides the avatar. Any other type, for example 2, is shown as someone
        // else's.
        boolean mine = data.getMessageType() == 1
                || (data.getMessageType() == 0 && data.getMessageOwnerID().equals(Public_Function.MyUserID(ctx)));

        h.row.setGravity(mine ? Gravity.END : Gravity.START);
        h.bubble.setBackgroundColor(ContextCompat.getColor(ctx, mine ? R.color.ChatMine : R.color.White));
        h.avatar.setVisibility(mine ? View.GONE : View.VISIBLE);
        if (!mine) {
            ImageLoader.getInstance().displayImage(data.getMessageOwnerPic(), h.avatar, avatarOptions);
            h.avatar.setOnClickListener(v -> ShowUserProfilePicPopup(data.getMessageOwnerID(), data.getMessageOwnerName(), v));
        }

        bindReply(h, data);
        // Holders are recycled, so the media, file line and click handler are cleared before each
        // bind. Otherwise a text row reused from a picture row would show the old image or react
        // to its old click.
        h.media.setVisibility(View.GONE);
        h.file.setVisibility(View.GONE);
        h.media.setOnClickListener(null);
        String pic = data.get_Pic();
        // A sticker takes priority: the text is hidden and any picture or file is ignored.
        if (!data.get_Sticker().isEmpty()) {
            h.media.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(Public_Data.Sticker_BaseURL + data.get_Sticker(), h.media, imageOptions);
            h.media.setOnClickListener(v -> ctx.OnStickerClick(data.get_Sticker()));
            h.text.setVisibility(View.GONE);
        } else {
            h.text.setVisibility(data.getMessageText().isEmpty() ? View.GONE : View.VISIBLE);
            h.text.setText(data.getMessageText());
            if (!pic.isEmpty()) bindMedia(h, data, pic);
        }

        String time = Public_Function.PrettyTime(data.getMessageTime());
        // Only the user's own messages carry a delivery mark, so a delivered message reads as the
        // PrettyTime text, a space and "✓".
        if (mine) time += " " + deliveryMark(data.getJokeDeliver());
        h.time.setText(time);
        // The selection colour is applied last, so it also resets a row that was highlighted
        // before being recycled.
        checkMultiSelect(h.itemView, data);
    }

    private void bindReply(MessageHolder h, DataSet data) {
        h.reply.setVisibility(View.GONE);
        // The preview is hidden first, and stays hidden when the JSON is empty, fails to parse or
        // has no reply id.
        if (data.getExtra_Data().isEmpty()) return;
        try {
            Extra_Data extra = new Gson().fromJson(data.getExtra_Data(), Extra_Data.class);
            if (extra != null && !extra.getReply_messageID().isEmpty()) {
                h.reply.setVisibility(View.VISIBLE);
                h.reply.setText(extra.getReply_Username() + ": " + extra.getReply_message());
            }
        } catch (Exception ignored) {
        }
    }

    private void bindMedia(MessageHolder h, final DataSet data, final String pic) {
        String ext = Public_Function.GetExtention(pic);
        boolean local = new File(pic).isFile();
        final String url = local ? "file://" + pic : pic;
        // Only these four lower-case extensions are drawn as an image; every other extension
        // becomes a file line.
        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")) {
            h.media.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(url, h.media, imageOptions);
            return;
        }
        final boolean audio = Arrays.asList(Public_Data.AudioExtention).contains(ext);
        // A file counts as a voice message only when its extension is in the audio list and its
        // Extra_Data marks it as recorded.
        final boolean voice = audio && isRecordedAudio(data);
        h.file.setVisibility(View.VISIBLE);
        // A voice message always reads as ThisIsAudio. Otherwise a non-empty FTitle wins, then
        // ThisIsAudio or ThisIsVideo by extension, so any non-image, non-audio file is titled as a
        // video.
        String title = voice ? ctx.getString(R.string.ThisIsAudio) : !data.getFileTitle().isEmpty() ? data.getFileTitle()
                : ctx.getString(audio ? R.string.ThisIsAudio : R.string.ThisIsVideo);
        // A positive size is appended in readable form, for example the title followed by " (" +
        // ReadibleFileSize(size) + ")".
        if (data.getFileSize() != null && data.getFileSize() > 0) title += " (" + Public_Function.ReadibleFileSize(data.getFileSize()) + ")";
        // The pause icon shows only when the player is in state 0 and holds this same message id.
        boolean playing = audio && ctx.appAudioPlayer != null && ctx.appAudioPlayer.getState() == 0
                && ctx.appAudioPlayer.getMessageInfo().getMessageID().equals(data.getMessageID());
        h.file.setCompoundDrawablesWithIntrinsicBounds(playing ? R.drawable.v_pause : R.drawable.v_play, 0, 0, 0);
        h.file.setText(title);
        h.file.setOnClickListener(v -> {
            // The file is checked again at click time, because a download may have finished since
            // the row was bound. A local audio file plays, any other local file opens in
            // VideoPlayer, an http URL starts a download, and anything else does nothing.
            if (audio && new File(pic).isFile()) {
                ctx.appAudioPlayer.loadAudio(new File(pic), data);
            } else if (new File(pic).isFile()) {
                ctx.startActivity(new Intent(ctx, VideoPlayer.class).putExtra("uri", Uri.fromFile(new File(pic))));
            } else if (pic.startsWith("http")) {
                // The title tells a voice message from an audio file when the download completes.
                long id = Public_Function.Download(ctx, pic, voice ? ctx.getString(R.string.ThisIsAudio)
                        : data.getFileTitle().isEmpty() ? String.valueOf(System.currentTimeMillis()) : data.getFileTitle(), !voice);
                // The returned id ties the download to this DataSet, so it can be found again when
                // the download completes.
                setDownloadInfo(id, data);
            }
        });
    }

    /**
     * A missing or unparsable Extra_Data, or one without info, counts as not recorded; Gson
     * returns null for an empty string.
     */
    private static boolean isRecordedAudio(DataSet data) {
        try {
            Extra_Data extra = new Gson().fromJson(data.getExtra_Data(), Extra_Data.class);
            return extra != null && extra.getInfo() != null && extra.getInfo().isRecordedAudio();
        } catch (Exception e) {
            return false;
        }
    }

    /** -1 not sent, 0 sending, 1 delivered, 2 seen. */
    private static String deliveryMark(int deliver) {
        // Any value other than -1, 0 or 1, for example 3, shows the double mark.
        switch (deliver) {
            case -1:
                return "!";
            case 0:
                return "…";
            case 1:
                return "✓";
            default:
                return "✓✓";
        }
    }

    /** A channel message row. */
    protected DataSet getDataFromCursor(Cursor c) {
        // A column the cursor lacks reads as null for text and 0 for numbers, so one reader can
        // serve differently shaped cursors; only _id is read without that check.
        DataSet data = new DataSet();
        data.MessageID = c.getString(c.getColumnIndex("_id"));
        data.MessageOwnerName = string(c, "OwnerName");
        data.MessageText = string(c, "Text");
        data.MessageOwnerPic = string(c, "OwnerPic");
        data.MessageOwnerID = string(c, "OwnerID");
        int i = c.getColumnIndex("Time");
        data.MessageTime = i < 0 ? 0 : c.getLong(i);
        i = c.getColumnIndex("isDelivered");
        data.JokeDeliver = i < 0 ? 0 : c.getInt(i);
        i = c.getColumnIndex("mview");
        data.MessageView = i < 0 ? 0 : c.getInt(i);
        String real = string(c, "MRealURl");
        data._Pic = real != null && !real.isEmpty() ? real : string(c, "Pic");
        data.FileTitle = string(c, "FTitle");
        i = c.getColumnIndex("FSize");
        data.FileSize = i < 0 ? 0 : c.getLong(i);
        i = c.getColumnIndex("FLenght");
        data.FileLength = i < 0 ? 0 : c.getLong(i);
        data._Sticker = string(c, "GSticker");
        data.Screenshot = string(c, "ScreenShot");
        data.Extra_Data = string(c, "Extra_Data");
        data.GroupOrChannelID = string(c, "ChanelID");
        return data;
    }

    protected static String string(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    /** Highlights the row when it is selected; nothing is selectable here. */
    protected void checkMultiSelect(View v, DataSet data) {
        // The base adapter always draws a row as unselected, which clears any highlight left on a
        // recycled row.
        setBackgroundColor(v, false);
    }

    protected void setBackgroundColor(View v, boolean selected) {
        v.setBackgroundColor(ContextCompat.getColor(ctx, selected ? R.color.ChatSelected : R.color.trance));
    }

    protected void ShowUserProfilePicPopup(String UserID, String UserName, View v) {
        Intent i = new Intent(ctx, ProfileActivity.class);
        i.putExtra("userid", UserID);
        i.putExtra("User_Name", UserName);
        ctx.startActivity(i);
    }

    /** Registers a started download so the screen can play or open the file when it completes. */
    protected void setDownloadInfo(long tracker, DataSet data) {
        // The DataSet is built fresh on each bind, so the entry added to the list is the one
        // captured by this row's click.
        data.setDownloadInfo(conversationParentType, data.getGroupOrChannelID(), tracker);
        ctx.DownloadInfoList.add(data);
    }

    public static class MessageHolder extends RecyclerView.ViewHolder {
        final LinearLayout row, bubble;
        final ImageView avatar, media;
        final TextView reply, file, text, time;

        MessageHolder(View v) {
            super(v);
            row = v.findViewById(R.id.msg_row);
            bubble = v.findViewById(R.id.msg_bubble);
            avatar = v.findViewById(R.id.img_Profile);
            media = v.findViewById(R.id.imgMedia);
            reply = v.findViewById(R.id.txtReply);
            file = v.findViewById(R.id.txtFile);
            text = v.findViewById(R.id.txtMessage);
            time = v.findViewById(R.id.txtTime);
        }
    }
}
