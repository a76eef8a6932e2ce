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
}
