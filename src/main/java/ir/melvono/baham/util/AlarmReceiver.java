/*
 * Polls the server on each alarm for new private, group and channel messages and for activity
 * events, stores them through BahamContentProvider and posts notifications. onReceive runs only
 * with an active connection and a stored user name: it starts the private-message request, starts
 * the group poll on a new thread, and calls loadEvents, which is time-throttled and starts the
 * channel poll. Each Volley listener parses the JSON with Gson, inserts rows, saves a resume
 * marker (LGM, LCM, LEID) in ShareData for the next request, and notifies observers. The listeners
 * read the context field that onReceive sets, so they depend on it having been set on this
 * instance first.
 */
package ir.melvono.baham.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.GCMIntentService;
import ir.melvono.baham.NotificationManagerActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.channel.Channel_MSG_Activity;
import ir.melvono.baham.channel.classes.ChanelMessages;
import ir.melvono.baham.classes.GroupMessages;
import ir.melvono.baham.classes.Messages;
import ir.melvono.baham.classes.NotificationModel;
import ir.melvono.baham.classes.PV_Message;
import ir.melvono.baham.classes.mEvent;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.groups.Group_MSG_Activity;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.network.XMPPConfig;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

import java.util.Arrays;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    public AlarmReceiver() {
    }

    /**
     * Set in onReceive before any request is sent; the response listeners, showEventsNotification
     * and sendFcmCodeIfDue read it, not a parameter, so it must be set before their callbacks run.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final ConnectivityManager connMgr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // With no active connected network nothing is fetched and the context field is left
            // unchanged, but the next alarm is still scheduled.
            if (networkInfo != null && networkInfo.isConnected()) {
                this.context = context;
                String uname = ShareData.getData(context, "uname", "");
                // Private and group polls need both a non-zero GetNetworkType and a user name;
                // loadEvents is called outside this check and repeats the user name test itself.
                if (Public_Function.GetNetworkType(context) != 0 && !uname.isEmpty()) {
                    try {
                        // A failure to queue the private request is swallowed here, so the group
                        // poll on the next line still starts.
                        MainNetwork.GetPrivateMessage(context, privateMessageListener, errorListener, true);
                    } catch (Exception e) {
                    }
                    // The group poll queries the content provider, so it runs on its own thread
                    // instead of the receiver's thread.
                    new Thread(() -> loadGroupMessages(context)).start();
                }
                loadEvents(context);
                XMPPConfig.Enable_XMPP(context, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The next alarm is always scheduled, whatever happened above. When the private or group
        // chat screen is the top activity the delay argument is 0.25 instead of 3, twelve times
        // shorter in the same unit, so open chats refresh faster.
        if (isActivityRunning(context, "ComponentInfo{ir.melvono.baham2/ir.melvono.baham.PrivateMessage_Activity}") ||
                isActivityRunning(context, "ComponentInfo{ir.melvono.baham2/ir.melvono.baham.groups.Group_MSG_Activity}"))
            Public_Function.scheduleAlarm(context, 0.25);
        else
            Public_Function.scheduleAlarm(context, 3);
    }

    /**
     * Builds a comma-separated list of every stored group id and asks the server for group
     * messages after the LGM marker; any exception, including a null cursor, ends the poll without
     * a request.
     */
    private void loadGroupMessages(Context context) {
        try {
            Cursor c = context.getContentResolver().query(BahamContentProvider.CONTENT_URI_Group, new String[]{"_id"}, null, null, null);
            StringBuilder GroupIDs = new StringBuilder();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Each id gets a leading comma, and the first character is dropped afterwards: ids
                // 4, 7, 9 give ",4,7,9" and then "4,7,9".
                GroupIDs.append(",");
                GroupIDs.append(c.getString(c.getColumnIndex("_id")));
                c.moveToNext();
            }
            c.close();
            // With no stored groups the builder stays empty and no request is made.
            if (GroupIDs.length() > 0) {
                GroupIDs = new StringBuilder(GroupIDs.substring(1));
                // LGM falls back to "0" before the first successful group response; groupListener
                // saves it afterwards.
                String LGM = ShareData.getData(context, "LGM", "0");
                MainNetwork.Get_Groups_MSG(context, groupListener, groupErrorListener, GroupIDs.toString(), LGM, true);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Fetches new events and starts the channel poll, but only once per NotificationsDelay
     * interval, tracked through the NotifTime value.
     */
    private void loadEvents(Context context) {
        String uname = ShareData.getData(context, "uname", "");
        if (!uname.isEmpty()) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The interval preference is stored as a string in milliseconds; the default 900000 is
            // 15 minutes.
            long intervalMs = Long.valueOf(prefs.getString("NotificationsDelay", "900000"));
            // NotifTime defaults to the current time, so the very first call passes the check.
            if (Long.valueOf(ShareData.getData(context, "NotifTime", String.valueOf(System.currentTimeMillis()))) <= System.currentTimeMillis()) {
                // The next due time is saved before the request goes out, so a failed request
                // still waits a full interval before retrying.
                ShareData.saveData(context, "NotifTime", String.valueOf(System.currentTimeMillis() + intervalMs));
                String IDs = "0";
                // Fall back to the newest stored event id when none was saved
                int lEID = Integer.valueOf(ShareData.getData(context, "LEID", "0"));
                if (lEID > 0)
                    IDs = String.valueOf(lEID);
                else {
                    // The sort clause carries LIMIT 0,1, so only the row with the highest _id
                    // comes back.
                    Cursor c = context.getContentResolver().query(BahamContentProvider.CONTENT_URI_Events2, new String[]{"_id"}, null, null, "_id DESC LIMIT 0,1");
                    c.moveToFirst();
                    if (!c.isAfterLast()) {
                        String ID = c.getString(c.getColumnIndex("_id"));
                        try {
                            // A non-numeric or non-positive id leaves IDs at "0".
                            if (Integer.valueOf(ID) > 0)
                                IDs = ID;
                        } catch (Exception ex1) {
                        }
                    }
                    c.close();
                }
                MainNetwork.Get_Events(context, eventsListener, eventsErrorListener, IDs, true);

                // Channel messages share the events throttle, so they are polled at most once per
                // interval, not on every alarm.
                new Thread(() -> loadChannelMessages(context)).start();
            }
        }
    }
    /**
     * Same id-list pattern as loadGroupMessages, with the LCM marker; its errors go to
     * groupErrorListener.
     */
    private void loadChannelMessages(Context context) {
        try {
            Cursor c = context.getContentResolver().query(BahamContentProvider.CONTENT_URI_Chanel, new String[]{"_id"}, null, null, null);
            StringBuilder GroupIDs = new StringBuilder();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                GroupIDs.append(",");
                GroupIDs.append(c.getString(c.getColumnIndex("_id")));
                c.moveToNext();
            }
            c.close();
            if (GroupIDs.length() > 0) {
                GroupIDs = new StringBuilder(GroupIDs.substring(1));
                // LCM holds a message time taken from the channel response, not a message id as
                // LGM does.
                String LCM = ShareData.getData(context, "LCM", "0");
                MainNetwork.Get_Channels_MSG(context, channelListener, groupErrorListener, GroupIDs.toString(), LCM, true);
            }
        } catch (Exception ex) {
        }
    }
    Response.Listener<String> eventsListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            ParseEvents(response);
        }

        // Inserts each event with EStatus 1 and, if notifications are enabled and at least one
        // event arrived, shows the summary built by showEventsNotification.
        public void ParseEvents(String Result) {
            try {
                Gson gsonl = new GsonBuilder().create();
                // Gson returns null for an empty body; the loop then throws and the catch below
                // drops the whole response silently.
                List<mEvent> lst = gsonl.fromJson(Result, new TypeToken<List<mEvent>>() {
                }.getType());
                for (mEvent event : lst) {
                    ContentValues values = new ContentValues();
                    values.put("_id", event.getId());
                    values.put("PID", event.getPost_id());
                    values.put("PText", event.getPost_text());
                    values.put("UID", event.getUser_id());
                    values.put("UName", event.getUsername());
                    values.put("EType", event.getEvent_type());
                    // EStatus 1 is the value showEventsNotification counts as pending when
                    // totalling distinct posts.
                    values.put("EStatus", 1);
                    values.put("ProfilePic", event.getProfilePic());
                    // insert row
                    context.getContentResolver().insert(BahamContentProvider.CONTENT_URI_Events, values);
                    // Saved after every insert, so LEID ends as the id of the last event in the
                    // list and is sent by loadEvents next time; if an insert fails midway, LEID
                    // points at the last event stored.
                    ShareData.saveData(context, "LEID", String.valueOf(event.getId()));
                }
                context.getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Events, null);
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // The switch is a string preference; any value other than "1" suppresses the
                // notification but not the inserts.
                int NotificationOnOff = Integer.valueOf(prefs.getString("NotificationOnOff_2", "1"));
                if (NotificationOnOff == 1 && lst.size() > 0)
                    showEventsNotification();
            } catch (Exception ex4) {
            }
        }
    };
    /**
     * Event request failures go to handleGroupError, which does nothing, so they are silent.
     */
    Response.ErrorListener eventsErrorListener = error -> handleGroupError(error);

    Response.Listener<String> groupListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            dispatch(response);
        }

        // Parsing and provider inserts run on a new thread so they do not block the thread that
        // delivers Volley responses.
        public void dispatch(String result) {
            try {
                new Thread(() -> parseGroupMessages(result)).start();
            } catch (Exception ex) {
            }
        }

        private void parseGroupMessages(String result) {
            try {
                Gson gsonl = new GsonBuilder().create();
                List<GroupMessages> lstChat = gsonl.fromJson(result, new TypeToken<List<GroupMessages>>() {
                }.getType());
                // MyID defaults to 0 when nothing is stored; it decides below which id becomes the
                // row's _id.
                long MyID = Long.valueOf(ShareData.getData(context, "MyID", "0"));
                if (lstChat.size() > 0) {
                    // Any non-empty batch may also resend the FCM code, limited to once a day by
                    // sendFcmCodeIfDue.
                    sendFcmCodeIfDue();
                }
                // The list is walked from last to first, so element 0 is inserted last and gets
                // the largest GmOrder time.
                for (int i = lstChat.size() - 1; i > -1; i--) {
                    ContentValues values = new ContentValues();
                    values.put("GroupID", lstChat.get(i).getGID());
                    // Server times are in seconds and are stored in milliseconds: 1500000000
                    // becomes 1500000000000.
                    values.put("Time", lstChat.get(i).getMTime() * 1000L);
                    values.put("Pic", lstChat.get(i).getMPic());
                    values.put("OwnerID", lstChat.get(i).getMOwnerID());
                    values.put("isreaded", 1);
                    // When LocalID equals MyID the row is keyed by LocalID, otherwise by the
                    // server MID.
                    if (lstChat.get(i).getLocalID() == MyID)
                        values.put("_id", lstChat.get(i).getLocalID());
                    else
                        values.put("_id", lstChat.get(i).getMID());
                    values.put("OwnerName", lstChat.get(i).getMOwnerName());
                    values.put("OwnerPic", lstChat.get(i).getMOwnerPic());
                    values.put("Text", lstChat.get(i).getMText());
                    values.put("GmOrder", System.currentTimeMillis());
                    values.put("GSticker", lstChat.get(i).getSticker());
                    values.put("FSize", lstChat.get(i).FSize);
                    values.put("FTitle", lstChat.get(i).FTitle);
                    values.put("FLenght", lstChat.get(i).FLenght);
                    values.put("Extra_Data", lstChat.get(i).getExtra_data());
                    context.getContentResolver().insert(BahamContentProvider.CONTENT_URI_GroupMSG, values);
                }
                if (lstChat.size() > 0) {
                    // LGM becomes the MID of element 0, the one inserted last, and
                    // loadGroupMessages sends it on the next poll.
                    ShareData.saveData(context, "LGM", String.valueOf(lstChat.get(0).getMID()));
                    context.getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_GroupMSG, null);
                    context.getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Group_GroupMSG, null);

                    boolean issend = false;
                    // The notification defaults to the last list element, the first one inserted.
                    int pos = lstChat.size() - 1;
                    // With the group screen on top, the scan from the end picks the first message
                    // from a group other than Public_Data.ChatGroupID; if every message belongs to
                    // that open group, no notification is shown.
                    if (isActivityRunning(context, "ComponentInfo{ir.melvono.baham2/ir.melvono.baham.groups.Group_MSG_Activity}")) {
                        for (int i = lstChat.size() - 1; i > -1; i--) {
                            if (Public_Data.ChatGroupID != lstChat.get(i).getGID()) {
                                issend = true;
                                pos = i;
                                break;
                            }
                        }
                    } else {
                        issend = true;
                    }
                    if (issend) {
                        // The group name comes from the local group table and stays empty if the
                        // row is missing or reading fails.
                        Cursor c = context.getContentResolver().query(BahamContentProvider.CONTENT_URI_Group, new String[]{"GroupName"}, "_id=?", new String[]{String.valueOf(lstChat.get(pos).getGID())}, null);
                        String GroupName = "";
                        try {
                            c.moveToFirst();
                            if (!c.isAfterLast()) {
                                GroupName = c.getString(c.getColumnIndex("GroupName"));
                            }
                        } catch (Exception ignored) {
                        }
                        c.close();
                        Intent Targetintent = new Intent(context, Group_MSG_Activity.class);
                        // A time-based action gives each intent a distinct action, so two such
                        // intents never compare equal under Intent.filterEquals.
                        Targetintent.setAction("NewMessage_" + System.currentTimeMillis());
                        Targetintent.putExtra("ID", (int) lstChat.get(pos).getGID());
                        Targetintent.putExtra("GroupName", GroupName);
                        Targetintent.putExtra("isuser", false);
                        String URL = lstChat.get(pos).getMPic() == null ? "" : lstChat.get(pos).getMPic();
                        String msg = lstChat.get(pos).getMText() == null ? "" : lstChat.get(pos).getMText();
                        String MOwnerName = lstChat.get(pos).getMOwnerName() == null ? "" : lstChat.get(pos).getMOwnerName();
                        // Media messages show a label instead of their text: a jpg URL, an audio
                        // or video extension from Public_Data, or the sticker marker text each map
                        // to their own string.
                        if (Public_Function.GetExtention(URL).equals("jpg")) {
                            msg = context.getString(R.string.SendedImage);
                        } else if (Arrays.asList(Public_Data.AudioExtention).contains(Public_Function.GetExtention(URL))) {
                            msg = context.getString(R.string.SendedAudio);
                        } else if (Arrays.asList(Public_Data.VideoExtention).contains(Public_Function.GetExtention(URL))) {
                            msg = context.getString(R.string.SendedVideo);
                        } else if (msg.equals(context.getString(R.string.ThisIsSticker))) {
                            msg = context.getString(R.string.Sticker);
                        }
                        // The sender name is prefixed, giving text such as "Ali : Hello".
                        msg = MOwnerName + " : " + msg;
                        NotificationModel model = new NotificationModel(
                                GroupName,
                                msg,
                                String.valueOf(lstChat.get(pos).getGID()),
                                String.valueOf(lstChat.get(pos).getMTime() * 1000L));

                        Public_Function.showNotificationForGroups(context, model, Targetintent);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    };
    /**
     * Shared by the group and channel requests; handleChannelError is empty, so these failures are
     * silent.
     */
    Response.ErrorListener groupErrorListener = error -> handleChannelError(error);

    Response.Listener<String> privateMessageListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            dispatch(response);
        }

        public void dispatch(String result) {
            try {
                new Thread(() -> parsePrivateMessages(result)).start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Parses the private messages, stores each through InsertPVMessage, then reports delivery
        // up to the last message's MID.
        private void parsePrivateMessages(String result) {
            List<Messages> lstMesageObj;
            try {
                Gson gsonl = new Gson();
                lstMesageObj = gsonl.fromJson(result, new TypeToken<List<Messages>>() {
                }.getType());
                String json = "";
                for (int i = 0; i < lstMesageObj.size(); i++) {
                    PV_Message pvm;
                    // Each Messages object is serialized back to JSON and read as a PV_Message,
                    // which copies fields with matching names; the setters below then override the
                    // fields that need conversion.
                    json = new Gson().toJson(lstMesageObj.get(i));
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson mGson = gsonBuilder.create();
                    pvm = mGson.fromJson(json, new TypeToken<PV_Message>() {
                    }.getType());
                    // MTime is a string of seconds turned into milliseconds: "1600000000" becomes
                    // "1600000000000". A non-numeric value throws and jumps to the catch below.
                    pvm.setMTime(String.valueOf(Long.valueOf(pvm.getMTime()) * 1000));
                    pvm.setStatus(1);
                    pvm.setJokeType(2);
                    pvm.setMessage(lstMesageObj.get(i).MText);
                    pvm.setUName(lstMesageObj.get(i).MOwnerName);
                    pvm.setUPic(lstMesageObj.get(i).MOwnerPic);
                    pvm.setUID(String.valueOf(lstMesageObj.get(i).MOwnerID));
                    pvm.setSticker(lstMesageObj.get(i).sticker);
                    Public_Function.InsertPVMessage(context, pvm, true);
                }
            } catch (Exception ex5) {
                ex5.printStackTrace();
                // Returning here means delivery is never reported when parsing fails, even though
                // rows inserted before the failure remain.
                return;
            }
            try {
                // The MID of the last list element is sent as the delivery marker; its response
                // and errors both go to empty handlers.
                if (lstMesageObj.size() > 0)
                    MainNetwork.Deliver_Messages(context, responseListener, errorListener, String.valueOf(lstMesageObj.get(lstMesageObj.size() - 1).MID), true);

            } catch (Exception ignored) {
            }
        }
    };
    Response.Listener<String> responseListener = response -> ignoreResponse(response);
    Response.ErrorListener errorListener = error -> handleError(error);

    /**
     * Builds one summary notification from the stored events: like and comment counts, plus the
     * number of distinct posts with pending events.
     */
    private void showEventsNotification() {
        int Like = 0, Comment = 0;
        String[] projection5 = new String[]{"EType", "Count(_id) AS Tedad"};
        // Each row gives an EType and its count; type 1 is taken as likes and any other type as
        // comments, so with several non-1 types the last row read wins.
        Cursor c5 = context.getContentResolver().query(BahamContentProvider.CONTENT_URI_Events3, projection5, null, null, null);
        // With no rows no notification is shown; the close at the end releases this first cursor.
        if (c5.getCount() > 0) {
            c5.moveToFirst();
            while (!c5.isAfterLast()) {
                int EType = c5.getInt(c5.getColumnIndex("EType"));
                int Tedad = c5.getInt(c5.getColumnIndex("Tedad"));
                if (EType == 1)
                    Like = Tedad;
                else
                    Comment = Tedad;
                c5.moveToNext();
            }
            c5.close();
            projection5 = new String[]{"count(DISTINCT(PID)) AS Tedad"};
            // Counts distinct PID values among rows with EStatus 1, the value ParseEvents writes
            // for every event.
            c5 = context.getContentResolver().query(BahamContentProvider.CONTENT_URI_Events2, projection5, "EStatus=?", new String[]{"1"}, null);
            c5.moveToFirst();
            int Tedad = c5.getInt(c5.getColumnIndex("Tedad"));
            String msg;
            // Example: Like 3, Comment 2 and 4 posts give "you 3 LikeAnd 2 commentOn 4
            // Post_YouHave" in the localized strings.
            if (Like > 0 && Comment > 0)
                msg = context.getString(R.string.you) + " " + String.valueOf(Like) + " " + context.getString(R.string.LikeAnd) + " " + String.valueOf(Comment) + " " + context.getString(R.string.commentOn) + " " + String.valueOf(Tedad) + " " + context.getString(R.string.Post_YouHave);
            else if (Like > 0)
                msg = context.getString(R.string.you) + " " + String.valueOf(Like) + " " + context.getString(R.string.LikeOn) + " " + String.valueOf(Tedad) + " " + context.getString(R.string.Post_YouHave);
            else
                msg = context.getString(R.string.you) + " " + String.valueOf(Comment) + " " + context.getString(R.string.commentOn) + " " + String.valueOf(Tedad) + " " + context.getString(R.string.Post_YouHave);
            // The title is the app name, and the tap opens NotificationManagerActivity.
            NotificationModel model = new NotificationModel(
                    context.getString(R.string.app_name),
                    msg,
                    0L);

            Intent in = new Intent(context, NotificationManagerActivity.class);

            Public_Function.showNotificationFroNotifyManager(context, model, in);
        }
        // Closes the second cursor when rows existed, or the first when none did.
        c5.close();
    }

    /**
     * Returns true if the top activity of any running task, as ComponentName.toString() in the
     * form "ComponentInfo{package/class}", equals the given string ignoring case; callers pass the
     * full literal.
     */
    public boolean isActivityRunning(Context context, String activityClassName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        boolean b = false;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).topActivity.toString().equalsIgnoreCase(activityClassName))
                b = true;
        }
        return b;
    }

    /**
     * Sends the FCM code at most once per 24 hours: 1000*60*60*24 = 86,400,000 ms is added to the
     * current time as the next due time. The missing-value default is the current time, so the
     * first call sends.
     */
    private void sendFcmCodeIfDue() {
        long fcm = Long.valueOf(ShareData.getData(context, "FCM_Send_Time", String.valueOf(System.currentTimeMillis())));
        if (fcm <= System.currentTimeMillis()) {
            ShareData.saveData(context, "FCM_Send_Time", String.valueOf(System.currentTimeMillis() + (1000 * 60 * 60 * 24)));
            GCMIntentService.sendFCMCode(context);
        }
    }

    Response.Listener<String> channelListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            dispatch(response);
        }

        public void dispatch(String result) {
            try {
                new Thread(() -> parseChannelMessages(result)).start();
            } catch (Exception ex) {
            }
        }

        // Like the group parser, but it skips the current user's own messages and blanks text
        // containing the HaveFile string.
        private void parseChannelMessages(String result) {
            try {
                Gson gsonl = new GsonBuilder().create();
                List<ChanelMessages> lstChat = gsonl.fromJson(result, new TypeToken<List<ChanelMessages>>() {
                }.getType());
                if (lstChat.size() > 0)
                    sendFcmCodeIfDue();
                long MyID = Long.valueOf(ShareData.getData(context, "MyID", "0"));
                for (int i = lstChat.size() - 1; i > -1; i--) {
                    // Ownership is compared as strings against MyUserID, so only messages from
                    // other users are stored.
                    if (!String.valueOf(lstChat.get(i).getMOwnerID()).equals(Public_Function.MyUserID(context))) {
                        ContentValues values = new ContentValues();
                        values.put("ChanelID", lstChat.get(i).getCID());
                        values.put("Time", lstChat.get(i).getMTime() * 1000L);
                        values.put("Pic", lstChat.get(i).getMPic());
                        values.put("OwnerID", lstChat.get(i).getMOwnerID());
                        values.put("isreaded", 1);
                        if (lstChat.get(i).getLocalID() == MyID)
                            values.put("_id", lstChat.get(i).getLocalID());
                        else
                            values.put("_id", lstChat.get(i).getMID());
                        values.put("OwnerName", lstChat.get(i).getMOwnerName());
                        values.put("OwnerPic", lstChat.get(i).getMOwnerPic());
                        String msg = lstChat.get(i).getMText();
                        if (msg.contains(context.getString(R.string.HaveFile)))
                            msg = "";
                        values.put("Text", msg);
                        values.put("GmOrder", System.currentTimeMillis());
                        values.put("GSticker", lstChat.get(i).getSticker());
                        values.put("FSize", lstChat.get(i).FSize);
                        values.put("FTitle", lstChat.get(i).FTitle);
                        values.put("FLenght", lstChat.get(i).FLenght);
                        values.put("Extra_Data", lstChat.get(i).getExtra_data());

                        context.getContentResolver().insert(BahamContentProvider.CONTENT_URI_ChanelMessage, values);
                    }
                }
                if (lstChat.size() > 0) {
                    // LCM stores element 0's MTime in seconds, unconverted, as the marker for the
                    // next channel poll.
                    ShareData.saveData(context, "LCM", String.valueOf(lstChat.get(0).getMTime()));
                    context.getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_ChanelMessage, null);
                    context.getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_ChanelMessage2, null);
                    boolean issend = false;
                    int pos = lstChat.size() - 1;

                    if (isActivityRunning(context, "ComponentInfo{ir.melvono.baham2/ir.melvono.baham.channel.Channel_MSG_Activity}")) {
                        for (int i = lstChat.size() - 1; i > -1; i--)
                            if (Public_Data.ChatChanelID != lstChat.get(i).getCID() && !String.valueOf(lstChat.get(i).getMOwnerID()).equals(Public_Function.MyUserID(context))) {
                                issend = true;
                                pos = i;
                                break;
                            }
                    } else
                        issend = !String.valueOf(lstChat.get(pos).getMOwnerID()).equals(Public_Function.MyUserID(context));
                    if (issend) {
                        Cursor c = context.getContentResolver().query(BahamContentProvider.CONTENT_URI_Chanel, new String[]{"Name", "PicURL", "OwnerID"}, "_id=?", new String[]{String.valueOf(lstChat.get(pos).getCID())}, null);
                        assert c != null;
                        String ChanelName = "", CID = "";
                        try {
                            c.moveToFirst();
                            if (!c.isAfterLast()) {
                                ChanelName = c.getString(c.getColumnIndex("Name"));
                                CID = c.getString(c.getColumnIndex("OwnerID"));
                            }
                            c.close();
                        } catch (Exception e) {
                            if (!c.isClosed())
                                c.close();
                        }
                        Intent Targetintent = new Intent(context, Channel_MSG_Activity.class);
                        Targetintent.setAction("NewMessage_" + System.currentTimeMillis());
                        Targetintent.putExtra("ID", (int) lstChat.get(pos).getCID());
                        Targetintent.putExtra("ChanelName", ChanelName);
                        // CID stays empty if the channel row was not found; Integer.valueOf then
                        // throws and the outer catch drops the notification.
                        Targetintent.putExtra("OwnerID", Integer.valueOf(CID));
                        Targetintent.putExtra("isuser", false);
                        String URL = lstChat.get(pos).getMPic() == null ? "" : lstChat.get(pos).getMPic();
                        String msg = lstChat.get(pos).getMText() == null ? "" : lstChat.get(pos).getMText();
                        String MOwnerName = lstChat.get(pos).getMOwnerName() == null ? "" : lstChat.get(pos).getMOwnerName();
                        // Same media relabelling as for groups, but with the channel-side label
                        // strings.
                        if (Public_Function.GetExtention(URL).equals("jpg")) {
                            msg = context.getString(R.string.Image);
                        } else if (Arrays.asList(Public_Data.AudioExtention).contains(Public_Function.GetExtention(URL))) {
                            msg = context.getString(R.string.Attach_Audio);
                        } else if (Arrays.asList(Public_Data.VideoExtention).contains(Public_Function.GetExtention(URL))) {
                            msg = context.getString(R.string.Attach_Video);
                        } else if (msg.equals(context.getString(R.string.ThisIsSticker))) {
                            msg = context.getString(R.string.Sticker);
                        }

                        msg = MOwnerName + " : " + msg;
                        NotificationModel model = new NotificationModel(
                                ChanelName,
                                msg,
                                String.valueOf(lstChat.get(pos).getCID()),
                                String.valueOf(lstChat.get(pos).getMTime() * 1000L));

                        // No notification is shown for channels the current user owns, compared by
                        // OwnerID.
                        if (!CID.equals(Public_Function.MyUserID(context)))
                            Public_Function.showNotificationForChanel(context, model, Targetintent);

                    }
                }
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * The error handlers and ignoreResponse are empty, so request failures and delivery responses
     * leave no trace and no state changes.
     */
    private static void handleGroupError(VolleyError error) {
    }

    private static void handleChannelError(VolleyError error) {
    }

    private static void handleError(VolleyError error) {
    }

    private static void ignoreResponse(String response) {
    }
}
