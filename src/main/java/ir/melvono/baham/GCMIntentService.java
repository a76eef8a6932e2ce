/*
 * Keeps the server's copy of the Firebase messaging token current. onTokenRefresh and CheckFCM
 * both lead to sendFCMCode, which posts the token through MainNetwork.register_user_GCM. When the
 * server answers "1", saveFcmCode stores the token's MD5 under "FCMCode_v2". CheckFCM compares
 * that stored hash with the current token's hash, so it resends only when the token changed or was
 * never confirmed.
 */
package ir.melvono.baham;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.tools.EncryptionTool;
import ir.melvono.baham.tools.pr;

public class GCMIntentService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("FCM", "Refreshed token: " + refreshedToken);

        // Without a device id nothing is sent here, and the stored hash stays unchanged, so a
        // later CheckFCM still sees the token as unsent.
        if (!Public_Function.getDeviceID(getBaseContext()).isEmpty())
            sendFCMCode(getBaseContext());
    }

    public static void CheckFCM(Context context) {
        // The default "0" can never equal an MD5 hash, so a token never confirmed is always sent.
        String regId = ShareData.getData(context, "FCMCode_v2", "0");
        String newRegId = FirebaseInstanceId.getInstance().getToken();
        if (newRegId != null && !regId.equals((EncryptionTool.md5(newRegId))))
            sendFCMCode(context);
        pr.Print("FCM Code : " + newRegId);
    }

    public static void sendFCMCode(Context context) {
        String newRegId = FirebaseInstanceId.getInstance().getToken();
        if (newRegId != null && !newRegId.isEmpty()) {
            MainNetwork.register_user_GCM(context, response -> saveFcmCode(context, newRegId, response),
                    GCMIntentService::logVolleyError, newRegId);
        }
    }

    private static void logVolleyError(VolleyError e) {
        pr.Print(e.getMessage());
    }

    /**
     * Any response other than "1" leaves the stored hash as it was, so the next CheckFCM tries
     * again; exceptions such as a null response are ignored.
     */
    private static void saveFcmCode(Context context, String newRegId, String response) {
        try {
            if (response.equals("1")) {
                ShareData.saveData(context, "FCMCode_v2", EncryptionTool.md5(newRegId));
            }
        } catch (Exception ignored) {
        }
    }

}
