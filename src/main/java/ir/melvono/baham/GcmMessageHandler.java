/*
 * Handles push messages whose "cloud" data entry holds a JSON payload. The payload is parsed into
 * a Cloud object and dispatched on its FN field. For channel ("CPV") and group ("GPV") posts from
 * other users, the handler stores a row through the app's content provider and notifies observers
 * of the message URIs. It then shows a notification unless the matching chat screen is open on
 * that same channel or group. Other FN values insert a new group or channel row, show a plain or
 * advert-style notification, store a private message, or enable XMPP. Any exception raised while
 * handling one message is caught and printed, so nothing escapes the callback.
 */
package ir.melvono.baham;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.channel.Channel_MSG_Activity;
import ir.melvono.baham.classes.Cloud;
import ir.melvono.baham.classes.Extra_Data;
import ir.melvono.baham.classes.NotificationModel;
import ir.melvono.baham.classes.PV_Message;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.groups.Group_MSG_Activity;
import ir.melvono.baham.network.XMPPConfig;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.ticket.TicketManagerActivity;
import ir.melvono.baham.tools.pr;

import java.util.Arrays;

import static ir.melvono.baham.contentprovider.BahamContentProvider.CONTENT_URI_Chanel;
import static ir.melvono.baham.contentprovider.BahamContentProvider.CONTENT_URI_ChanelMessage;
import static ir.melvono.baham.contentprovider.BahamContentProvider.CONTENT_URI_ChanelMessage2;
import static ir.melvono.baham.contentprovider.BahamContentProvider.CONTENT_URI_Group;
import static ir.melvono.baham.contentprovider.BahamContentProvider.CONTENT_URI_GroupMSG;
import static ir.melvono.baham.contentprovider.BahamContentProvider.CONTENT_URI_Group_GroupMSG;
import static ir.melvono.baham.contentprovider.BahamContentProvider.CONTENT_URI_PrivateMessage;

/**
 * Each delivered message is handled independently; the only state kept between calls is the myId
 * field, which is refreshed at the start of every call.
 */
public class GcmMessageHandler extends FirebaseMessagingService {

