/*
 * Shows one row per ticket message from a cursor: sender name, text, a formatted time, the
 * sender's avatar and a grid of attached pictures, three to a line. newView inflates the row
 * layout once and stores a ViewHolder in its tag. bindView runs for every row shown, recycled ones
 * included; it reads the UserID, Username, mText, Mimages, ProfilePic and MTime columns and
 * rewrites each holder view. Tapping a picture fills the shared Public_Data.MyPictures list and
 * opens ViewPagerZoomPictures at that picture's index. Tapping the avatar opens ProfileActivity
 * for the sender.
 */
package ir.melvono.baham.ticket;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.ViewPagerZoomPictures;
import ir.melvono.baham.classes.Picture;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

import java.util.ArrayList;

public class TMessageAdapter extends SimpleCursorAdapter {

    /**
     * Row layout resource from the constructor, inflated for each new row in newView.
     */
    private int layoutId;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;
    /**
     * The cursor and mapping arrays go to SimpleCursorAdapter, but bindView is overridden without
     * calling super, so this class fills every view by hand.
     */
    TMessageAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, boolean Seen) {
        super(context, layout, c, from, to, flags);
        layoutId = layout;
        inflater = LayoutInflater.from(context);
        // The user_photo drawable is shown while an avatar loads, for an empty URI and on failure.
        // Results are cached in memory and on disk, decoded as RGB_565 and drawn with rounded
        // corners of radius 180.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_photo)
                .showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(180))
                .build();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the ListView adds the row itself; parent only supplies
        // layout params.
        View view = inflater.inflate(layoutId, parent, false);
        // The holder is built once per inflated row, so a recycled row reuses its view lookups in
        // bindView.
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        final String uid = cursor.getString(cursor.getColumnIndex("UserID"));
        final String uname = cursor.getString(cursor.getColumnIndex("Username"));
        String mes = cursor.getString(cursor.getColumnIndex("mText"));
        String images = cursor.getString(cursor.getColumnIndex("Mimages"));
        String prof = cursor.getString(cursor.getColumnIndex("ProfilePic"));
        long mtime = cursor.getLong(cursor.getColumnIndex("MTime"));
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.senderText.setText(uname);
        holder.messageText.setText(mes);
        // The MTime value is multiplied by 1000 before formatting, so a stored 1700 reaches
        // PrettyTime as 1700000.
        holder.dateText.setText(Public_Function.PrettyTime(mtime * 1000));
        // Mimages holds comma-separated image addresses; null, or a string of three characters or
        // fewer, counts as no pictures, and the grid is emptied and hidden.
        if(images !=null){
            if(images.length() > 3){
                // Each address becomes one Picture, so four addresses give four Pictures; the
                // whole list goes to the viewer on any tap.
                final String[] myarray = images.split(",");
                final ArrayList<Picture> pictures = new ArrayList<>();
                for (int i = 0; i < myarray.length; i++) {
                    pictures.add(new Picture(myarray[i]));
                }

                int iSize = myarray.length;
                // Rows are recycled, so the previous message's picture lines are removed first;
                // without this the grid would keep growing with each rebind.
                holder.picLines.removeAllViews();
                // One horizontal line per three images, rounded up: 4 images give ceil(4/3) = 2
                // lines, and 3 images give 1.
                final int linCount = (int) Math.ceil((double) iSize / 3.0);

                LinearLayout[] mLayout = new LinearLayout[linCount];
                    // pos runs across all lines as the index into myarray, so line i, column j
                    // holds image i*3+j.
                    int pos=0;
                    for (int i = 0; i < linCount; i++) {
                        mLayout[i] = new LinearLayout(context);
                        mLayout[i].setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams imgllp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        mLayout[i].setLayoutParams(imgllp);
                        holder.picLines.addView(mLayout[i]);

                        // Every line gets exactly three cells even when the images run out. With 4
                        // images the second line holds one picture and two blank cells, and the
                        // equal weights keep all columns the same width.
                        for (int j = 0; j < 3; j++) {
                            View frame;
                            frame = new View(context);
                            frame = LayoutInflater.from(context).inflate(R.layout.gallery_screenshot, null);
                            ImageView Pimage = (ImageView)frame.findViewById(R.id.ImgScreenShot);
                            final ProgressBar progressBar = (ProgressBar) frame.findViewById(R.id.img_progresses);
                            final ImageView ImgError = (ImageView) frame.findViewById(R.id.img_Error);
                            progressBar.setVisibility(View.VISIBLE);
                            ImgError.setVisibility(View.GONE);

                            String mPic = "";
                            // The cell's index is kept in the tag and read back on click as the
                            // viewer's start position.
                            Pimage.setTag(pos);

                            // A cell past the last image keeps an empty address and hides its
                            // progress bar; it gets no click listener and no load.
                            if (pos < myarray.length) {
                                mPic = myarray[pos];
                            } else progressBar.setVisibility(View.GONE);

                            if (pos < myarray.length)
                                Pimage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when
                                        // the adapter holds a non-Activity context.
                                        Intent intent = new Intent(context, ViewPagerZoomPictures.class);
                                        // The viewer gets the base TicketBaseURL + sender id +
                                        // "/tn_", not the address loaded into the cell.
                                        intent.putExtra("BaseURL", Public_Data.TicketBaseURL +uid+"/tn_");
                                        intent.putExtra("position", Integer.valueOf(Pimage.getTag().toString()));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // The shared list is cleared and refilled just before the
                                        // start, so the viewer sees only this message's pictures
                                        // even though many rows set such listeners.
                                        Public_Data.MyPictures.clear();
                                        Public_Data.MyPictures.addAll(pictures);
                                        context.startActivity(intent);
                                    }
                                });

                            // Picasso loads the address as stored. The callback hides the spinner
                            // in both outcomes and shows the error icon only on failure.
                            if (pos < myarray.length)
                                Picasso.get()
                                        .load(mPic)
                                        .into(Pimage, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                progressBar.setVisibility(View.GONE);
                                                ImgError.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                progressBar.setVisibility(View.GONE);
                                                ImgError.setVisibility(View.VISIBLE);
                                            }
                                        });
                            // Width 0 with weight 1 splits each line into three equal columns.
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.weight = 1.0f;
                            mLayout[i].addView(frame, lp);
                            pos++;
                        }
                    }
                holder.picLines.setVisibility(View.VISIBLE);
            }
            else {
                holder.picLines.removeAllViews();
                holder.picLines.setVisibility(View.GONE);
            }
        }
        else {
            holder.picLines.removeAllViews();
            holder.picLines.setVisibility(View.GONE);
        }
        // MyID defaults to "0" when nothing is stored. A message whose sender id equals MyID gets
        // one header color, and every other message gets the other color.
        String MyID=ShareData.getData(context,"MyID","0");
        if(MyID.equals(uid))holder.headerLayout.setBackgroundColor(0xfff8f8f8);
        else holder.headerLayout.setBackgroundColor(0xffe1f5fe);
        // Uses imageOptions, so the placeholder also appears when ProfilePic is null or fails to
        // load.
        ImageLoader.getInstance().displayImage(prof, holder.userImage, imageOptions);
        // The listener is replaced on each bind, so a recycled row opens the current sender's
        // profile.
        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, ProfileActivity.class);
                i.putExtra("userid",uid);
                i.putExtra("User_Name",uname);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
    }

    /**
     * Caches the six child views of a row so bindView avoids repeated findViewById calls.
     */
    private class ViewHolder {
        TextView messageText;
        TextView senderText;
        TextView dateText;
        ImageView userImage;
        LinearLayout picLines;
        RelativeLayout headerLayout;
        ViewHolder(View view) {
            senderText = (TextView) view.findViewById(R.id.txtSender);
            messageText = (TextView) view.findViewById(R.id.txtMessage);
            dateText = (TextView) view.findViewById(R.id.textDate);
            userImage = (ImageView) view.findViewById(R.id.UserImage);
            picLines = (LinearLayout) view.findViewById(R.id.linPicLines);
            headerLayout = (RelativeLayout) view.findViewById(R.id.Rel_Header);
        }
    }
}
