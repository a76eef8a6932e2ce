/*
 * Robolectric tests of the new-channel screen. Each test stores the preferences a signed-in
 * session leaves, builds NewChanelHelpActivity, types a name (and sometimes a description) and
 * clicks create. It then checks the dialog that appears, whether the activity finishes, and what
 * the content provider's channel table holds. logIn and message are also used by the other channel
 * test classes.
 */
package ir.melvono.baham.channels;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.newAccount;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.melvono.baham.R;
import ir.melvono.baham.channel.NewChanelHelpActivity;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.ShareData;

/**
 * The channel jobs: making a channel from the channels tab's add
 * action (NewChanelHelpActivity), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

    /** Logs the app in as a new account, as the login screen leaves it; returns the user id. */
    static String logIn(String user, String phone) throws Exception {
        // The password is the same fixed value that every api call in these classes passes, so an
        // account made here can also be driven through the web API.
        String id = newAccount(user, "secret12", phone);
        Context ctx = RuntimeEnvironment.getApplication();
        ShareData.saveData(ctx, "login", "1");
        ShareData.saveData(ctx, "MyID", id);
        ShareData.saveData(ctx, "uname", user);
        ShareData.saveData(ctx, "upw", "secret12");
        return id;
    }

    /**
     * Reads the body of a dialog built with a plain message from the platform's standard message
     * view; a dialog without that view makes findViewById return null and this throws.
     */
    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void createChannel() throws Exception {
        String me = logIn("Owner_create", "09121220001");
        NewChanelHelpActivity help = Robolectric.buildActivity(NewChanelHelpActivity.class).setup().get();
        type(help, R.id.EdtChanelName, "Daily news");
        type(help, R.id.EdtChanelDesc, "What happened today");
        help.findViewById(R.id.btnCreateChanel).performClick();
        // Passing null, unlike the later calls that pass a dialog already seen, takes the first
        // dialog that comes up; the server's reply must name the new channel.
        Dialog reply = dialogAfter(null);
        assertTrue(message(reply).contains("Daily news"));
        press(reply, DialogInterface.BUTTON_POSITIVE);

        // Confirming the reply must close the screen with RESULT_OK.
        assertTrue(help.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
        // The local row must already hold the owner id that logIn stored, and its _id must be in
        // Public_Data.MyChanelIDs, a static list kept for the whole process rather than per
        // activity.
        Cursor c = help.getContentResolver().query(BahamContentProvider.CONTENT_URI_Chanel,
                new String[]{"_id", "Name", "OwnerID"}, "Name=?", new String[]{"Daily news"}, null);
        assertTrue(c.moveToFirst());
        assertEquals(me, c.getString(2));
        assertTrue(Public_Data.MyChanelIDs.contains(c.getInt(0)));
        c.close();
    }

    @Test
    public void aShortNameIsNotSent() throws Exception {
        logIn("Owner_short", "09121220002");
        NewChanelHelpActivity help = Robolectric.buildActivity(NewChanelHelpActivity.class).setup().get();
        // A name of three letters padded with spaces is refused before anything is sent: no dialog
        // of any kind is shown and the screen stays open.
        type(help, R.id.EdtChanelName, " abc ");
        help.findViewById(R.id.btnCreateChanel).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(help.isFinishing());
    }

    @Test
    public void aGuestGetsTheServersRefusalAndStays() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A blank id and user name leave the app with no signed-in user, so the request goes out
        // but the server refuses it.
        ShareData.saveData(ctx, "MyID", "");
        ShareData.saveData(ctx, "uname", "");
        NewChanelHelpActivity help = Robolectric.buildActivity(NewChanelHelpActivity.class).setup().get();
        type(help, R.id.EdtChanelName, "Guest channel");
        help.findViewById(R.id.btnCreateChanel).performClick();
        Dialog reply = dialogAfter(null);
        // The refusal is a dialog titled with the app's Error string; dismissing it leaves the
        // screen open for another try.
        assertEquals(help.getString(R.string.Error), shadowOf(reply).getTitle().toString());
        press(reply, DialogInterface.BUTTON_POSITIVE);
        assertFalse(help.isFinishing());
        Cursor c = help.getContentResolver().query(BahamContentProvider.CONTENT_URI_Chanel, new String[]{"_id"}, null, null, null);
        // Nothing reaches the local channel table when the server refuses.
        assertEquals(0, c.getCount());
        c.close();
    }
}
