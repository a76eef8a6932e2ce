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

import ir.melvono.baham.enums.mSupporterType;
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

    // ---- shop ----
    public static void GetStickersCat(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "GetStickersCat");
    }

    public static void getStikerList(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String catId) {
        post(ctx, listener, errorListener, "getStikerList", "cat_id", catId);
    }

    /** The packs this user has, each with Active "1"/"0". */
    public static void getMyStikers(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "getMyStikers");
    }

    /** active "1"/"0"; price 0 removes a free pack. The reply is "1" on success. */
    public static void ChangeStatusSticker(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String active, String stickerId, String price) {
        post(ctx, listener, errorListener, "ChangeStatusSticker", "active", active, "sticker_id", stickerId, "price", price);
    }

    /** Gets a pack: free, or paid with coins. The reply's MID is the coins left. */
    public static void BuySticker(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String stickerId) {
        post(ctx, listener, errorListener, "BuySticker", "sticker_id", stickerId);
    }

    /** The reply is plain text "coins,freeCoins". */
    public static void GetMyCoins(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "GetMyCoins");
    }

    /** The coin packages sold through the market (classes.Coin). */
    public static void GetCoinPackages(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "GetCoinPackages");
    }

    /** The golden membership's price and market SKU. */
    public static void GetGoldenInfo(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "GetGoldenInfo");
    }

    public static void GetTransactions(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String username, String password) {
        post(ctx, listener, errorListener, "GetTransactions", "username", username, "password", password);
    }

    /** authority: the payment id of a payment made outside the market (null for a market purchase). */
    public static void PaidForGroup(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String token, String sku, String authority) {
        post(ctx, listener, errorListener, "PaidForGroup", "token", token, "sku", sku, "authority", authority);
    }

    public static void Golden_Me(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String token, String sku, String authority, String userId) {
        post(ctx, listener, errorListener, "Golden_Me", "token", token, "sku", sku, "authority", authority, "user_id", userId);
    }

    public static void Send_CoinIsPayed(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String token, String sku, String username, String password, String authority) {
        post(ctx, listener, errorListener, "Send_CoinIsPayed", "token", token, "sku", sku, "username", username, "password", password, "authority", authority);
    }

    public static void SetZarinPaymentInfo(Context ctx, ir.melvono.baham.classes.OpenPayment payment, String username, String password, Response.Listener<String> listener, Response.ErrorListener errorListener, String userId) {
        post(ctx, listener, errorListener, "SetZarinPaymentInfo", "authority", payment.getAuthority(), "sku", payment.getSKU(), "friend_id", payment.getFriendID(), "username", username, "password", password, "user_id", userId);
    }

    /** The coins for a rewarded video the user watched to the end. */
    public static void getMyVideoGift(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String adId) {
        post(ctx, listener, errorListener, "getMyVideoGift", "id", adId);
    }
    // ---- support ----
    /** My tickets: status "5" the closed ones, "1" the others. Reply: a JSON list of classes.Ticket. */
    public static void GetTickets(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String status) {
        post(ctx, listener, errorListener, "GetTickets", "status", status);
    }

    /** Support staff: the open tickets of the caller's team. Reply: classes.TicketManagerModel. */
    public static void GetSupportTickets(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "GetSupportTickets");
    }

    /** Support staff: the canned answers (list of classes.TicketAnswer). */
    public static void getTicketAnswers(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String id) {
        post(ctx, listener, errorListener, "getTicketAnswers", "id", id);
    }

    public static void GetTicketMessages(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String ticketId) {
        post(ctx, listener, errorListener, "GetTicketMessages", "id", ticketId);
    }

    public static void CloseTicket(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String ticketId) {
        post(ctx, listener, errorListener, "CloseTicket", "id", ticketId);
    }

    /** Hands the ticket to the given support team. */
    public static void set_ticket_to_technical(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String ticketId, mSupporterType type) {
        post(ctx, listener, errorListener, "set_ticket_to_technical", "id", ticketId, "type", type.name());
    }

    /** A new ticket; the reply's MID is its id. */
    public static void SendTicket(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String subject, String text, int type) {
        post(ctx, listener, errorListener, "SendTicket", "subject", subject, "text", text, "type", type);
    }

    /** A message on a ticket: the owner's reply or the support team's answer. */
    public static void SendTicketAnswer(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String ticketId, String text) {
        post(ctx, listener, errorListener, "SendTicketAnswer", "id", ticketId, "text", text);
    }

    /** Reply: a JSON list of classes.help. */
    public static void GetHelpList(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "GetHelpList");
    }

    /** One help topic by id or English name. Reply: classes.help (ID 0 when unknown). */
    public static void Get_HelpDetail(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String id) {
        post(ctx, listener, errorListener, "Get_HelpDetail", "id", id);
    }

    public static void SendIDEA(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String text) {
        post(ctx, listener, errorListener, "SendIDEA", "text", text);
    }

    /** Reply: the advert's HTML. */
    public static void Get_ADV_Content(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String advId) {
        post(ctx, listener, errorListener, "Get_ADV_Content", "id", advId);
    }

    /** type "picture" or "private"; reply "1" when kept. */
    public static void SetStatus(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String type, int value) {
        post(ctx, listener, errorListener, "SetStatus", "type", type, "value", value);
    }

    /** Reply "1" when the account is offline. */
    public static void set_offline_status(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "set_offline_status");
    }

    public static void set_contact_visibility(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String status) {
        post(ctx, listener, errorListener, "set_contact_visibility", "status", status);
    }

    /** Reply: {version, min, log}: the newest version code, the lowest one still served, its change log. */
    public static void GetLastVersion(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "GetLastVersion");
    }

    /** Reply: classes.ADV_Info, the advert setup (kept as ShareData "AdvInfo", read by AppSettings.GetAdvInfo). */
    public static void GetAdvInfo(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "GetAdvInfo");
    }

    // ---- channels ----
    /** The reply preview (classes.Extra_Data) travels as its JSON; null gives "". */
    private static String extraJson(ir.melvono.baham.classes.Extra_Data extra) {
        return extra == null ? "" : new com.google.gson.Gson().toJson(extra);
    }

    /** A new channel owned by the caller; the reply's MID is the new channel id. */
    public static void Create_Chanel(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String name, String desc) {
        post(ctx, listener, errorListener, "Create_Chanel", "name", name, "desc", desc);
    }

    /** The caller's channels (joined, managed or owned) as a JSON list of channel.classes.Chanel. */
    public static void Get_MyChannels(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "Get_MyChannels");
    }

    /** The public channel categories (list of channel.classes.Channels, a few channels each). */
    public static void Get_PublicChannels(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "Get_PublicChannels");
    }

    /** One category's channels, 25 a page from offset (catId "-1" = the newest channels). */
    public static void Get_ChannelsByCat(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String catId, String offset) {
        post(ctx, listener, errorListener, "Get_ChannelsByCat", "cat_id", catId, "offset", offset);
    }

    public static void ReportChannel(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String channelId, String text) {
        post(ctx, listener, errorListener, "ReportChannel", "cid", channelId, "text", text);
    }

    public static void Edit_Chanel(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String channelId, String name, String desc, String link, String picUrl) {
        post(ctx, listener, errorListener, "Edit_Chanel", "cid", channelId, "name", name, "desc", desc, "link", link, "pic", picUrl);
    }

    /** Plain "1" when the link is free (5+ letters, digits or _), "0" otherwise. */
    public static void Chanel_Check_Link(Context ctx, String link, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "Chanel_Check_Link", "link", link);
    }

    public static void DeleteChannel(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String channelId, String reason) {
        post(ctx, listener, errorListener, "DeleteChannel", "cid", channelId, "reason", reason);
    }

    public static void GetChannelInfo(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String channelId) {
        post(ctx, listener, errorListener, "GetChannelInfo", "cid", channelId);
    }

    public static void GetChannelMembers(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String channelId, String offset, String search) {
        post(ctx, listener, errorListener, "GetChannelMembers", "cid", channelId, "offset", offset, "search", search);
    }

    public static void JoinTo_Channel(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String channelId) {
        post(ctx, listener, errorListener, "JoinTo_Channel", "cid", channelId);
    }

    public static void LeftFromChannel(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String channelId, String userId) {
        post(ctx, listener, errorListener, "LeftFromChannel", "cid", channelId, "user_id", userId);
    }

    public static void InviteToChanel(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String channelId, String userIds) {
        post(ctx, listener, errorListener, "InviteToChanel", "cid", channelId, "users", userIds);
    }

    public static void SetChanelManager(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String channelId, String userIds) {
        post(ctx, listener, errorListener, "SetChanelManager", "cid", channelId, "users", userIds);
    }

    public static void Channel_Set_as_Fave(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String channelId) {
        post(ctx, listener, errorListener, "Channel_Set_as_Fave", "cid", channelId);
    }

    public static void Get_ChannelLinkInfo(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String link) {
        post(ctx, listener, errorListener, "Get_ChannelLinkInfo", "link", link);
    }

    /** The reply is the plain localId once the message is stored. */
    public static void SendChanelMSG(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String text, String channelId, String localId, String sticker, ir.melvono.baham.classes.Extra_Data extra) {
        post(ctx, listener, errorListener, "SendChanelMSG", "text", text, "cid", channelId, "local_id", localId, "sticker", sticker, "extra_data", extraJson(extra));
    }

    public static void SendMSG_OnChanel(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String channelId, String localId, String text, String title, String length, String size, String url, ir.melvono.baham.classes.Extra_Data extra) {
        post(ctx, listener, errorListener, "SendMSG_OnChanel", "cid", channelId, "local_id", localId, "text", text, "title", title, "length", length, "size", size, "url", url, "extra_data", extraJson(extra));
    }

    /** Plain "1" when the messages are deleted. */
    public static void DeleteChannelMessage(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String messageIds, String channelId) {
        post(ctx, listener, errorListener, "DeleteChannelMessage", "ids", messageIds, "cid", channelId);
    }

    /** The newest 50 messages of a channel (newest first). */
    public static void Get_LastChannels_MSG(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String channelId) {
        post(ctx, listener, errorListener, "Get_LastChannels_MSG", "cid", channelId);
    }

    /** The 50 messages before oldestTime (milliseconds, the local Time column). */
    public static void Get_OldChannels_MSG(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String channelId, String oldestTime) {
        post(ctx, listener, errorListener, "Get_OldChannels_MSG", "cid", channelId, "time", oldestTime);
    }

    /** Background sync: messages of these channels newer than lastTime (seconds), newest first, without the caller's own. */
    public static void Get_Channels_MSG(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String channelIds, String lastTime, boolean background) {
        post(ctx, listener, errorListener, "Get_Channels_MSG", "cids", channelIds, "time", lastTime, "background", background ? "1" : "0");
    }

    public static void SendWarningToChannelOrGroup(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String id, ir.melvono.baham.enums.ConversationParentType type, String ownerId, String name) {
        post(ctx, listener, errorListener, "SendWarningToChannelOrGroup", "id", id, "type", type.name(), "owner_id", ownerId, "name", name);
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

    /** "1" when I moderate groups (group names, group and channel reports), else "0". */
    public static void IsGroupSupervisor(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "IsGroupSupervisor");
    }

    /** My staff roles: a JSON object with the booleans Developer and TicketSupervisor. */
    public static void GetMyRoles(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "GetMyRoles");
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

    /** A user's shown posts (a profile's list), newest first: a JSON array of classes.Messages. */
    public static void Get_User_Messages(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String userId, int offset) {
        post(ctx, listener, errorListener, "Get_Messages", "list", "Profile", "offset", offset, "user", userId);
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


    // ---- quiz ----
    /** The quiz page: coins, level, rank, unlimited play and the open games (QuizStatus). */
    public static void Quiz_Get_Status(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "Quiz_Get_Status");
    }

    public static void Quiz_getmyrealfriends(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String userId, int offset) {
        post(ctx, listener, errorListener, "Quiz_getmyrealfriends", "user_id", userId, "offset", offset);
    }

    public static void Quiz_Create_Game(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String opponentId) {
        post(ctx, listener, errorListener, "Quiz_Create_Game", "opponent", opponentId);
    }

    public static void Quiz_Unlimited_Games(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "Quiz_Unlimited_Games");
    }

    public static void Quiz_Get_Random_Category(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String gameId, String catIds, int tryCount) {
        post(ctx, listener, errorListener, "Quiz_Get_Random_Category", "game_id", gameId, "cat_ids", catIds, "try_count", tryCount);
    }

    public static void Quiz_Get_Questions(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String gameId, String catId) {
        post(ctx, listener, errorListener, "Quiz_Get_Questions", "game_id", gameId, "cat_id", catId);
    }

    public static void Quiz_Set_Step(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String gameId, String stepInfo, String answers, String ansCounter, String catInfo, String stepId, int coins) {
        post(ctx, listener, errorListener, "Quiz_Set_Step", "game_id", gameId, "step_info", stepInfo, "answers", answers, "ans_counter", ansCounter, "cat_info", catInfo, "step_id", stepId, "coins", coins);
    }

    public static void Quiz_Get_Steps(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String gameId) {
        post(ctx, listener, errorListener, "Quiz_Get_Steps", "game_id", gameId);
    }

    public static void White_Flag(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String gameId) {
        post(ctx, listener, errorListener, "White_Flag", "game_id", gameId);
    }

    public static void Quiz_GetAllCats(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "Quiz_GetAllCats");
    }

    /** catId "0": the categories that have new questions; otherwise that category's new questions. */
    public static void getUnConfirmedQuestions(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String catId) {
        post(ctx, listener, errorListener, "getUnConfirmedQuestions", "cat_id", catId);
    }

    public static void Quiz_Get_ReportedQuestions(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(ctx, listener, errorListener, "Quiz_Get_ReportedQuestions");
    }

    public static void Quiz_Get_MyQuestions(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, int offset) {
        post(ctx, listener, errorListener, "Quiz_Get_MyQuestions", "offset", offset);
    }

    public static void getRanking(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, int offset) {
        post(ctx, listener, errorListener, "getRanking", "offset", offset);
    }

    public static void SendQuestion(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String question, String catId) {
        post(ctx, listener, errorListener, "SendQuestion", "question", question, "cat_id", catId);
    }

    /** A supervisor's decision on a new question: status "1" accepts, "2" rejects. */
    public static void Quiz_Confirm_Question(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String qid, String catId, String status) {
        post(ctx, listener, errorListener, "Quiz_Confirm_Question", "qid", qid, "cat_id", catId, "status", status);
    }

    /** Reports a question with a ReportReason.ReportReasonType name. */
    public static void Quiz_Report_Question(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String qid, String reason) {
        post(ctx, listener, errorListener, "Quiz_Report_Question", "qid", qid, "reason", reason);
    }

    /** A supervisor closes a report: remove "1" takes the question out of the game, "0" keeps it. */
    public static void Quiz_Check_Report(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String reportId, String remove) {
        post(ctx, listener, errorListener, "Quiz_Check_Report", "report_id", reportId, "remove", remove);
    }

    // ---- merged from chat ----
    /** A text or sticker message; the reply is the local id (delivered), -777 (blocked) or a server message. */
    public static void SendPrivateMessage(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String text, String toUserId, long localId, String stickerId, ir.melvono.baham.classes.Extra_Data replay) {
        if (sendOverXMPP(ctx, text, toUserId, localId, stickerId, replay)) return;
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
        post(ctx, blockOverXMPP(ctx, listener, userId, ir.melvono.baham.enums.BlockAction.Block), errorListener, "Block_For_Chat", "user_id", userId);
    }

    public static void UnBlock_For_Chat(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String userId) {
        post(ctx, blockOverXMPP(ctx, listener, userId, ir.melvono.baham.enums.BlockAction.UnBlock), errorListener, "UnBlock_For_Chat", "user_id", userId);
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

    /** Registers this device's push token; "1" when stored. */
    public static void register_user_GCM(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String token) {
        post(ctx, listener, errorListener, "register_user_GCM", "token", token);
    }

    /** Asks the server to push "EnableXMPP" to the user, whose XMPP client may be asleep. */
    public static void sendEnableXMPPCommand(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String toUserId) {
        ir.melvono.baham.share.XMPPTempShareData.saveData(ctx, toUserId, System.currentTimeMillis());
        post(ctx, listener, errorListener, "sendEnableXMPPCommand", "to", toUserId);
    }

    // ---- merged from profiles ----
    /** A user's profile: the JSON of classes.User (and classes.UserInfo's medals), or an error reply. */
    public static void Get_Profile(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String userId, String username) {
        post(ctx, listener, errorListener, "Get_Profile", "user_id", userId, "username", username);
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

    // ---- links ----
    /** A sticker pack by its id or English name (a shop link): a classes.Sticker. */
    public static void Get_StickerDetail(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String id) {
        post(ctx, listener, errorListener, "Get_StickerDetail", "id", id);
    }

    /** One medal of the medal shop (a medal link): a classes.Medal. */
    public static void Get_MedalDetail(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String id) {
        post(ctx, listener, errorListener, "Get_MedalDetail", "id", id);
    }

    // ---- xmpp ----
    /**
     * With the XMPP chat method, a partner known to be on XMPP and the connection logged in, a
     * text or sticker goes out through RoosterConnection (broadcast ir.melvono.baham2.sendmessage)
     * instead of the web API; the server's stream-management ack then marks the row delivered.
     */
    private static boolean sendOverXMPP(Context ctx, String text, String toUserId, long localId, String stickerId, ir.melvono.baham.classes.Extra_Data replay) {
        if (ir.melvono.baham.share.AppSettings.GetChatMethod(ctx) != ir.melvono.baham.enums.ChatMethod.XMPP
                || XMPPUserCheck.isXMPPUser(ctx, toUserId) != 1
                || RoosterConnectionService.getState() != RoosterConnection.ConnectionState.CONNECTED)
            return false;
        ir.melvono.baham.classes.PV_Message m = new ir.melvono.baham.classes.PV_Message();
        m.setUID(ir.melvono.baham.share.ShareData.getData(ctx, "MyID", ""));
        m.setUPic(ir.melvono.baham.share.ShareData.getData(ctx, "MyPic", ""));
        m.setUName(ir.melvono.baham.share.ShareData.getData(ctx, "uname", ""));
        m.setMessage(text);
        m.setMID(String.valueOf(localId));
        m.setSticker(stickerId);
        m.setExtra_data(replay == null ? "" : new com.google.gson.Gson().toJson(replay));
        android.content.Intent send = new android.content.Intent("ir.melvono.baham2.sendmessage");
        send.setPackage(ctx.getPackageName());
        send.putExtra("b_body", m);
        send.putExtra("b_type", ir.melvono.baham.enums.XMPPMessageType.Chat);
        send.putExtra("b_to", toUserId + XMPPConfig.XMPPServerAddress);
        ctx.sendBroadcast(send);
        return true;
    }

    /**
     * Once the server has (un)blocked the user, the XMPP server does the same (RoosterConnection's
     * block receiver, XEP-0191), so the user's XMPP messages stop too.
     */
    private static Response.Listener<String> blockOverXMPP(Context ctx, Response.Listener<String> listener, String userId, ir.melvono.baham.enums.BlockAction action) {
        return response -> {
            if (!ir.melvono.baham.share.Public_Function.ShowJsonDialogISError(response)) {
                android.content.Intent block = new android.content.Intent("ir.melvono.baham2.block");
                block.putExtra("b_user", userId + XMPPConfig.XMPPServerAddress);
                block.putExtra("b_type", action);
                ctx.sendBroadcast(block);
            }
            listener.onResponse(response);
        };
    }
}
