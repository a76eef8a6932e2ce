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

    // ---- profiles ----

    /** A user's profile: the JSON of classes.User (and classes.UserInfo's medals), or an error reply. */
    public static void Get_Profile(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String userId, String username) {
        post(ctx, listener, errorListener, "Get_Profile", "user_id", userId, "username", username);
    }

    /** Follows the user. */
    public static void Add_Request(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String userId) {
        post(ctx, listener, errorListener, "Add_Request", "user_id", userId);
    }

    /** Unfollows the user. */
    public static void Remove_Request(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String userId) {
        post(ctx, listener, errorListener, "Remove_Request", "user_id", userId);
    }

    /** Blocks the user for chat; the user stops following me. */
    public static void Block_For_Chat(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String userId) {
        post(ctx, listener, errorListener, "Block_For_Chat", "user_id", userId);
    }

    /** type "follower" or "following"; a JSON array of classes.LikerList, 25 from offset. */
    public static void Get_Users_Friend(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String userId, String type, String offset, String search) {
        post(ctx, listener, errorListener, "Get_Users_Friend", "user_id", userId, "type", type, "offset", offset, "search", search);
    }

    /** The people I follow who don't follow me (LikerList array). */
    public static void Get_No_Friends(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String offset, String search) {
        post(ctx, listener, errorListener, "Get_No_Friends", "offset", offset, "search", search);
    }

    /** Who visited my profile (LikerList array). */
    public static void Get_Profile_Visitors(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String type, String offset, String search) {
        post(ctx, listener, errorListener, "Get_Profile_Visitors", "type", type, "offset", offset, "search", search);
    }

    /** friends: JSON array [{user_id, user_username}], at most 4. */
    public static void SetFriends(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String friends) {
        post(ctx, listener, errorListener, "SetFriends", "friends", friends);
    }

    /** Who liked the post (LikerList array). */
    public static void Get_Message_Likers(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String postId, String offset, String search) {
        post(ctx, listener, errorListener, "Get_Message_Likers", "post_id", postId, "offset", offset, "search", search);
    }

    public static void ReportGroup(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String groupId, String text) {
        post(ctx, listener, errorListener, "ReportGroup", "group_id", groupId, "text", text);
    }

    /** Sets the education grade ("1".."6") or, when grade is "", the field of study. */
    public static void SetMaghtaAndReshte(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String grade, String fieldOfStudy) {
        post(ctx, listener, errorListener, "SetMaghtaAndReshte", "grade", grade, "field", fieldOfStudy);
    }

    /** The medal shop: a JSON array of classes.Medal. */
    public static void GetMedalsList(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "GetMedalsList");
    }

    /** The levels of a medal (Medal array). */
    public static void GetMedalChildList(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String medalId) {
        post(ctx, listener, errorListener, "GetMedalChildList", "medal_id", medalId);
    }

    /** The users with the most of this medal (LikerList array). */
    public static void GetTopUsersFromThisMedal(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String medalId) {
        post(ctx, listener, errorListener, "GetTopUsersFromThisMedal", "medal_id", medalId);
    }

    /** Buys a medal (a level of one) with coins. */
    public static void BuyMedal(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String medalId) {
        post(ctx, listener, errorListener, "BuyMedal", "medal_id", medalId);
    }

    /** Removes one of my medals (classes.medals' MID). */
    public static void DeleteMedal(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String mid) {
        post(ctx, listener, errorListener, "DeleteMedal", "mid", mid);
    }

    /** My real friends: the people who follow me and whom I follow (LikerList array). type: unused, "". */
    public static void Get_My_Real_Friends(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String userId, String type, String offset, String search) {
        post(ctx, listener, errorListener, "Get_My_Real_Friends", "user_id", userId, "type", type, "offset", offset, "search", search);
    }

    /**
     * Public groups (area "1") or channels (area "0", AreaType codes) whose name holds the query:
     * a JSON array of {id, name, pic, ownerid, members}, 25 from offset. The groups and channels
     * areas answer it on the server.
     */
    public static void Search(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String area, String query, String offset) {
        post(ctx, listener, errorListener, "Search", "area", area, "query", query, "offset", offset);
    }
}
