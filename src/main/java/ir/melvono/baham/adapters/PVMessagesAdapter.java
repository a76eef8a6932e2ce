/*
 * Turns each row of the private conversation cursor into a DataSet for BaseMessagesAdapter, and
 * colours rows picked while the activity's multi-select mode is on. getDataFromCursor decides
 * which media path to use, and checkMultiSelect reads PrivateMessage_Activity's static selection
 * fields, so both depend on that activity's columns and state.
 */
package ir.melvono.baham.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import ir.melvono.baham.PrivateMessage_Activity;
import ir.melvono.baham.classes.DataSet;
import ir.melvono.baham.enums.ConversationParentType;

/**
 * The private conversation's rows (PrivateMessage_Activity's projection). MessageType 1 is mine,
 * 2 the partner's; MessageDeliver gives the mark (-1 failed, 0 pending, 1 delivered, 2 seen).
 */
public class PVMessagesAdapter extends BaseMessagesAdapter {

    public PVMessagesAdapter(Context context, Cursor cursor, ConversationParentType conversationParentType) {
        super(context, cursor, conversationParentType);
    }

    @Override
    protected DataSet getDataFromCursor(Cursor c) {
        DataSet data = new DataSet();
        data.MessageID = c.getString(c.getColumnIndex("_id"));
        data.MessageOwnerID = string(c, "MessageOwnerID");
        data.MessageOwnerName = string(c, "MessageOwnerName");
        data.MessageOwnerPic = string(c, "MessageOwnerPic");
        data.MessageText = string(c, "MessageText");
        data.MessageTime = c.getLong(c.getColumnIndex("MessageTime"));
        data.MessageType = c.getInt(c.getColumnIndex("MessageType"));
        // The delivery state is stored in the DataSet field named JokeDeliver.
        data.JokeDeliver = c.getInt(c.getColumnIndex("MessageDeliver"));
        String real = string(c, "MRealURl");
        // My own media plays from its local copy; the partner's comes as a URL in MessagePic.
        String local = string(c, "MessagePic");
        // Prefers the local file when it exists on disk, then a non-empty MRealURl, then
        // MessagePic as it is; e.g. if the local file was deleted and MRealURl is set, the URL is
        // used.
        data._Pic = local != null && new java.io.File(local).isFile() ? local : real != null && !real.isEmpty() ? real : local;
        data.FileTitle = string(c, "FTitle");
        data.FileSize = c.getLong(c.getColumnIndex("FSize"));
        data.FileLength = c.getLong(c.getColumnIndex("FLenght"));
        data._Sticker = string(c, "JokeSticker");
        data.Content = string(c, "Content");
        data.Screenshot = string(c, "ScreenShot");
        data.Extra_Data = string(c, "Extra_Data");
        // In a private chat, the owner id also fills the group or channel id.
        data.GroupOrChannelID = data.MessageOwnerID;
        return data;
    }

    @Override
    protected void checkMultiSelect(View v, DataSet data) {
        // Selected_MessagesID holds Long values, so the message id is converted with Long.valueOf
        // before the lookup; with multi-select off, every row is reset, which clears marks left on
        // recycled views.
        if (PrivateMessage_Activity.MultiSelect)
            setBackgroundColor(v, PrivateMessage_Activity.Selected_MessagesID.contains(Long.valueOf(data.getMessageID())));
        else
            setBackgroundColor(v, false);
    }
}
