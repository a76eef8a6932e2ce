package ir.melvono.baham.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.ShareData;

/**
 * The web API. Every call is one form-encoded POST to {@link Public_Data#BaseURL}: the field
 * {@code op} names the call, {@code uid}, {@code uname} and {@code upw} say who is asking (from
 * ShareData), and the call's own values follow under their names. The reply body goes to the
 * listener as text, on the main thread. Calls may be started from any thread.
 */
public class MainNetwork {
    private static RequestQueue queue;

    private static synchronized RequestQueue queue(Context ctx) {
        if (queue == null) {
            Context app = ctx.getApplicationContext();
            queue = new RequestQueue(new DiskBasedCache(new File(app.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    /** Sends op with the caller's identity and the given name/value pairs. */
    private static void post(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String op, Object... nameValues) {
        final Map<String, String> params = new HashMap<>();
        params.put("op", op);
        params.put("uid", ShareData.getData(ctx, "MyID", ""));
        params.put("uname", ShareData.getData(ctx, "uname", ""));
        params.put("upw", ShareData.getData(ctx, "upw", ""));
        for (int i = 0; i + 1 < nameValues.length; i += 2)
            params.put(String.valueOf(nameValues[i]), nameValues[i + 1] == null ? "" : String.valueOf(nameValues[i + 1]));
        StringRequest request = new StringRequest(Request.Method.POST, Public_Data.BaseURL, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // A call changes state on the server, so it is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        request.setShouldCache(false);
        queue(ctx).add(request);
    }

    public static void Login(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String username, String password) {
        post(ctx, listener, errorListener, "Login", "username", username, "password", password);
    }

    public static void SignUp(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String username, String password, String email, String mobile, String gender, String inviteCode) {
        post(ctx, listener, errorListener, "SignUp", "username", username, "password", password, "email", email, "mobile", mobile, "gender", gender, "invite_code", inviteCode);
    }

    public static void Confirm_Account(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String code) {
        post(ctx, listener, errorListener, "Confirm_Account", "code", code);
    }

    /** An empty password only checks the code; a password sets it and logs in. */
    public static void Recover_Account(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String code, String password) {
        post(ctx, listener, errorListener, "Recover_Account", "code", code, "password", password);
    }

    public static void SendUserNumber(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String mobile) {
        post(ctx, listener, errorListener, "SendUserNumber", "mobile", mobile);
    }

    public static void GetConfirmationWithNumber(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String mobile) {
        post(ctx, listener, errorListener, "GetConfirmationWithNumber", "mobile", mobile);
    }

    public static void ResponseConfirmation(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String code) {
        post(ctx, listener, errorListener, "ResponseConfirmation", "code", code);
    }

    public static void ChangePhoneNumber(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String oldCode, String mobile, String code) {
        post(ctx, listener, errorListener, "ChangePhoneNumber", "old_code", oldCode, "mobile", mobile, "code", code);
    }

    public static void check_account_mobile(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String type) {
        post(ctx, listener, errorListener, "check_account_mobile", "type", type);
    }

    public static void getMyMobileNumber(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "getMyMobileNumber");
    }

    public static void delete_account(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String code) {
        post(ctx, listener, errorListener, "delete_account", "code", code);
    }

    /** confirm: 0 asks (the reply may ask back with MID 777), 1 confirms. */
    public static void ChangeUsername(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String username, int confirm) {
        post(ctx, listener, errorListener, "ChangeUsername", "username", username, "confirm", confirm);
    }

    // ---- chat ----

    /** A text or sticker message; the reply is the local id (delivered), -777 (blocked) or a server message. */
    public static void SendPrivateMessage(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String text, String toUserId, long localId, String stickerId, ir.melvono.baham.classes.Extra_Data replay) {
        post(ctx, listener, errorListener, "SendPrivateMessage", "text", text, "to", toUserId, "local_id", localId, "sticker", stickerId,
                "extra_data", replay == null ? "" : new com.google.gson.Gson().toJson(replay));
    }

    /** An uploaded media message (fullUrl); the reply is the local id. */
    public static void SendPic_OnPV(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String localId, String toUserId, String caption, String title, String length, String size, String fullUrl, ir.melvono.baham.classes.Extra_Data replay) {
        post(ctx, listener, errorListener, "SendPic_OnPV", "local_id", localId, "to", toUserId, "text", caption, "title", title, "length", length, "size", size, "url", fullUrl,
                "extra_data", replay == null ? "" : new com.google.gson.Gson().toJson(replay));
    }

    /** Plain text: "" unknown, -1 hidden, -2 account deleted, else the last-seen time in seconds. */
    public static void get_user_status(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String userId) {
        post(ctx, listener, errorListener, "get_user_status", "user_id", userId);
    }

    /** New private messages for me (a JSON list of classes.Messages); background = not asked by a screen. */
    public static void GetPrivateMessage(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, boolean background) {
        post(ctx, listener, errorListener, "GetPrivateMessage", "bg", background ? 1 : 0);
    }

    /** Messages up to lastMID are stored on the device. */
    public static void Deliver_Messages(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String lastMID, boolean background) {
        post(ctx, listener, errorListener, "Deliver_Messages", "last_mid", lastMID, "bg", background ? 1 : 0);
    }

    public static void Block_For_Chat(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String userId) {
        post(ctx, listener, errorListener, "Block_For_Chat", "user_id", userId);
    }

    public static void UnBlock_For_Chat(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String userId) {
        post(ctx, listener, errorListener, "UnBlock_For_Chat", "user_id", userId);
    }

    /** Blocks the user and reports it; reason is the 1-based choice of BlockAndReportOptions. */
    public static void ReportChatRequest(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String userId, String reason) {
        post(ctx, listener, errorListener, "ReportChatRequest", "user_id", userId, "reason", reason);
    }

    /** "1" when the chat request of the user is accepted. */
    public static void AcceptChatRequest(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String userId) {
        post(ctx, listener, errorListener, "AcceptChatRequest", "user_id", userId);
    }

    public static void DeleteSinglePVMessage(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String messageId) {
        post(ctx, listener, errorListener, "DeleteSinglePVMessage", "mid", messageId);
    }

    /** My blocked users, 25 from offset, names containing q (a JSON list of classes.LikerList). */
    public static void Get_Block_List(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, int offset, String q) {
        post(ctx, listener, errorListener, "Get_Block_List", "offset", offset, "q", q);
    }

    public static void Add_Request(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String userId) {
        post(ctx, listener, errorListener, "Add_Request", "user_id", userId);
    }

    public static void Remove_Request(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String userId) {
        post(ctx, listener, errorListener, "Remove_Request", "user_id", userId);
    }

    /** The app's users among these phone numbers (a JSON list of classes.Contact). */
    public static void Get_Contacts_Users(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, java.util.List<String> mobiles) {
        post(ctx, listener, errorListener, "Get_Contacts_Users", "mobiles", android.text.TextUtils.join(",", mobiles));
    }

    /** People chatting in the city (classes.ChattingCloud); the location may be null. */
    public static void get_chatting_list(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String city, android.location.Location location) {
        post(ctx, listener, errorListener, "get_chatting_list", "city", city,
                "lat", location == null ? "" : location.getLatitude(), "lng", location == null ? "" : location.getLongitude());
    }

    /** The chatting tools on sale (a JSON list of classes.ChattingValues). */
    public static void Get_Chatting_Values(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "Get_Chatting_Values");
    }

    /** Buys a chatting tool with coins. */
    public static void Buy_Chatting_Service(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, int serviceId) {
        post(ctx, listener, errorListener, "Buy_Chatting_Service", "id", serviceId);
    }

    /** A sticker pack (classes.Sticker). */
    public static void Get_StickerDetailWithID(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String stickerCode) {
        post(ctx, listener, errorListener, "Get_StickerDetailWithID", "id", stickerCode);
    }

    /** My sticker packs (a JSON list of classes.Sticker). */
    public static void getMyStikers(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "getMyStikers");
    }

    /** Registers this device's push token; "1" when stored. */
    public static void register_user_GCM(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String token) {
        post(ctx, listener, errorListener, "register_user_GCM", "token", token);
    }

    /** Asks the server to push "EnableXMPP" to the user, whose XMPP client may be asleep. */
    public static void sendEnableXMPPCommand(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String toUserId) {
        ir.melvono.baham.share.XMPPTempShareData.saveData(ctx, toUserId, System.currentTimeMillis());
        post(ctx, listener, errorListener, "sendEnableXMPPCommand", "to", toUserId);
    }

    /** New messages of my groups (csv of ids) after the last one I have (a JSON list of classes.GroupMessages). */
    public static void Get_Groups_MSG(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String groupIds, String lastMessageId, boolean background) {
        post(ctx, listener, errorListener, "Get_Groups_MSG", "ids", groupIds, "last", lastMessageId, "bg", background ? 1 : 0);
    }

    /** New messages of my channels (csv of ids) after the last one I have. */
    public static void Get_Channels_MSG(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String channelIds, String lastMessageId, boolean background) {
        post(ctx, listener, errorListener, "Get_Channels_MSG", "ids", channelIds, "last", lastMessageId, "bg", background ? 1 : 0);
    }

    /** Likes and comments on my posts after the last event I have (a JSON list of classes.mEvent). */
    public static void Get_Events(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String lastEventId, boolean background) {
        post(ctx, listener, errorListener, "Get_Events", "last", lastEventId, "bg", background ? 1 : 0);
    }
}
