package ir.melvono.baham.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BiConsumer;

import ir.melvono.baham.TestBackend;
import ir.melvono.baham.classes.Settings;

/** MainNetwork against the backend stand-in: an account is made, then logged in. */
@RunWith(RobolectricTestRunner.class)
public class MainNetworkTest {

    /** Starts a call and pumps the main looper until Volley hands over the reply. */
    static JsonObject reply(BiConsumer<Response.Listener<String>, Response.ErrorListener> call) throws InterruptedException {
        String[] got = new String[1];
        call.accept(response -> got[0] = response, error -> got[0] = "network error: " + error);
        long deadline = System.currentTimeMillis() + 15000;
        while (got[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no reply", got[0]);
        return JsonParser.parseString(got[0]).getAsJsonObject();
    }

    @Test
    public void signUpThenLogIn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JsonObject signUp = reply((ok, err) -> MainNetwork.SignUp(ctx, ok, err, "Tester", "secret12", "", "09120000001", "F", ""));
        assertEquals(0, signUp.get("error").getAsInt());
        String id = signUp.get("MID").getAsString();
        assertEquals(4, TestBackend.lastSmsCode("09120000001").length());

        JsonObject wrong = reply((ok, err) -> MainNetwork.Login(ctx, ok, err, "Tester", "secret13"));
        assertEquals(-1, wrong.get("error").getAsInt());

        JsonObject right = reply((ok, err) -> MainNetwork.Login(ctx, ok, err, "Tester", "secret12"));
        assertEquals(0, right.get("error").getAsInt());
        Settings settings = new Gson().fromJson(right.get("return"), Settings.class);
        assertEquals(id, settings.getMID());
        assertEquals("Tester", settings.getMName());
    }
}
