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

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import ir.melvono.baham.classes.Extra_Data;
import ir.melvono.baham.enums.ConversationParentType;
import ir.melvono.baham.enums.PaymentServices;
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

    // ---- groups ----

    /** public "1"/"0"; members: comma-separated user ids; logo: full URL or "". The reply's MID is the new group id. */
    public static void Create_Group(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String isPublic, String members, String name, String logo) {
        post(ctx, listener, errorListener, "Create_Group", "public", isPublic, "members", members, "name", name, "logo", logo);
    }

    /** logo "" keeps the current one. */
    public static void EditGroup(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String isPublic, String groupId, String name, String desc, String logo) {
        post(ctx, listener, errorListener, "EditGroup", "public", isPublic, "gid", groupId, "name", name, "desc", desc, "logo", logo);
    }

    public static void DeleteGroup(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String groupId, String reason) {
        post(ctx, listener, errorListener, "DeleteGroup", "gid", groupId, "reason", reason);
    }

    /** The group's profile (classes.GroupProfile) with its first page of members from offset. */
    public static void GetGroupInfo(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String groupId, String offset) {
        post(ctx, listener, errorListener, "GetGroupInfo", "gid", groupId, "offset", offset);
    }

    /** Up to 50 members (LikerList) from offset. */
    public static void Get_moreGroupMembers(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String groupId, String offset) {
        post(ctx, listener, errorListener, "Get_moreGroupMembers", "gid", groupId, "offset", offset);
    }

    public static void JoinTo_Group(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String groupId) {
        post(ctx, listener, errorListener, "JoinTo_Group", "gid", groupId);
    }

    /** userId = the caller: leave; another member: remove (and block) that member. */
    public static void LeftFromGroup(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String groupId, String userId) {
        post(ctx, listener, errorListener, "LeftFromGroup", "gid", groupId, "user_id", userId);
    }

    /** userIds: one id or comma-separated ids. */
    public static void SetGroupManager(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String groupId, String userIds) {
        post(ctx, listener, errorListener, "SetGroupManager", "gid", groupId, "user_id", userIds);
    }

    public static void GetGroupManagers(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String groupId) {
        post(ctx, listener, errorListener, "GetGroupManagers", "gid", groupId);
    }

    public static void DeleteGroupManager(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String groupId, String userId) {
        post(ctx, listener, errorListener, "DeleteGroupManager", "gid", groupId, "user_id", userId);
    }

    public static void GetGroupBlockList(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String groupId, int offset, String search) {
        post(ctx, listener, errorListener, "GetGroupBlockList", "gid", groupId, "offset", offset, "search", search);
    }

    public static void UnBlockUserFromGroup(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String groupId, String userId) {
        post(ctx, listener, errorListener, "UnBlockUserFromGroup", "gid", groupId, "user_id", userId);
    }

    /** mode "0": the current invite token (32 characters, plain text); "1": revoke it and make a new one. */
    public static void GetGroupLink(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String groupId, String mode) {
        post(ctx, listener, errorListener, "GetGroupLink", "gid", groupId, "mode", mode);
    }

    /** The group of an invite token: the envelope with return.MID = the group (classes.Group) as JSON text. */
    public static void Get_GroupLinkInfo(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String token) {
        post(ctx, listener, errorListener, "Get_GroupLinkInfo", "token", token);
    }

    /** Puts the group at the top of the public groups (supervisors). */
    public static void Group_Set_as_Fave(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String groupId) {
        post(ctx, listener, errorListener, "Group_Set_as_Fave", "gid", groupId);
    }

    /** A supervisor's warning to the owner of a group or a channel. */
    public static void SendWarningToChannelOrGroup(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String id, ConversationParentType type, String ownerId, String name) {
        post(ctx, listener, errorListener, "SendWarningToChannelOrGroup", "id", id, "type", type.name(), "owner_id", ownerId, "name", name);
    }

    /** The reply is the localId as plain text once the message is stored. */
    public static void SendGroupMSG(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String text, String groupId, String localId, String sticker, Extra_Data extraData) {
        post(ctx, listener, errorListener, "SendGroupMSG", "text", text, "gid", groupId, "local_id", localId, "sticker", sticker,
                "extra_data", extraData == null ? "" : new Gson().toJson(extraData));
    }

    /** A media message; sources are the local files (copied now: the caller reuses the list). The reply is the localId. */
    public static void SendMSG_OnGroup(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String groupId, String localId, List<String> sources, String text, String fileTitle, String videoLength, String fileSize, String fileUrl, Extra_Data extraData) {
        String files = TextUtils.join("|", new ArrayList<>(sources));
        post(ctx, listener, errorListener, "SendMSG_OnGroup", "gid", groupId, "local_id", localId, "sources", files, "text", text,
                "file_title", fileTitle, "video_length", videoLength, "file_size", fileSize, "file_url", fileUrl,
                "extra_data", extraData == null ? "" : new Gson().toJson(extraData));
    }

    /** Messages of these groups (comma-separated ids) after message id lastMid, newest first. */
    public static void Get_Groups_MSG(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String groupIds, String lastMid, boolean background) {
        post(ctx, listener, errorListener, "Get_Groups_MSG", "gids", groupIds, "last_mid", lastMid, "background", background ? "1" : "0");
    }

    public static void ReportGroup(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String groupId, String text) {
        post(ctx, listener, errorListener, "ReportGroup", "gid", groupId, "text", text);
    }

    /** The groups the caller belongs to (List of classes.Group). */
    public static void GetMyGroups(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "GetMyGroups");
    }

    /** Public groups by category (List of classes.Groups). */
    public static void GetPublicGroups(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "GetPublicGroups");
    }

    /** userIds: comma-separated. */
    public static void InviteToGroup(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String groupId, String userIds) {
        post(ctx, listener, errorListener, "InviteToGroup", "gid", groupId, "user_ids", userIds);
    }

    /** Group names waiting for a supervisor (List of classes.GroupNames). */
    public static void GetGroupNames(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "GetGroupNames");
    }

    public static void GetGroupsReport(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "GetGroupsReport");
    }

    public static void GetChannelReport(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "GetChannelReport");
    }

    /** status 1 approves the name; 2 and up reject it with reason (status - 2) of R.array.DeleteFor. */
    public static void SetGroupNameStatus(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String id, int status) {
        post(ctx, listener, errorListener, "SetGroupNameStatus", "id", id, "status", status);
    }

    public static void SetGroupReportStatus(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String id) {
        post(ctx, listener, errorListener, "SetGroupReportStatus", "id", id);
    }

    public static void SetChannelReportStatus(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String id) {
        post(ctx, listener, errorListener, "SetChannelReportStatus", "id", id);
    }

    /** The price of a paid service (classes.PaymentService) and the caller's coins. */
    public static void Get_Service_Price(Context ctx, PaymentServices service, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "Get_Service_Price", "service", service.name());
    }

    /** Supports (more_view) a group (isGroup "1") or a channel ("0") for coins; the reply's MID is the coins left. */
    public static void SetMoreView(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String id, String isGroup) {
        post(ctx, listener, errorListener, "SetMoreView", "id", id, "is_group", isGroup);
    }

    /** The managers of a channel (List of LikerList). */
    public static void GetChanelManagers(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String channelId) {
        post(ctx, listener, errorListener, "GetChanelManagers", "cid", channelId);
    }

    public static void DeleteChanelManager(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String channelId, String userId) {
        post(ctx, listener, errorListener, "DeleteChanelManager", "cid", channelId, "user_id", userId);
    }
}
