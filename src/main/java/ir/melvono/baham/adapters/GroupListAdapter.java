/*
 * Binds the rows of a group-list cursor to cards, one per row, showing the group name, a preview
 * of the last message, an unread badge, the group picture and a public or private icon. While
 * binding, the name view's tag is set from whether the row's owner column equals the stored
 * "MyID", and the holder's context menu reads that tag to decide whether to offer the leave item.
 * A long press stores the holder's position in the adapter, so code handling the menu choice can
 * read getPosition to find the pressed row.
 */
package ir.melvono.baham.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.melvono.baham.R;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

import java.util.Arrays;

public class GroupListAdapter extends  CursorRecyclerViewAdapter<GroupListAdapter.GroupViewHolder>{
    /**
     * Row index of the most recent long press; it stays 0 until the first long press.
     */
    private int position;
    private DisplayImageOptions imageOptions;
    Context context;
    public GroupListAdapter(Context context ,Cursor cursor) {
        super(context,cursor);
        this.context=context;
        // Built once and shared by every bind; loading, empty-URI and failure all show the same
        // placeholder drawable, and RGB_565 uses two bytes per pixel instead of four.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.gbg)
                .showImageForEmptyUri(R.drawable.gbg)
                .showImageOnFail(R.drawable.gbg)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }


    @Override
    public void onBindViewHolder(GroupViewHolder viewHolder, Cursor cursor) {
        String gname=cursor.getString(cursor.getColumnIndex("GroupName"));
        String gpic=cursor.getString(cursor.getColumnIndex("PicURL"));
        String gstxt=cursor.getString(cursor.getColumnIndex("Text"));
        String gsowner=cursor.getString(cursor.getColumnIndex("OwnerName"));
        int gpublic=cursor.getInt(cursor.getColumnIndex("Public"));
        // The qualified name must match the cursor's column label exactly, as it is looked up by
        // name.
        String gowner=cursor.getString(cursor.getColumnIndex("Groups.OwnerID"));
        // Without this the preview would read "null : text".
        if(gsowner==null)gsowner="";
        String gncount=cursor.getString(cursor.getColumnIndex("NRcount"));
        String Lastpic = cursor.getString(cursor.getColumnIndex("mpic"));
        // An empty string keeps the GetExtention calls below from receiving null.
        if(Lastpic==null)Lastpic="";
       viewHolder.nameText.setText(gname);

            try
            {
                // Tag 1 marks the viewer's own group and 0 someone else's; a null owner makes
                // equals throw, and the catch then treats the group as owned, so no leave item is
                // offered.
                if ((gowner.equals(ShareData.getData(context, "MyID", "0")))){
                    viewHolder.nameText.setTag(1);
                }else {
                    viewHolder.nameText.setTag(0);
                }

            }catch (Exception ex){
                viewHolder.nameText.setTag(1);
            }




        try
            {
                // A null or non-numeric count makes Integer.valueOf throw, and the catch hides the
                // badge; "5" shows as Persian digits, while 999 and above show "+999".
                if (Integer.valueOf(gncount) > 0)
                {
                    if (Integer.valueOf(gncount) < 999)
                        viewHolder.newCountText.setText(Public_Function.convertEngNumToFa(gncount));
                    else
                        viewHolder.newCountText.setText(Public_Function.convertEngNumToFa("+999"));
                    viewHolder.newCountText.setVisibility(View.VISIBLE);
                }
                else
                    viewHolder.newCountText.setVisibility(View.INVISIBLE);
            }
            catch (Exception ex)
            {
                viewHolder.newCountText.setVisibility(View.INVISIBLE);
            }
        // Stays empty if the block below throws, so the status line is then blank.
        String muText="";
            try {
                // The first match wins: a jpg attachment, then the audio extensions, then the
                // video extensions, then the sticker marker text; each replaces the text with a
                // localized label.
                if (Public_Function.GetExtention(Lastpic).equals("jpg"))
                    gstxt = context.getString(R.string.SendedImage);
                else if (Arrays.asList(Public_Data.AudioExtention).contains(Public_Function.GetExtention(Lastpic)))
                    gstxt = context.getString(R.string.SendedAudio);
                else if (Arrays.asList(Public_Data.VideoExtention).contains(Public_Function.GetExtention(Lastpic)))
                    gstxt = context.getString(R.string.SendedVideo);
                else if(gstxt.equals(context.getString(R.string.ThisIsSticker)))
                    gstxt = context.getString(R.string.Sticker);
                // For owner "X" and text "hi" the preview is "X : hi".
                muText=gsowner+" : "+gstxt;
            }
            catch (Exception ex)
            {

            }
        viewHolder.statusText.setText(muText);


        try {

            if (gpic == null)
                gpic = "";
            // A value containing "http" is a full URL passed through ADDtn_; anything else is
            // appended to GroupPicURL, so an empty value loads GroupPicURL alone.
            if (gpic.contains("http")) {
                String path = Public_Function.ADDtn_(gpic);
                ImageLoader.getInstance().displayImage(path, viewHolder.userImage, imageOptions);
            } else {
                ImageLoader.getInstance().displayImage(Public_Data.GroupPicURL + gpic, viewHolder.userImage, imageOptions);
            }

           } catch (Exception ex) {
        }

        // Set on each bind, because a recycled view could carry a different state.
        viewHolder.publicIcon.setVisibility(View.VISIBLE);
        if (gpublic == 1){
            viewHolder.publicIcon.setImageResource(R.drawable.ic_public);
        }else {
            viewHolder.publicIcon.setImageResource(R.drawable.ic_private);
        }
        // Reassigned on every bind and cleared in onViewRecycled.
        viewHolder.itemView.setOnLongClickListener(v -> onItemLongClick(viewHolder, v));
    }

    private boolean onItemLongClick(GroupViewHolder viewHolder, View v) {
        setPosition(viewHolder.getPosition());
        // Returning false leaves the long press unhandled, so Android goes on to show the context
        // menu.
        return false;
    }


    @Override
    public GroupViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View itemView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.card_group_on_row, viewGroup, false);
        return new GroupViewHolder(itemView);
    }

    class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        TextView nameText;
        TextView statusText;
        TextView newCountText;
        ImageView userImage, publicIcon;
        RelativeLayout footer;

        public GroupViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.txtSender);
            statusText = (TextView) view.findViewById(R.id.txt_statusM);
            newCountText = (TextView) view.findViewById(R.id.txtNewMSGCount);
            userImage = (ImageView) view.findViewById(R.id.UserImage);
            footer = (RelativeLayout) view.findViewById(R.id.RelFooter);
            publicIcon = (ImageView) view.findViewById(R.id.imgPublic);
            // The holder builds the context menu for the whole row.
            view.setOnCreateContextMenuListener(this);
        }
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Reads the tag set in onBindViewHolder; the leave item appears only for groups the
            // viewer does not own, and menu groups 2009 and 2008 separate the two items.
            if(((Integer) v.findViewById(R.id.txtSender).getTag()) == 0) {
                menu.add(2009, R.integer.Group_Leave_Group, 0, R.string.exit_from_group);
            }
            menu.add(2008, R.integer.Group_Delete_Message, 0, R.string.CleareMessages);
        }
    }
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onViewRecycled(GroupViewHolder holder) {
        // Clears the listener before the view returns to the pool; the next bind sets a new one.
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }
}
