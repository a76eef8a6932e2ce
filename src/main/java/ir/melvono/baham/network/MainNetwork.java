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

    // ---- posts ----
    /** One post with its comments: a JSON array of one classes.Messages. */
    public static void GetMessage(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String postId, String ownerName) {
        post(ctx, listener, errorListener, "GetMessage", "id", postId, "owner", ownerName);
    }

    /** Comments newer than max_id: {MComments, LCount, MCount}; CActive 1 = keep, else delete locally. */
    public static void Get_New_Comments(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String postId, String maxCommentId, String lastCommentTime) {
        post(ctx, listener, errorListener, "Get_New_Comments", "id", postId, "max_id", maxCommentId, "last_time", lastCommentTime);
    }

    /** sticker: "" for a text comment, else the sticker the text stands for. */
    public static void SendComment(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String text, String postId, String sticker) {
        post(ctx, listener, errorListener, "SendComment", "text", text, "id", postId, "sticker", sticker);
    }

    /** status: 2 closes commenting, 3 opens it again. */
    public static void set_comments_status(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String postId, int status) {
        post(ctx, listener, errorListener, "set_comments_status", "id", postId, "status", status);
    }

    public static void Delete_Post(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String postId) {
        post(ctx, listener, errorListener, "Delete_Post", "id", postId);
    }

    /** keepPicture false drops the post's pictures. */
    public static void Edit_Message(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String postId, String text, String ownerId, String type, boolean keepPicture) {
        post(ctx, listener, errorListener, "Edit_Message", "id", postId, "text", text, "owner_id", ownerId, "type", type, "picture", keepPicture ? "1" : "0");
    }

    /** like: "1" like, "0" unlike. */
    public static void Set_Like_or_Unlike(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String postId, String like) {
        post(ctx, listener, errorListener, "Set_Like_or_Unlike", "id", postId, "like", like);
    }

    /** Supervisor: status "1" approves a waiting post, "0" rejects it. */
    public static void Set_Message_Status(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String postId, String status) {
        post(ctx, listener, errorListener, "Set_Message_Status", "id", postId, "status", status);
    }

    public static void Report_Bad_Messages(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String postId) {
        post(ctx, listener, errorListener, "Report_Bad_Messages", "id", postId);
    }

    /** Own post: status "0" mutes its notifications, "1" unmutes. */
    public static void Change_Event_Status(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String postId, String status) {
        post(ctx, listener, errorListener, "Change_Event_Status", "id", postId, "status", status);
    }

    /** Someone else's post: status "1" follows its activity, "2" stops. */
    public static void Change_Event_Status_ForOtherPost(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String postId, String status) {
        post(ctx, listener, errorListener, "Change_Event_Status_ForOtherPost", "id", postId, "status", status);
    }

    /** Posts with any of the comma-separated hashtags: a JSON array of classes.Messages. */
    public static void GetHashtagMessages(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tags) {
        post(ctx, listener, errorListener, "GetHashtagMessages", "tags", tags);
    }

    /** The curated hashtag page: {tags, title, pic}. */
    public static void GetSpecialTags(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "GetSpecialTags");
    }

    /** The specials page: a JSON array of {Type, Data, PicURL, Title}. */
    public static void GetSpecials(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "GetSpecials");
    }

    /** Sponsored posts: a JSON array of classes.Messages. */
    public static void GetSupportedPosts(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String search) {
        post(ctx, listener, errorListener, "GetSupportedPosts", "search", search);
    }

    /**
     * A page of a post list (a JSON array of classes.Messages). list: the MyFragmentsType name of
     * the list (New, Top, Clip, Liked, Report, Manage, Supported, Medal, ...); offset counts posts.
     */
    public static void Get_Messages(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String list, int offset, String search, String tagId) {
        post(ctx, listener, errorListener, "Get_Messages", "list", list, "offset", offset, "search", search, "tag", tagId);
    }

    /** The hashtags in use, most used first: a JSON array of classes.HashTag. */
    public static void Get_HashTags(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String search) {
        post(ctx, listener, errorListener, "Get_HashTags", "search", search);
    }

    /** Supervisor: reported profiles, a JSON array of classes.LikerList. */
    public static void Get_Reported_Profiles(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, int offset) {
        post(ctx, listener, errorListener, "Get_Reported_Profiles", "offset", offset);
    }

    /** Likes and comments on my posts (and posts I follow) after event lastId: a JSON array of classes.mEvent. */
    public static void Get_Events(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String lastId, boolean background) {
        post(ctx, listener, errorListener, "Get_Events", "last_id", lastId, "background", background ? "1" : "0");
    }

    /** The id of the user with this username, as plain text (0 when there is none). */
    public static void Get_UserID(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String username) {
        post(ctx, listener, errorListener, "Get_UserID", "username", username);
    }

    public static void validate_giftCard(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String code) {
        post(ctx, listener, errorListener, "validate_giftCard", "code", code);
    }
}
