/*
 * Binds message rows from a cursor into feed items that all use one layout. onBindViewHolder reads
 * every column, resets the parts of a recycled holder that earlier rows may have changed, and then
 * builds the item as one of several kinds: text only, a single picture, a strip of thumbnails, a
 * video thumbnail, an ad, or a channel or group card. Taps go to private handlers that start
 * activities, show dialogs or send MainNetwork requests. Liking updates the row at once and writes
 * the new count through the content resolver. hideMessage and unhideMessage share progressDialog
 * and selectedMessageId with likeResponse, so that callback only works after one of them has run.
 */
package ir.melvono.baham.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.picasso.Picasso;

import ir.melvono.baham.HashTagMessagesActivity;
import ir.melvono.baham.MessageActivity;
import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.VideoPlayer;
import ir.melvono.baham.channel.ChannelProfileActivity;
import ir.melvono.baham.channel.classes.Chanel;
import ir.melvono.baham.classes.Picture;
import ir.melvono.baham.classes.ZoomObject;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.dialogs.LoginOrRegister;
import ir.melvono.baham.enums.MyFragmentsType;
import ir.melvono.baham.enums.Prefix;
import ir.melvono.baham.enums.SourceImageLoader;
import ir.melvono.baham.enums.VideoPlayMode;
import ir.melvono.baham.fragments.PlayVideoDialog;
import ir.melvono.baham.groups.GroupProfileActivity;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.AppSettings;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.shop.StoreActivity;
import ir.melvono.baham.tools.AutoLinkTextView;
import ir.melvono.baham.tools.ZoomActivity;
import ir.melvono.baham.tools.pr;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class R_NewMessageAdapter extends CursorRecyclerViewAdapter<R_NewMessageAdapter.ViewHolder> {
    /**
     * Several handlers cast this context to Activity or FragmentActivity to show dialogs, so the
     * adapter must be built with a FragmentActivity context, or those taps throw
     * ClassCastException.
     */
    protected Context ctx;
    private AppSettings settings;
    private MyFragmentsType fragmentType;

    private DisplayImageOptions imageOptions;
    /**
     * Created only by hideMessage and unhideMessage. likeResponse and likeErrorListener dismiss
     * it, so both depend on one of those methods having run first.
     */
    private ProgressDialog progressDialog;
    /**
     * Id of the message whose status change is still pending; likeResponse reads it. Only one id
     * is kept, so a second tap before the reply arrives overwrites the first.
     */
    private int selectedMessageId = 0;
    /**
     * Read from preferences in initSettings. A value of 1 loads post pictures at once; any other
     * value shows a tap-to-load placeholder.
     */
    private int postPictureMode = 1;
    /**
     * A value of 1 loads the avatar on every bind; any other value skips loading, so the image
     * view keeps whatever it already shows.
     */
    private int profilePictureMode = 1;
    /**
     * Used for the hide and unhide status requests, not for likes; like requests answer to
     * showJsonListener.
     */
    private Response.Listener<String> likeListener = this::likeResponse;
    /**
     * Only dismisses the dialog opened by hideMessage or unhideMessage; nothing is shown to the
     * user on failure.
     */
    private Response.ErrorListener likeErrorListener = error -> {
        progressDialog.dismiss();
    };
    /**
     * Handles replies to like and unlike requests by showing the server's JSON in a dialog.
     */
    private Response.Listener<String> showJsonListener = this::showJsonResponse;
    /**
     * Drops like and unlike failures without a message. The change already made on screen and in
     * the database is not rolled back.
     */
    private Response.ErrorListener errorListener = error -> R_NewMessageAdapter.ignoreError(error);
    /**
     * Stays -1 unless the four-argument constructor sets it; openMessage passes it to
     * MessageActivity as "mystatus".
     */
    private int myStatus = -1;

    /**
     * Leaves myStatus at -1; otherwise the same as the four-argument constructor.
     */
    public R_NewMessageAdapter(Context context, Cursor c, MyFragmentsType type) {
        super(context, c);
        initSettings(type, context);
    }

    public R_NewMessageAdapter(Context context, Cursor c, MyFragmentsType type, int mystatus) {
        super(context, c);
        myStatus = mystatus;
        initSettings(type, context);
    }

    /**
     * Reads the preferences once, so a change to them reaches only adapters created afterwards.
     * Integer.valueOf throws NumberFormatException if a stored value is not numeric.
     */
    private void initSettings(MyFragmentsType type, Context context) {
        this.fragmentType = type;
        this.ctx = context;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.ctx);
        postPictureMode = Integer.valueOf(sp.getString("PostPicture_preference_2", "1"));
        profilePictureMode = Integer.valueOf(sp.getString("ProfilePicture_preference_2", "1"));
        settings = new AppSettings(context);
        // Avatar options: the same placeholder while loading, for an empty URI and on failure,
        // with memory and disk caching. RGB_565 uses two bytes per pixel instead of four, and the
        // displayer rounds corners with a radius of 180 px.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_photo)
                .showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(180)).build();


    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every row uses the same layout whatever viewType is passed, because each kind of item is
        // built by showing and hiding parts of that layout.
        View mView_ = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_message_main, parent, false);
        return new ViewHolder(mView_);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Cursor cursor) {
        // getColumnIndex returns -1 for a missing column, and reading index -1 throws. Only the
        // mfeature read below is guarded, so every other column listed here must be in the cursor.
        int idindex = cursor.getColumnIndex("_id");
        int pidind = cursor.getColumnIndex("PID");
        int senderindex = cursor.getColumnIndex("MessageOwnerName");
        int messageindex = cursor.getColumnIndex("MessageText");
        int ownerpicindex = cursor.getColumnIndex("MessageOwnerPic");
        int ownerrindex = cursor.getColumnIndex("MessageOwnerID");
        int timeindex = cursor.getColumnIndex("MessageTime");
        int picindex = cursor.getColumnIndex("MessagePic");
        int Likeindex = cursor.getColumnIndex("MessageLikeCount");
        int CommentCountcindex = cursor.getColumnIndex("MessageCommentCount");
        int Videoindex = cursor.getColumnIndex("MessageVideo");
        int typeindex = cursor.getColumnIndex("MessageType");
        int mlist = cursor.getColumnIndex("medialist");
        int mfeature = cursor.getColumnIndex("mfeature");
        int viewRep = cursor.getColumnIndex("ViewRepport");
        int mstatus_ind = cursor.getColumnIndex("MessageStatus");


        String ID = cursor.getString(idindex);
        String Sender = cursor.getString(senderindex);
        String Message;
        // A null text becomes "", so the length check and setAutoLinkText below never see null.
        if (cursor.getString(messageindex) != null) {
            Message = cursor.getString(messageindex);
        } else
            Message = "";
        String SenderPic = cursor.getString(ownerpicindex);
        String Owner = cursor.getString(ownerrindex);
        // MessageTime is in seconds; it is multiplied by 1000 before formatting.
        long Time = cursor.getLong(timeindex);
        String Pic = cursor.getString(picindex);
        String Likecount = cursor.getString(Likeindex);
        String CommentCountcount = cursor.getString(CommentCountcindex);
        int PID = cursor.getInt(pidind);
        String VideoUrl = cursor.getString(Videoindex);
        int TypeMessage = cursor.getInt(typeindex);
        String pList = cursor.getString(mlist);
        String vRep = cursor.getString(viewRep);
        int mStatus = cursor.getInt(mstatus_ind);
        // A missing or unreadable mfeature stays 0, which falls to the default case and hides the
        // eye icon.
        int mFeature = 0;
        try {
            mFeature = cursor.getInt(mfeature);
        } catch (Exception e) {
        }

        // Holders are reused, so anything an earlier ad or channel row changed is reset first:
        // header and footer visible, background cleared, ad area emptied. The picture tag is
        // cleared so shareMessage gets null unless this row sets a single picture URL.
        viewHolder.rootLayout.setTag(ID);
        viewHolder.headerArea.setVisibility(View.VISIBLE);
        viewHolder.footerArea.setVisibility(View.VISIBLE);
        viewHolder.mainPost.setBackgroundResource(0);
        viewHolder.adArea.removeAllViews();
        viewHolder.adArea.setVisibility(View.GONE);
        viewHolder.picture.setTag(null);

        // Commas are replaced by a localized word with spaces around it, e.g. "12,40" becomes "12
        // <word> 40". Values of three characters or fewer clear the text. A null value leaves the
        // text as it was.
        if (vRep != null) {
            if (vRep.length() > 3) {
                vRep = vRep.replace(",", " " + ctx.getString(R.string.Az) + " ");
                viewHolder.viewReport.setText(vRep);
            } else {
                viewHolder.viewReport.setText("");
            }
        }
        // 2 shows the private icon, 3 shows the disabled-eye icon, and 1 or any other value hides
        // the icon.
        switch (mFeature) {
            case 1:
                viewHolder.eyeIcon.setVisibility(View.GONE);
                break;
            case 3:
                viewHolder.eyeIcon.setImageResource(R.drawable.ic_eye_disabled);
                viewHolder.eyeIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                viewHolder.eyeIcon.setImageResource(R.drawable.ic_private);
                viewHolder.eyeIcon.setVisibility(View.VISIBLE);
                break;
            default:
                viewHolder.eyeIcon.setVisibility(View.GONE);
                break;
        }

        // The status and post id label appears only in developer mode inside the Profile fragment.
        // The catch branch repeats the same choice, building the text by concatenation instead of
        // String.format.
        try {
            if (Public_Data.IsDeveloper) {
                if (fragmentType == MyFragmentsType.Profile) {
                    viewHolder.tagText.setText(String.format(Locale.getDefault(), "Status: %d\nPostID: %s", mStatus, ID));
                    viewHolder.tagText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tagText.setVisibility(View.INVISIBLE);
                }
            } else
                viewHolder.tagText.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            if (Public_Data.IsDeveloper) {
                if (fragmentType == MyFragmentsType.Profile) {
                    viewHolder.tagText.setVisibility(View.VISIBLE);
                    viewHolder.tagText.setText("Status: " + mStatus + "\nPostID: " + ID);
                } else viewHolder.tagText.setVisibility(View.INVISIBLE);
            } else viewHolder.tagText.setVisibility(View.INVISIBLE);
        }

        // Texts shorter than two characters hide the text view; otherwise the hashtag colour and
        // the tap handler are set again on every bind.
        if (Message.length() < 2)
            viewHolder.messageText.setVisibility(View.GONE);
        else {
            viewHolder.messageText.setVisibility(View.VISIBLE);
            viewHolder.messageText.setHashtagModeColor(ContextCompat.getColor(ctx, R.color.SecondColor));
            viewHolder.messageText.setAutoLinkOnClickListener((AutoLinkMode autoLinkMode, String s) -> openHashtag(autoLinkMode, s));
        }
        // Set only when medialist has exactly one entry. Later it either names a single picture
        // or, for a video row, holds the "duration|title|thumbnail" string.
        String Image = "";
        if (pList != null) {
            // A list of three characters or fewer counts as empty. Otherwise it is split on
            // commas: one entry becomes Image, and two or more become the thumbnail strip.
            if (pList.length() > 3) {
                final String[] imgList = pList.split(",");
                if (imgList.length == 1) {
                    Image = imgList[0];
                    viewHolder.screenshotsLayout.removeAllViews();
                } else {
                    ArrayList<Picture> ds = new ArrayList<>();

                    // Only the first entry is tested: if it contains "http", every entry is
                    // treated as a full URL and passed through ADDtn_. Otherwise a thumbnail URL
                    // is built, e.g. owner "57" and entry "a.jpg" give MessagePictureBaseURL +
                    // "57/tn_57_a.jpg".
                    if (imgList[0].contains("http")) {
                        for (String anImgList : imgList) {
                            ds.add(new Picture(Public_Function.ADDtn_(anImgList)));
                        }
                    } else {
                        for (String anImgList : imgList) {
                            ds.add(new Picture(Public_Data.MessagePictureBaseURL + Owner + "/tn_" + Owner + "_" + anImgList));
                        }
                    }

                    // The strip is emptied and rebuilt on every bind, so thumbnails from a
                    // recycled row never stay.
                    viewHolder.screenshotsLayout.removeAllViews();
                    pr.Print("Images : " + Arrays.toString(imgList));
                    for (int i = 0; i < imgList.length; i++) {
                        final int position = i;
                        View v = LayoutInflater.from(ctx).inflate(R.layout.screenshot_fresco, null);
                        final SimpleDraweeView ivScreenshot = (SimpleDraweeView) v.findViewById(R.id.ImgScreenShot);
                        final View progress = v.findViewById(R.id.img_progresses);
                        final ImageView errorIcon = (ImageView) v.findViewById(R.id.img_Error);
                        // The index is stored in the tag so openZoom can open the gallery at the
                        // thumbnail that was tapped.
                        ivScreenshot.setTag(position);
                        ivScreenshot.setOnClickListener(view -> openZoom(ds, ivScreenshot, view));
                        // Auto-load mode: the spinner hides when the image arrives, and a failure
                        // also shows the error icon.
                        if (postPictureMode == 1) {
                            ivScreenshot.setController(Fresco.newDraweeControllerBuilder()
                                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                        @Override
                                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                            super.onFinalImageSet(id, imageInfo, anim);
                                            progress.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onFailure(String id, Throwable throwable) {
                                            super.onFailure(id, throwable);
                                            progress.setVisibility(View.GONE);
                                            errorIcon.setVisibility(View.VISIBLE);
                                        }
                                    }).setUri(Uri.parse(ds.get(position).getName()))
                                    .build());
                        } else {
                            // Manual mode shows a placeholder. This listener replaces the zoom
                            // listener set above, and loadScreenshot puts zoom back only after a
                            // successful load.
                            progress.setVisibility(View.GONE);
                            ivScreenshot.setImageResource(R.drawable.click_for_show);
                            ivScreenshot.setOnClickListener(view -> loadScreenshot(progress, ivScreenshot, errorIcon, ds, position, view));
                        }
                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Layout-param margins are in pixels, so the gap is 18 px whatever the
                        // screen density.
                        llp.rightMargin = 18;
                        viewHolder.screenshotsLayout.addView(v, llp);
                    }
                    viewHolder.screenshotsLayout.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.screenshotsLayout.removeAllViews();
                viewHolder.screenshotsLayout.setVisibility(View.GONE);
            }
        } else {
            viewHolder.screenshotsLayout.removeAllViews();
            viewHolder.screenshotsLayout.setVisibility(View.GONE);
        }
        try {

            // Any exception in this block is printed and the rest of the block is skipped, so the
            // row can be left half bound. The ad and channel steps after the block still run.
            viewHolder.senderName.setText(Sender);
            viewHolder.messageText.setAutoLinkText(Message);
            if (profilePictureMode == 1) {
                ImageLoader.getInstance().displayImage(SenderPic, viewHolder.userImage, imageOptions);
            }
            viewHolder.userImage.setOnClickListener(view -> openProfile(Owner, Sender, view));
            // Seconds to milliseconds, e.g. 1500 becomes 1,500,000.
            viewHolder.dateText.setText(Public_Function.PrettyTime(Time * 1000));
            if (fragmentType != null) {
                if (fragmentType == MyFragmentsType.New) {
                    // INVISIBLE keeps the date's space in the layout while hiding it in the New
                    // fragment.
                    viewHolder.dateText.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.dateText.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.dateText.setVisibility(View.VISIBLE);
            }


            // The video duration, title and play icon start hidden and appear only once a video
            // thumbnail has loaded.
            viewHolder.timeText.setVisibility(View.GONE);
            viewHolder.videoTitle.setVisibility(View.GONE);
            viewHolder.playIcon.setVisibility(View.GONE);

            // A single picture is shown only when there is no video (VideoUrl under three
            // characters) and Image is longer than three characters. A bare name is expanded to
            // MessagePictureBaseURL + owner + "/" + owner + "_" + name. The URL goes into the tag
            // for openPicture, loadPicture and shareMessage.
            if (VideoUrl.length() < 3 && Image.length() > 3) {
                String finalImage = Image;
                if (!Image.contains("http"))
                    finalImage = Public_Data.MessagePictureBaseURL + Owner + "/" + Owner + "_" + Image;
                viewHolder.picture.setTag(finalImage);
                viewHolder.picture.setVisibility(View.VISIBLE);
                viewHolder.loadingView.setVisibility(View.VISIBLE);
                if (postPictureMode == 1) {

                    viewHolder.picture.setController(Fresco.newDraweeControllerBuilder()
                            .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                @Override
                                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                    super.onFinalImageSet(id, imageInfo, anim);
                                    // The aspect ratio is width over height. Ratios below 0.3,
                                    // e.g. 200x1000 giving 0.2, are replaced by 1, so very tall
                                    // images are drawn square.
                                    float ratio = (float) imageInfo.getWidth() / imageInfo.getHeight();
                                    if (ratio < 0.3)
                                        ratio = 1;
                                    viewHolder.picture.setAspectRatio(ratio);
                                    viewHolder.loadingView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onFailure(String id, Throwable throwable) {
                                    super.onFailure(id, throwable);

                                    viewHolder.loadingView.setVisibility(View.GONE);
                                }
                            })
                            .setUri(Uri.parse(finalImage))
                            .build());
                    viewHolder.picture.setOnClickListener(view -> openPicture(view));
                } else {
                    // Manual mode: tapping the placeholder calls loadPicture, which reads the URL
                    // back from the tag set above.
                    viewHolder.loadingView.setVisibility(View.GONE);
                    viewHolder.picture.setVisibility(View.VISIBLE);
                    viewHolder.picture.setImageResource(R.drawable.click_for_show);
                    viewHolder.picture.setOnClickListener(view -> loadPicture(viewHolder, view));
                }

            } else {
                try {
                    if (VideoUrl.length() > 2) {
                        // For video rows Image is split on "|" into seconds, title and thumbnail
                        // URL. A string with fewer than three parts makes id_path[2] throw, and
                        // the catch below hides the picture.
                        String[] id_path = Image.split("\\|");
                        viewHolder.picture.setVisibility(View.VISIBLE);
                        viewHolder.loadingView.setVisibility(View.VISIBLE);
                        // Strings under five characters get the built-in video drawable instead of
                        // a thumbnail.
                        if (Image.length() < 5) {
                            viewHolder.picture.setImageDrawable(ctx.getResources().getDrawable(R.drawable.video));
                            viewHolder.loadingView.setVisibility(View.GONE);
                        } else {
                            viewHolder.picture.setController(Fresco.newDraweeControllerBuilder()
                                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                        @Override
                                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                            super.onFinalImageSet(id, imageInfo, anim);
                                            float ratio = (float) imageInfo.getWidth() / imageInfo.getHeight();
                                            if (ratio < 0.3)
                                                ratio = 1;
                                            viewHolder.picture.setAspectRatio(ratio);
                                            viewHolder.loadingView.setVisibility(View.GONE);
                                            viewHolder.playIcon.setVisibility(View.VISIBLE);
                                            viewHolder.timeText.setVisibility(View.VISIBLE);
                                            viewHolder.videoTitle.setVisibility(View.VISIBLE);
                                            try {
                                                // Duration in seconds, e.g. 3725 gives Hour 1, Hmin
                                                // 125, Min 2, Sec 5, shown as "01:02:05". If the
                                                // value cannot be parsed, the time text keeps its
                                                // previous contents.
                                                int v = Integer.valueOf(id_path[0]);
                                                int Hour = v / 3600, Hmin = v % 3600, Min = Hmin / 60, Sec = Hmin % 60;
                                                String viewtime = String.format(Locale.getDefault(), "%02d:%02d:%02d", Hour, Min, Sec);
                                                viewHolder.timeText.setText(viewtime);
                                            } catch (Exception e) {

                                            }

                                            try {
                                                viewHolder.videoTitle.setText(id_path[1]);
                                            } catch (Exception e) {
                                            }
                                        }

                                        @Override
                                        public void onFailure(String id, Throwable throwable) {
                                            super.onFailure(id, throwable);
                                            viewHolder.playIcon.setVisibility(View.GONE);
                                            viewHolder.timeText.setVisibility(View.GONE);
                                            viewHolder.videoTitle.setVisibility(View.GONE);
                                            viewHolder.loadingView.setVisibility(View.GONE);
                                            // If the thumbnail fails, the view goes square and the
                                            // built-in video drawable is loaded in its place.
                                            viewHolder.picture.setAspectRatio(1);
                                            Picasso.get().load(R.drawable.video).into(viewHolder.picture);
                                        }
                                    })
                                    .setUri(Uri.parse(id_path[2]))
                                    .build());
                        }

                        // The picture and the play icon share one listener, so a tap on either
                        // starts the same playback path.
                        View.OnClickListener onClickListener = view -> playVideo(ID, VideoUrl, view);
                        viewHolder.picture.setOnClickListener(onClickListener);
                        viewHolder.playIcon.setOnClickListener(onClickListener);
                    } else {
                        viewHolder.picture.setVisibility(View.GONE);
                        viewHolder.playIcon.setVisibility(View.GONE);
                        viewHolder.loadingView.setVisibility(View.GONE);

                    }
                } catch (Exception e) {
                    viewHolder.picture.setVisibility(View.GONE);
                    viewHolder.playIcon.setVisibility(View.GONE);
                    viewHolder.loadingView.setVisibility(View.GONE);
                }
            }
            // The listener keeps PID and Likecount as they were at bind time, and toggleLike works
            // from those values until the row is bound again.
            viewHolder.likeArea.setOnClickListener(view -> toggleLike(PID, ID, viewHolder, Likecount, view));
            // A null like or comment count throws here and ends the try block early.
            if (Likecount.equals("0")) {
                viewHolder.likeCount.setVisibility(View.GONE);
            } else {
                viewHolder.likeCount.setVisibility(View.VISIBLE);
                viewHolder.likeCount.setText(Likecount);
            }
            if (CommentCountcount.equals("0") || CommentCountcount.equals("-3")) {// hide comment count if it is 0 or -3
                viewHolder.commentCount.setVisibility(View.GONE);
            } else {
                viewHolder.commentCount.setVisibility(View.VISIBLE);
                viewHolder.commentCount.setText(CommentCountcount);
            }
            try {
                // PID 0 is the state toggleLike treats as not yet liked (grey text); any other
                // value is drawn as liked, with white text on the second background.
                if (PID == 0) {
                    viewHolder.likeArea.setBackgroundResource(R.drawable.circle_back);
                    viewHolder.plusOneText.setTextColor(0xFF6D6D6D);
                } else {
                    viewHolder.likeArea.setBackgroundResource(R.drawable.circle_back2);
                    viewHolder.plusOneText.setTextColor(0xFFFFFFFF);
                }
            } catch (Exception e) {
            }


            // The hide and unhide buttons are shown only for message type -2.
            if (TypeMessage == -2)
                viewHolder.taiArea.setVisibility(View.VISIBLE);
            else
                viewHolder.taiArea.setVisibility(View.GONE);


            // taiButton sends status "1" and radButton sends status "0", both through the shared
            // progressDialog and likeResponse path.
            viewHolder.taiButton.setOnClickListener(view -> hideMessage(ID, view));
            viewHolder.radButton.setOnClickListener(view -> unhideMessage(ID, view));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //>ads

        if (Integer.valueOf(Owner) == Public_Data.ADVID) {
            viewHolder.headerArea.setVisibility(View.GONE);
            viewHolder.footerArea.setVisibility(View.GONE);
            viewHolder.mainPost.setBackgroundResource(R.drawable.back3_2);
            viewHolder.messageText.setVisibility(View.GONE);
            // On ad rows the comment count encodes the link kind: -11 keeps the picture listener
            // set earlier, and any other value sends taps to openLink with the message text as the
            // target.
            final int cCount = Integer.valueOf(CommentCountcount);
            if (cCount != -11)
                viewHolder.picture.setOnClickListener(view -> openLink(cCount, Message, view));
        }
        // A Pic value longer than five characters is parsed as JSON into a Chanel and shown as a
        // 2:1 centre-cropped card with the channel name and no header. A parse error is swallowed,
        // leaving any changes made before it.
        if (Pic != null && Pic.length() > 5) {
            try {
                Gson gson = new GsonBuilder().create();
                Chanel mObject = gson.fromJson(Pic, new TypeToken<Chanel>() {
                }.getType());
                viewHolder.picture.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

                viewHolder.picture.setAspectRatio(2);
                viewHolder.picture.setVisibility(View.VISIBLE);
                viewHolder.channelName.setVisibility(View.VISIBLE);
                viewHolder.headerArea.setVisibility(View.GONE);
                viewHolder.channelName.setText(mObject.getCname());
                if (mObject.IsGroup()) {

                    // A logo shorter than two characters after trimming uses the built-in group
                    // banner.
                    if (mObject.getCpic().trim().length() < 2) {
                        viewHolder.picture.setImageDrawable(ctx.getResources().getDrawable(R.drawable.gbg));
                    } else {
                        // The listeners only call super; no spinner or aspect change is tied to
                        // this load.
                        viewHolder.picture.setController(Fresco.newDraweeControllerBuilder()
                                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                    @Override
                                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                        super.onFinalImageSet(id, imageInfo, anim);

                                    }


                                    @Override
                                    public void onFailure(String id, Throwable throwable) {
                                        super.onFailure(id, throwable);
                                    }
                                })
                                .setUri(Uri.parse(mObject.getCpic()))
                                .build());
                    }
                    viewHolder.picture.setOnClickListener(view -> openGroupProfile(mObject, view));
                } else {
                    // A logo shorter than two characters after trimming uses the built-in channel
                    // banner.
                    if (mObject.getCpic().trim().length() < 2) {
                        viewHolder.picture.setImageDrawable(ctx.getResources().getDrawable(R.drawable.banner_channel));
                    } else {

                        viewHolder.picture.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                        viewHolder.picture.setController(Fresco.newDraweeControllerBuilder()
                                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                    @Override
                                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                        super.onFinalImageSet(id, imageInfo, anim);

                                    }


                                    @Override
                                    public void onFailure(String id, Throwable throwable) {
                                        super.onFailure(id, throwable);
                                    }
                                })
                                .setUri(Uri.parse(mObject.getCpic()))
                                .build());
                    }

                    // Taps open the channel profile, and openChannelProfile asks for login first
                    // if needed.
                    viewHolder.picture.setOnClickListener(view -> openChannelProfile(mObject, view));
                }
            } catch (Exception ex) {

            }

        } else {
            // Rows that are not channels restore FIT_CENTER and hide the channel name, undoing
            // what a recycled channel row set.
            viewHolder.picture.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            viewHolder.channelName.setVisibility(View.GONE);
        }
        // Both the root and the text view send taps to openMessage; ad rows open their link from
        // there instead of the message screen.
        viewHolder.rootLayout.setOnClickListener(view -> openMessage(Owner, ID, CommentCountcount, Message, view));
        viewHolder.messageText.setOnClickListener(view -> openMessageFromRow(Owner, ID, CommentCountcount, Message, view));
        viewHolder.shareArea.setOnClickListener(view -> shareMessage(viewHolder, Message, view));
    }

    /**
     * The tapped hashtag is trimmed before it is passed as "tag"; autoLinkMode is not read.
     */
    private void openHashtag(AutoLinkMode autoLinkMode, String s) {
        ctx.startActivity(new Intent(ctx, HashTagMessagesActivity.class).putExtra("tag", s.trim()));
    }

    /**
     * The start index comes from the thumbnail's tag set during binding; the whole list goes along
     * with the tn_ prefix.
     */
    private void openZoom(ArrayList<Picture> ds, SimpleDraweeView ivScreenshot, View view) {
        ctx.startActivity(new Intent(ctx, ZoomActivity.class).putExtra("Data",
                new ZoomObject(ds, (int) ivScreenshot.getTag(), Prefix.tn_, false, SourceImageLoader.Fresco)));
    }

    /**
     * Loads one thumbnail on demand. Success swaps the tap handler to zoom. On failure the handler
     * stays loadScreenshot, so another tap tries again.
     */
    private void loadScreenshot(View progress, SimpleDraweeView ivScreenshot, ImageView errorIcon, ArrayList<Picture> ds, int position, View view) {
        progress.setVisibility(View.VISIBLE);
        ivScreenshot.setController(Fresco.newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        progress.setVisibility(View.GONE);
                        errorIcon.setVisibility(View.GONE);
                        ivScreenshot.setOnClickListener(view1 -> openZoom(ds, ivScreenshot, view1));
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        progress.setVisibility(View.GONE);
                        errorIcon.setVisibility(View.VISIBLE);
                    }

                    // Opens the zoom screen the same way as the outer openZoom; this anonymous
                    // listener calls its own copy.
                    private void openZoom(ArrayList<Picture> ds, SimpleDraweeView ivScreenshot, View view1) {
                        ctx.startActivity(new Intent(ctx, ZoomActivity.class).putExtra("Data",
                                new ZoomObject(ds, (int) ivScreenshot.getTag(), Prefix.tn_, false, SourceImageLoader.Fresco)));

                    }
                }).setUri(Uri.parse(ds.get(position).getName()))
                .build());
    }

    /**
     * Starts the profile screen with the owner id and name as strings.
     */
    private void openProfile(String OwnerId, String OwnerName, View view) {
        Intent intent = new Intent(ctx, ProfileActivity.class);
        intent.putExtra("userid", OwnerId);
        intent.putExtra("User_Name", OwnerName);
        ctx.startActivity(intent);
    }

    /**
     * The tapped view's tag must hold the picture URL that onBindViewHolder or loadPicture set; a
     * null tag throws here.
     */
    private void openPicture(View view) {
        ctx.startActivity(new Intent(ctx, ZoomActivity.class).putExtra("Data",
                new ZoomObject(new Picture(view.getTag().toString()), Prefix.B_, false, SourceImageLoader.Fresco)));
    }

    /**
     * Reads the URL from the tapped picture's tag. Success sets the aspect ratio and switches taps
     * to the zoom screen; failure keeps this handler, so tapping again retries.
     */
    private void loadPicture(ViewHolder viewHolder, View view) {
        viewHolder.loadingView.setVisibility(View.VISIBLE);
        String finalImage = view.getTag().toString();
        viewHolder.picture.setController(Fresco.newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        float ratio = (float) imageInfo.getWidth() / imageInfo.getHeight();
                        if (ratio < 0.3)
                            ratio = 1;
                        viewHolder.picture.setAspectRatio(ratio);
                        viewHolder.loadingView.setVisibility(View.GONE);
                        viewHolder.picture.setOnClickListener(clickedView -> openPicture(clickedView));
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        viewHolder.loadingView.setVisibility(View.GONE);
                    }

                    private void openPicture(View view) {
                        ctx.startActivity(new Intent(ctx, ZoomActivity.class).putExtra("Data",
                                new ZoomObject(new Picture(view.getTag().toString()), Prefix.B_, false, SourceImageLoader.Fresco)));
                    }
                })
                .setUri(Uri.parse(finalImage))
                .build());
    }

    /**
     * Does nothing when Public_Data.MessageID already equals this id. Otherwise a local copy at
     * external storage + VideoPath + id + ".mp4" (e.g. id "42" gives "…42.mp4") plays directly if
     * it exists.
     */
    private void playVideo(String ID, String VideoUrl, View view) {
        if (!Public_Data.MessageID.equals(ID)) {
            String pt = Environment.getExternalStorageDirectory() + Public_Data.VideoPath + ID + ".mp4";
            File mVideo = new File(pt);
            if (mVideo.exists()) {
                Intent videoPlayer = new Intent(ctx, VideoPlayer.class);
                videoPlayer.putExtra("url", mVideo.getPath());
                ctx.startActivity(videoPlayer);
            } else {

                // The expected local path is stored globally before the chosen play mode runs.
                Public_Data.VideoUrl = pt;

                VideoPlayMode status = settings.getPlayStatus();
                // ShowDialog asks the user, AutoPlay streams, and AutoDownloadAndPlay downloads
                // under this id. A mode not listed here does nothing.
                switch (status) {
                    case ShowDialog:
                        PlayVideoDialog playVideoDialog = new PlayVideoDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", VideoUrl);
                        bundle.putString("MSGID", ID);
                        playVideoDialog.setArguments(bundle);
                        playVideoDialog.show(((FragmentActivity) ctx).getSupportFragmentManager(), "PlayVideoDialog");
                        break;
                    case AutoPlay:
                        PlayVideoDialog.PlayNow(ctx, VideoUrl);
                        break;
                    case AutoDownloadAndPlay:
                        PlayVideoDialog.DownloadAndPlay(ctx, VideoUrl, ID);
                        break;
                }

            }
        }

    }


    /**
     * A stored user name shorter than two characters counts as not logged in and shows the login
     * dialog. Liking updates the screen at once with the bind-time count plus one, e.g. "4" shows
     * 5. Unliking writes count minus one and removes the MyLikes row at once.
     */
    private void toggleLike(int PID, String ID, ViewHolder viewHolder, String Likecount, View view) {
        if (ShareData.getData(ctx, "uname", "").length() < 2) {
            LoginOrRegister loginDialog = new LoginOrRegister();
            loginDialog.show(((FragmentActivity) ctx).getSupportFragmentManager(), "LoginOrRegister");
        } else {
            try {
                if (PID == 0) {
                    MainNetwork.Set_Like_or_Unlike(ctx, showJsonListener, errorListener, ID, "1");
                    viewHolder.likeArea.setBackgroundResource(R.drawable.circle_back2);
                    viewHolder.plusOneText.setTextColor(0xFFFFFFFF);
                    viewHolder.plusOneText.setTextColor(0xFFFFFFFF);
                    viewHolder.likeCount.setText(String.valueOf(Integer.valueOf(Likecount) + 1));
                    if (viewHolder.likeCount.getVisibility() == View.GONE) {
                        viewHolder.likeCount.setVisibility(View.VISIBLE);
                    }
                    // like_background must be a TransitionDrawable, or the cast throws and the
                    // catch below swallows it after the request has gone out.
                    viewHolder.likeArea.setBackgroundResource(R.drawable.like_background);
                    TransitionDrawable drawable = (TransitionDrawable) viewHolder.likeArea.getBackground();
                    drawable.startTransition(1000);
                    // The database write waits 1000 ms, the same length as the transition started
                    // above.
                    new Handler().postDelayed(() -> likeMessage(Likecount, ID), 1000);

                } else {
                    // Unliking does not change the views; the new count reaches the screen only
                    // when the row is bound again from the updated cursor.
                    MainNetwork.Set_Like_or_Unlike(ctx, showJsonListener, errorListener, ID, "0");
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("MessageLikeCount", String.valueOf(Integer.valueOf(Likecount) - 1));
                    ctx.getContentResolver().update(BahamContentProvider.CONTENT_URI_Messages, contentValues, "_id=?", new String[]{ID});
                    ctx.getContentResolver().delete(BahamContentProvider.CONTENT_URI_MyLikes, "PID=?", new String[]{ID});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores the bind-time count plus one and records the like in MyLikes with the message id and
     * the current time in milliseconds.
     */
    private void likeMessage(String Likecount, String ID) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("MessageLikeCount", String.valueOf(Integer.valueOf(Likecount) + 1));
        ctx.getContentResolver().update(BahamContentProvider.CONTENT_URI_Messages, contentValues, "_id=?", new String[]{ID});
        ContentValues c = new ContentValues();
        c.put("PID", ID);
        c.put("TL", System.currentTimeMillis());
        ctx.getContentResolver().insert(BahamContentProvider.CONTENT_URI_MyLikes, c);
    }

    /**
     * Opens a progress dialog and sends status "1". selectedMessageId is set right after the
     * request is sent, before Volley delivers the reply on the main thread.
     */
    private void hideMessage(String ID, View view) {

        progressDialog = Public_Function.DefinePD((Activity) ctx);
        progressDialog.show();
        MainNetwork.Set_Message_Status(ctx, likeListener, likeErrorListener, ID, "1");
        selectedMessageId = Integer.valueOf(ID);

    }

    /**
     * Same as hideMessage but sends status "0".
     */
    private void unhideMessage(String ID, View view) {

        progressDialog = Public_Function.DefinePD((Activity) ctx);
        progressDialog.show();
        MainNetwork.Set_Message_Status(ctx, likeListener, likeErrorListener, ID, "0");
        selectedMessageId = Integer.valueOf(ID);
    }

    /**
     * Deletes the Comments2 row with the pending message id, closes the dialog and notifies the
     * messages URI so observing cursors requery.
     */
    private void likeResponse(String response) {
        ctx.getContentResolver().delete(BahamContentProvider.CONTENT_URI_Comments2, "_id=?",
                new String[]{String.valueOf(selectedMessageId)});
        progressDialog.dismiss();
        ctx.getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Messages, null);


    }

    /**
     * Shows the raw response from a like or unlike request in a dialog.
     */
    private void showJsonResponse(String response) {
        Public_Function.ShowJsonDialog((Activity) ctx, response, null, null);
    }

    private static void ignoreError(VolleyError error) {
    }

    /**
     * -2 opens the store screen with the untrimmed message text. Any other code opens the trimmed
     * text as a VIEW URI, limited to one app package when the text contains "bazaar". Failures
     * such as no matching activity are swallowed.
     */
    private void openLink(int cCount, String Message, View view) {

        try {
            Intent intent = new Intent();
            if (cCount == -2) {
                intent = new Intent(ctx, StoreActivity.class);
                intent.putExtra("URL", Message);
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(Message.trim()));
                if (Message.trim().contains("bazaar"))
                    intent.setPackage("com.farsitel.bazaar");
            }
            ctx.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Requires login. The group id and owner id are parsed from strings, so non-numeric values
     * throw NumberFormatException here.
     */
    private void openGroupProfile(Chanel mObject, View view) {
        if (ShareData.getData(ctx, "uname", "").length() < 2) {
            LoginOrRegister loginDialog = new LoginOrRegister();
            loginDialog.show(((FragmentActivity) ctx).getSupportFragmentManager(), "LoginOrRegister");
        } else {
            Intent intent1 = new Intent(ctx, GroupProfileActivity.class);
            intent1.putExtra("ID", Integer.valueOf(mObject.getCid()));
            intent1.putExtra("GroupName", mObject.getCname());
            intent1.putExtra("GroupLogo", mObject.getCpic());
            intent1.putExtra("Parent", "MessageAdapter");
            intent1.putExtra("OwnerID", Integer.valueOf(mObject.getCownerid()));
            intent1.putExtra("Member", false);
            ctx.startActivity(intent1);
        }
    }

    /**
     * Requires login. The id and owner id are parsed as in openGroupProfile; the extras use the
     * channel key names.
     */
    private void openChannelProfile(Chanel mObject, View view) {
        if (ShareData.getData(ctx, "uname", "").length() < 2) {
            LoginOrRegister loginDialog = new LoginOrRegister();
            loginDialog.show(((FragmentActivity) ctx).getSupportFragmentManager(), "LoginOrRegister");
        } else {
            Intent intent1 = new Intent(ctx, ChannelProfileActivity.class);
            intent1.putExtra("ID", Integer.valueOf(mObject.getCid()));
            intent1.putExtra("ChanelName", mObject.getCname());
            intent1.putExtra("ChanelLogo", mObject.getCpic());
            intent1.putExtra("Parent", "PublicGroupsList");
            intent1.putExtra("OwnerID", Integer.valueOf(mObject.getCownerid()));
            ctx.startActivity(intent1);
        }
    }

    /**
     * Normal rows open the message screen with ids as longs and myStatus. Ad rows use the comment
     * count as a link code, as in openLink, except that the store URL here is trimmed.
     */
    private void openMessage(String Owner, String ID, String CommentCountcount, String Message, View view) {
        if (Integer.valueOf(Owner) != Public_Data.ADVID) {
            Intent intent1 = new Intent(ctx, MessageActivity.class);
            intent1.putExtra("id", Long.valueOf(ID));
            intent1.putExtra("MOwnerID", Long.valueOf(Owner));
            intent1.putExtra("mystatus", myStatus);
            intent1.putExtra("MessageOwnerID", Long.valueOf(Owner));
            ctx.startActivity(intent1);
        } else {
            try {
                Intent intent = new Intent();
                if (Integer.valueOf(CommentCountcount) == -2) {
                    intent = new Intent(ctx, StoreActivity.class);
                    intent.putExtra("URL", Message.trim());
                } else {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(Message.trim()));
                    if (Message.trim().contains("bazaar"))
                        intent.setPackage("com.farsitel.bazaar");
                }
                ctx.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds nothing of its own; it passes every argument to openMessage so text taps and row taps
     * act alike.
     */
    private void openMessageFromRow(String Owner, String ID, String CommentCount, String Message, View view) {
        openMessage(Owner, ID, CommentCount, Message, view);
    }

    /**
     * Shares the text with the picture tag as the image, which is null unless the row set a single
     * picture.
     */
    private void shareMessage(ViewHolder viewHolder, String Message, View sharearea) {
        Public_Function.ShareFrescoMessage(ctx, (String) viewHolder.picture.getTag(), Message);
    }


    /**
     * Sends change notices only and does not change the cursor; the range starts at position and
     * uses the cursor's full count as its length.
     */
    public void remove(int position) {
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getCursor().getCount());
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        TextView senderName, dateText, commentCount, likeCount, plusOneText, tagText, timeText, videoTitle, viewReport, channelName;
        /**
         * Text view with hashtag detection switched on once in the constructor; each bind sets
         * only the colour, text and listener.
         */
        AutoLinkTextView messageText;
        ImageView userImage, playIcon, eyeIcon;
        SimpleDraweeView picture;
        View loadingView, moreButton, shareArea;
        /**
         * The header, footer, main post and ad area are changed for ad and channel rows and reset
         * at the start of every bind.
         */
        RelativeLayout likeArea, taiArea, headerArea, footerArea, mainPost, adArea, rootLayout;
        Button taiButton, radButton;
        /**
         * tagLayout and moreButton are looked up but never used by the adapter.
         */
        LinearLayout screenshotsLayout, tagLayout;

        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            senderName = itemView.findViewById(R.id.txtSender);
            messageText = itemView.findViewById(R.id.txtMessage);
            messageText.addAutoLinkMode(AutoLinkMode.MODE_HASHTAG);
            userImage = itemView.findViewById(R.id.UserImage);
            dateText = itemView.findViewById(R.id.textDate);
            picture = itemView.findViewById(R.id.Img_JokePic);
            loadingView = itemView.findViewById(R.id.img_loading);
            commentCount = itemView.findViewById(R.id.CommentCount);
            likeCount = itemView.findViewById(R.id.txtLike);
            plusOneText = itemView.findViewById(R.id.txt1pluse);
            likeArea = itemView.findViewById(R.id.LikeArea);
            taiArea = itemView.findViewById(R.id.Relative_taiid);
            taiButton = itemView.findViewById(R.id.btn_taiid);
            radButton = itemView.findViewById(R.id.btn_rad);
            tagText = itemView.findViewById(R.id.txtTag);
            timeText = itemView.findViewById(R.id.txtTime);
            videoTitle = itemView.findViewById(R.id.txtVideoTitle);
            playIcon = itemView.findViewById(R.id.img_play);
            screenshotsLayout = itemView.findViewById(R.id.Lin_ScreenShots);
            eyeIcon = itemView.findViewById(R.id.img_eye);
            viewReport = itemView.findViewById(R.id.txt_ViewReport);
            headerArea = itemView.findViewById(R.id.Rel_Header);
            footerArea = itemView.findViewById(R.id.FooterPM);
            mainPost = itemView.findViewById(R.id.main_post);
            adArea = itemView.findViewById(R.id.rel_ad);
            shareArea = itemView.findViewById(R.id.ShareArea);
            rootLayout = itemView.findViewById(R.id.relativeLayout1);
            channelName = itemView.findViewById(R.id.txtCName);
            moreButton = itemView.findViewById(R.id.imgMore);
            // This bar is hidden once when the holder is created and is never shown again by the
            // adapter.
            itemView.findViewById(R.id.InternalBar).setVisibility(View.GONE);
            tagLayout = itemView.findViewById(R.id.Rel_Tag);
        }

    }


}
