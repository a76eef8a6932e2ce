/*
 * Adds group-conversation behaviour to the shared message adapter: it maps a cursor row to a
 * DataSet, colours selected rows in multi-select mode, handles taps on a sender's picture and tags
 * downloads with the group id. The context must be a Group_MSG_Activity, since ctx is cast to it
 * for the manager, owner and selection data. When the viewer can manage, tapping a plain member
 * opens a popup; its block item, once confirmed, sends LeftFromGroup for that member while a
 * progress dialog is shown. Other taps open the profile directly.
 */
package ir.melvono.baham.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.VolleyError;

import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.classes.DataSet;
import ir.melvono.baham.enums.ConversationParentType;
import ir.melvono.baham.groups.Group_MSG_Activity;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

public class Group_MessagesAdapter extends BaseMessagesAdapter {

    /**
     * Sent with LeftFromGroup and stored in each download's info.
     */
    private String groupId;
    /**
     * Lets the viewer manage members even when the activity's isManager is false.
     */
    private boolean canManage;

    public Group_MessagesAdapter(Context context, Cursor cursor, ConversationParentType conversationParentType, String gId, boolean cmanage) {
        super(context, cursor,conversationParentType);
        groupId = gId;
        canManage = cmanage;
    }

    @Override
    protected DataSet getDataFromCursor(Cursor c) {
        DataSet data = new DataSet();
        // Only "_id" and the file columns use getColumnIndex; the others use
        // getColumnIndexOrThrow, which throws IllegalArgumentException if the column is missing.
        data.MessageID = c.getString(
                c.getColumnIndex("_id"));
        data.MessageOwnerName = c.getString(c.getColumnIndexOrThrow("OwnerName"));
        data.MessageText = c.getString(c.getColumnIndexOrThrow("Text"));
        data.MessageOwnerPic = c.getString(c.getColumnIndexOrThrow("OwnerPic"));
        data.MessageOwnerID = c.getString(c.getColumnIndexOrThrow("OwnerID"));
        data.MessageTime = c.getLong(c.getColumnIndexOrThrow("Time"));
        // Group messages always start with a view value of 0.
        data.MessageView = 0;
        data.JokeDeliver = c.getInt(c.getColumnIndexOrThrow("isDelivered"));
        data._Pic = c.getString(c.getColumnIndexOrThrow("Pic"));
        data.FileTitle = c.getString(c.getColumnIndex("FTitle"));
        data.FileSize = c.getLong(c.getColumnIndex("FSize"));
        data.FileLength = c.getLong(c.getColumnIndex("FLenght"));
        data._Sticker = c.getString(c.getColumnIndex("GSticker"));
        data.Screenshot = c.getString(c.getColumnIndex("ScreenShot"));
        if (data.Screenshot == null) data.Screenshot = "";
        data.Extra_Data = c.getString(c.getColumnIndex("Extra_Data"));
        // Null becomes empty; otherwise every "@V1" is removed, so "abc@V1" becomes "abc".
        data.Extra_Data = (data.Extra_Data == null) ? "" : data.Extra_Data.replace("@V1", "");

        return data;
    }

    @Override
    protected void checkMultiSelect(View v, DataSet data) {
        if (Group_MSG_Activity.MultiSelect) {
            // The id is converted to Long before the lookup, and a non-numeric id throws
            // NumberFormatException.
            setBackgroundColor(v, Group_MSG_Activity.Selected_MessagesID.contains(Long.valueOf(data.getMessageID())));
        } else {
            setBackgroundColor(v, false);
        }
    }

    @Override
    protected void ShowUserProfilePicPopup(String UserID, String UserName, View v) {
        boolean showProfile = true;
        // Members get the popup only when the viewer can manage; otherwise showProfile stays true
        // and the profile opens.
        if (canManage || ((Group_MSG_Activity) ctx).isManager) {
            showProfile = false;
            // Integer.valueOf throws on a non-numeric UserID.
            boolean isOwner = (((Group_MSG_Activity) ctx).OwnerID == Integer.valueOf(UserID)), isManager = false;
            String[] managers = ((Group_MSG_Activity) ctx).Managers;
            // A null list means only the owner counts as staff.
            if (managers != null)
                for (String mID : managers) {
                    if (mID.equals(UserID)) {
                        isManager = true;
                        break;
                    }
                }
            // Owners and managers cannot be blocked, so tapping them falls through to the profile.
            if (!isManager && !isOwner) {
                PopupMenu popup = new PopupMenu(ctx, v);
                // Created before the popup and passed on, so the same dialog is shown and
                // dismissed around the request.
                final ProgressDialog cpd = Public_Function.DefinePD(ctx);
               popup.getMenuInflater().inflate(R.menu.group_profile_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(item -> onMenuItemSelected(cpd, UserID, UserName, item));
                popup.show();
            } else showProfile = true;
        }
        if (showProfile) {
            Intent i = new Intent(ctx, ProfileActivity.class);
            i.putExtra("userid", UserID);
            i.putExtra("User_Name", UserName);
            ctx.startActivity(i);
        }
    }

    private boolean onMenuItemSelected(ProgressDialog cpd, String UserID, String UserName, MenuItem item) {

        // Returns true for any item, so the click counts as handled; unknown ids do nothing.
        switch (item.getItemId()) {
            case R.id.BlockUser:
                final AlertDialog alertblock = new AlertDialog.Builder(ctx).create();
                alertblock.setMessage(ctx.getString(R.string.AreYouWantLeftThis));
                alertblock.setCancelable(true);
                // The yes button sends LeftFromGroup with the tapped member's id, not the
                // viewer's.
                alertblock.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getString(R.string.yes), (dialog, which) -> leaveGroup(cpd, UserID, dialog, which));
                alertblock.setButton(AlertDialog.BUTTON_NEGATIVE, ctx.getString(R.string.no), (dialog, which) -> dismissAlert(dialog, which));
                alertblock.show();
                break;
            case R.id.ShowProfile:
                Intent i = new Intent(ctx, ProfileActivity.class);
                i.putExtra("userid", UserID);
                i.putExtra("User_Name", UserName);
                ctx.startActivity(i);
                break;
        }

        return true;
    }

    private void leaveGroup(ProgressDialog cpd, String UserID, DialogInterface dialog, int which) {
        cpd.show();
        // Success and error both only dismiss the progress dialog; the response body is ignored.
        MainNetwork.LeftFromGroup(ctx, (response) -> dismissProgress(cpd, response), error -> dismissProgressOnError(cpd, error), String.valueOf(groupId), UserID);
    }

    private static void dismissProgress(ProgressDialog cpd, String response) {
        cpd.dismiss();
    }

    private static void dismissProgressOnError(ProgressDialog cpd, VolleyError volleyError) {
        cpd.dismiss();
    }

    private static void dismissAlert(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void setDownloadInfo(long tracker, DataSet data) {
        // The data is marked with the Group type and group id before it joins the context's
        // DownloadInfoList.
        data.setDownloadInfo(ConversationParentType.Group, groupId, tracker);
        ctx.DownloadInfoList.add(data);
    }

}