    /**
     * The current user's id, read from shared preferences under "MyID" with 0 as the default;
     * sender ids are compared against it so the user's own posts are neither stored nor notified.
     */
    int myId;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Only the "cloud" data value is read; other data keys are ignored. Work finished before an
     * exception, such as an insert, is not undone, because the outer catch only prints the trace.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {


        String data = message.getData().get("cloud");
        pr.Print(data);
        try {
            // Gson fills Cloud fields by matching JSON member names; members absent from the
            // payload leave the fields at their defaults.
            Cloud cloud = new GsonBuilder().create().fromJson(data, Cloud.class);


            // Reloaded for every message, so a change of logged-in user since the previous message
            // is picked up.
            myId = ShareData.getData(getBaseContext(), "MyID", 0);
            // FN values that match no case fall out of the switch with nothing done.
            switch (cloud.FN) {
                case "CPV":
                    // The payload encodes line breaks as a backslash followed by n; this turns
                    // each pair into a real newline, so "a\\nb" is stored and shown as two lines.
                    cloud.Message = cloud.Message.replace("\\n", "\n");
                    // UID must parse as an integer; a non-numeric value throws
                    // NumberFormatException, and the outer catch then drops the message.
                    if (myId != Integer.valueOf(cloud.UID)) {


                        // Only channels already present in the local table are handled; an unknown
                        // GID returns zero rows, and the post is dropped without storing it or
                        // notifying.
                        Cursor cg1 = getContentResolver().query(CONTENT_URI_Chanel, new String[]{"Name"}, "_id=?", new String[]{cloud.GID}, null);
                        if (cg1.getCount() == 0)
                            cg1.close();
                        else {
                            // If reading the stored name fails, GName keeps whatever value came in
                            // the payload.
                            try {
                                cg1.moveToFirst();
                                if (!cg1.isAfterLast())
                                    cloud.GName = cg1.getString(cg1.getColumnIndex("Name"));
                            } catch (Exception ignored) {
                            }
                            cg1.close();


                            // For channels the "LCM" marker records the post's MTime, whereas the
                            // group branch records the message id under "LGM".
                            ShareData.saveData(getBaseContext(), "LCM", String.valueOf(cloud.MTime));

                            ContentValues values = new ContentValues();
                            values.put("_id", cloud.MID);
                            values.put("ChanelID", cloud.GID);
                            // MTime is in seconds and is stored in milliseconds; multiplying by
                            // the long literal keeps the product a long, so 1000 seconds becomes
                            // 1000000 ms without int overflow.
                            values.put("Time", cloud.MTime * 1000L);
                            values.put("OwnerID", cloud.UID);
                            values.put("OwnerName", cloud.UName);
                            values.put("OwnerPic", cloud.UPic);
                            values.put("GSticker", cloud.Sticker);

                            // Posts whose text contains the HaveFile marker are stored with empty
                            // Text, leaving the file fields (Pic, FSize, FTitle, FLenght) to
                            // describe the content.
                            if (cloud.Message.contains(getString(R.string.HaveFile))) {
                                values.put("Text", "");
                            } else {
                                values.put("Text", cloud.Message);
                            }
                            values.put("Pic", cloud.MPic);
                            values.put("isreaded", 1);
                            // GmOrder is the local arrival time in milliseconds, which orders rows
                            // by when they arrived rather than by the server's MTime.
                            values.put("GmOrder", System.currentTimeMillis());
                            values.put("FSize", cloud.FSize);
                            values.put("FTitle", cloud.FTitle);
                            values.put("FLenght", cloud.FLenght);
                            values.put("Extra_Data", cloud.extra_data);


                            getContentResolver().insert(BahamContentProvider.CONTENT_URI_ChanelMessage, values);
                            // Observers registered on either channel message URI are told to
                            // re-query, so views built on both see the new row.
                            getContentResolver().notifyChange(CONTENT_URI_ChanelMessage, null);
                            getContentResolver().notifyChange(CONTENT_URI_ChanelMessage2, null);

                            // The notification is shown when the channel chat screen is not
                            // running, or when it is open on a different channel than GID. The
                            // component string must match the running activity exactly for the
                            // "running" test to succeed.
                            boolean s = !Public_Function.isActivityRunning(getBaseContext(), "ComponentInfo{ir.melvono.baham2/ir.melvono.baham.channel.Channel_MSG_Activity}") || Public_Data.ChatChanelID != Integer.valueOf(cloud.GID);
                            if (s) {
                                // Nulls are replaced with empty strings so the extension checks
                                // and equals calls below never receive null.
                                cloud.MPic = cloud.MPic == null ? "" : cloud.MPic;
                                cloud.Message = cloud.Message == null ? "" : cloud.Message;
                                cloud.UName = cloud.UName == null ? "" : cloud.UName;
                                String text = cloud.Message;


                                // The notification body is chosen in this order: a jpg attachment,
                                // an extension listed in AudioExtention, an extension listed in
                                // VideoExtention, the sticker marker text, and otherwise the
                                // message itself. For example, a non-jpg MPic whose extension
                                // appears in AudioExtention yields the Attach_Audio string.
                                if (Public_Function.GetExtention(cloud.MPic).equals("jpg"))
                                    text = getString(R.string.Image);
                                else if (Arrays.asList(Public_Data.AudioExtention).contains(Public_Function.GetExtention(cloud.MPic)))
                                    text = getString(R.string.Attach_Audio);
                                else if (Arrays.asList(Public_Data.VideoExtention).contains(Public_Function.GetExtention(cloud.MPic)))
                                    text = getString(R.string.Attach_Video);
                                else if (cloud.Message.equals(getString(R.string.ThisIsSticker)))
                                    text = getString(R.string.Sticker);


                                Intent key = new Intent(getBaseContext(), Channel_MSG_Activity.class);

                                // Under Intent.filterEquals, intents with different actions are
                                // not equal, so the millisecond-stamped action keeps this intent
                                // distinct from ones built for earlier messages.
                                key.setAction("NewMessage_" + System.currentTimeMillis());
                                key.putExtra("ID", Integer.valueOf(cloud.GID));
                                key.putExtra("ChanelName", cloud.GName);
                                key.putExtra("ChanelLogo", "");
                                key.putExtra("isuser", false);
                                // The notification carries the channel name as title, the chosen
                                // summary, the channel id, and the post time in milliseconds as a
                                // string.
                                Public_Function.showNotificationForChanel(getBaseContext(), new NotificationModel(cloud.GName, text, cloud.GID, String.valueOf(cloud.MTime * 1000L)), key);
                            }
                        }


                    }
                    break;
                case "GPV":
                    // The group branch follows the channel branch with three differences: it uses
                    // the group tables, stores Text unchanged even when a file marker is present,
                    // and can start an audio download.
                    cloud.Message = cloud.Message.replace("\\n", "\n");
                    if (myId != Integer.valueOf(cloud.UID)) {


                        // A GID not found in the local group table causes the post to be dropped
                        // silently.
                        Cursor cg = getContentResolver().query(CONTENT_URI_Group, new String[]{"GroupName"}, "_id=?", new String[]{cloud.GID}, null);
                        if (cg.getCount() == 0)
                            cg.close();
                        else {
                            try {
                                cg.moveToFirst();
                                if (!cg.isAfterLast())
                                    cloud.GName = cg.getString(cg.getColumnIndex("GroupName"));
                            } catch (Exception ignored) {
                            }
                            cg.close();


                            // Saves the incoming message id as the last group message marker.
                            ShareData.saveData(getBaseContext(), "LGM", String.valueOf(cloud.MID));

                            ContentValues values = new ContentValues();
                            values.put("_id", cloud.MID);
                            values.put("GroupID", cloud.GID);
                            values.put("Time", cloud.MTime * 1000L);
                            values.put("OwnerID", cloud.UID);
                            values.put("OwnerName", cloud.UName);
                            values.put("OwnerPic", cloud.UPic);
                            values.put("GSticker", cloud.Sticker);
                            values.put("Text", cloud.Message);
                            values.put("Pic", cloud.MPic);
                            values.put("isreaded", 1);
                            values.put("GmOrder", System.currentTimeMillis());
                            values.put("FSize", cloud.FSize);
                            values.put("FTitle", cloud.FTitle);
                            values.put("FLenght", cloud.FLenght);
                            values.put("Extra_Data", cloud.extra_data);


                            getContentResolver().insert(BahamContentProvider.CONTENT_URI_GroupMSG, values);
                            getContentResolver().notifyChange(CONTENT_URI_GroupMSG, null);
                            getContentResolver().notifyChange(CONTENT_URI_Group_GroupMSG, null);

                            try {
                                // Extra data of five characters or fewer is skipped. Longer data
                                // has every "@V1" removed before Gson parses it into Extra_Data.
                                if (cloud.extra_data != null && cloud.extra_data.length() > 5) {
                                    cloud.extra_data = cloud.extra_data.replace("@V1", "");
                                    Extra_Data extra_data = new GsonBuilder().create().fromJson(cloud.extra_data, new TypeToken<Extra_Data>() {
                                    }.getType());
                                    // Recorded audio is downloaded as soon as it arrives, and the
                                    // returned id is kept in Public_Data.DownloadID2. Any parsing
                                    // or download failure is ignored, so the notification below
                                    // still runs.
                                    if (extra_data.getInfo().isRecordedAudio()) {
                                        Public_Data.DownloadID2 = Public_Function.Download(GcmMessageHandler.this, cloud.MPic, String.valueOf(cloud.MID), false);
                                    }
                                }
                            } catch (Exception ignored) {
                            }

                            // Here the open-screen check compares against ChatGroupID and the
                            // group chat activity.
                            boolean s = !Public_Function.isActivityRunning(getBaseContext(), "ComponentInfo{ir.melvono.baham2/ir.melvono.baham.groups.Group_MSG_Activity}") || Public_Data.ChatGroupID != Integer.valueOf(cloud.GID);
                            if (s) {
                                cloud.MPic = cloud.MPic == null ? "" : cloud.MPic;
                                cloud.Message = cloud.Message == null ? "" : cloud.Message;
                                cloud.UName = cloud.UName == null ? "" : cloud.UName;
                                String text = cloud.Message;


                                if (Public_Function.GetExtention(cloud.MPic).equals("jpg"))
                                    text = getString(R.string.Image);
                                else if (Arrays.asList(Public_Data.AudioExtention).contains(Public_Function.GetExtention(cloud.MPic)))
                                    text = getString(R.string.Attach_Audio);
                                else if (Arrays.asList(Public_Data.VideoExtention).contains(Public_Function.GetExtention(cloud.MPic)))
                                    text = getString(R.string.Attach_Video);
                                else if (cloud.Message.equals(getString(R.string.ThisIsSticker)))
                                    text = getString(R.string.Sticker);


                                Intent key = new Intent(getBaseContext(), Group_MSG_Activity.class);

                                key.setAction("NewMessage_" + System.currentTimeMillis());
                                key.putExtra("ID", Integer.valueOf(cloud.GID));
                                key.putExtra("GroupName", cloud.GName);
                                key.putExtra("isuser", false);
                                // The notification model holds the group name, the chosen summary,
                                // the group id, and the post time in milliseconds.
                                Public_Function.showNotificationForGroups(getBaseContext(), new NotificationModel(cloud.GName, text, cloud.GID, String.valueOf(cloud.MTime * 1000L)), key);
                            }
                        }


                    }
                    break;
                case "NewGroup":
                    // An invitation inserts the group row directly from the payload, without a
                    // sender check and without first checking whether the group already exists.
                    ContentValues cv = new ContentValues();
                    cv.put("_id", cloud.GID);
                    cv.put("GroupName", cloud.GName);
                    cv.put("PicURL", cloud.GPic);
                    cv.put("OwnerID", cloud.GOwnerID);
                    getContentResolver().insert(CONTENT_URI_Group, cv);


                    Intent i = new Intent(getBaseContext(), Group_MSG_Activity.class);
                    i.putExtra("ID", Integer.valueOf(cloud.GID));
                    i.putExtra("GroupName", cloud.GName);
                    i.putExtra("GroupLogo", cloud.GPic);
                    // The body text is joined from the YouAreMembered string, the group name and
                    // the Invated string, separated by spaces, and the time is passed as 0.
                    Public_Function.showNotification(getBaseContext(), new NotificationModel(getResources().getString(R.string.app_name), getString(R.string.YouAreMembered) + " " + cloud.GName + " " + getString(R.string.Invated), 0L), i);

                    break;
                case "NewChanel":
                    // Mirrors "NewGroup" for channels, but the name goes into the Name column of
                    // the channel table.
                    ContentValues cv2 = new ContentValues();
                    cv2.put("_id", cloud.GID);
                    cv2.put("Name", cloud.GName);
                    cv2.put("PicURL", cloud.GPic);
                    cv2.put("OwnerID", cloud.GOwnerID);

                    getContentResolver().insert(CONTENT_URI_Chanel, cv2);

                    Intent i2 = new Intent(getBaseContext(), Channel_MSG_Activity.class);
                    i2.putExtra("ID", Integer.valueOf(cloud.GID));
                    i2.putExtra("ChanelName", cloud.GName);
                    i2.putExtra("ChanelLogo", cloud.GPic);
                    Public_Function.showNotification(getBaseContext(), new NotificationModel(getResources().getString(R.string.app_name), getString(R.string.chanel_YouAreMembered) + " " + cloud.GName + " " + getString(R.string.Invated), 0L), i2);

                    break;
                case "MSG":
                    // Tapping the notification opens MSG_Activity with qid set to the sender id;
                    // the body shows only the sender's name.
                    Intent j1 = new Intent(this, MSG_Activity.class);
                    j1.putExtra("qid", cloud.UID);
                    String n = cloud.UName;

                    Public_Function.showNotification(getBaseContext(), new NotificationModel(getResources().getString(R.string.app_name), n, 0L), j1);
                    break;
                case "ADD":
                    // A follow notice is shown only when MID equals the stored user id, meaning
                    // the current user is the one being followed; UID and UName identify the
                    // follower.
                    if (cloud.MID == ShareData.getData(getBaseContext(), "MyID", 0)) {
                        Intent j = new Intent(getBaseContext(), ProfileActivity.class);
                        j.putExtra("userid", cloud.UID);
                        j.putExtra("User_Name", cloud.UName);

                        String n2 = getResources().getString(R.string.follow_you);
                        Public_Function.showNotification(getBaseContext(), new NotificationModel(cloud.UName, n2, 0L), j);
                    }
                    break;
                case "PV":
                    // The private message is handled only when the payload's myid equals the
                    // current user's id.
                    if (myId == cloud.myid) {
                        // The same JSON is parsed again as PV_Message, so fields with matching
                        // names are carried over.
                        PV_Message pvm = new GsonBuilder().create().fromJson(data, new TypeToken<PV_Message>() {
                        }.getType());
                        // Type 1 first deletes every stored private message from this sender, so
                        // the new message replaces that conversation.
                        if (cloud.Type == 1)
                            getContentResolver().delete(CONTENT_URI_PrivateMessage, "MessageOwnerID=?", new String[]{cloud.UID});
                        // Before insertion, the time is converted from seconds to a millisecond
                        // string, the status is set to 1 and the joke type to 2.
                        pvm.setMTime(String.valueOf(cloud.MTime * 1000L));
                        pvm.setStatus(1);
                        pvm.setJokeType(2);
                        Public_Function.InsertPVMessage(getBaseContext(), pvm, true);
                    }
                    break;
                case "ADV":
                    // The advert notification opens ShowADVActivity, passing the message id as
                    // "MID".
                    Intent j2 = new Intent(getBaseContext(), ShowADVActivity.class);
                    j2.putExtra("MID", cloud.MID);

                    Public_Function.showADVINNotification(cloud.Message, cloud.MPic, j2, getBaseContext());
                    break;
                case "Supp":
                    // Uses the same advert-style notification, but opens the ticket screen with no
                    // extras.
                    Intent j3 = new Intent(getBaseContext(), TicketManagerActivity.class);
                    Public_Function.showADVINNotification(cloud.Message, cloud.MPic, j3, getBaseContext());
                    break;
                // Quiz payloads are accepted and ignored.
                case "Quiz":
                    break;
                case "ACR":
                    // Tapping the notification opens the sender's profile; the title is the
                    // sender's name and the body is a fixed string.
                    Intent j4 = new Intent(getBaseContext(), ProfileActivity.class);
                    j4.putExtra("userid", cloud.UID);
                    j4.putExtra("User_Name", cloud.UName);

                    String n4 = getString(R.string.FelaniAcceptedYourRequest);
                    Public_Function.showNotification(getBaseContext(), new NotificationModel(cloud.UName, n4, 0L), j4);
                    break;
                case "EnableXMPP":
                    // Enables XMPP through XMPPConfig, passing this service as the context.
                    XMPPConfig.Enable_XMPP(this, true);
                    break;
            }

        } catch (Exception e) {
            // Parsing errors, null fields, failed integer parsing and provider errors all end
            // here, and the rest of the message is skipped.
            e.printStackTrace();
        }
    }


}
