/*
 * Checks that Public_Function.ShowJsonDialog turns a server reply into an alert dialog and returns
 * the reply's MID. The dialog shows the reply's "str", or the http_error string when the reply is
 * not JSON. Pressing its positive button runs the ok listener or the error listener. Each test
 * calls ShowJsonDialog on a freshly set-up MainActivity, then pressButton reads and dismisses that
 * dialog before the listener flags are checked.
 */
package ir.melvono.baham.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.R;

@RunWith(RobolectricTestRunner.class)
public class ShowJsonDialogTest {
    private Activity activity;
    /**
     * Set only by the listeners below; JUnit makes a new instance per test, so each test starts
     * with both false.
     */
    private boolean okRan, errorRan;
    private final DialogInterface.OnClickListener ok = (d, w) -> okRan = true;
    private final DialogInterface.OnClickListener error = (d, w) -> errorRan = true;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Presses the shown dialog's button and returns the dialog's text. */
    private String pressButton() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The button's listener and the dismissal are posted to the main looper, so it must be
        // idled before the flags or isShowing reflect the click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        return text;
    }

    @Test
    public void successRunsOkAndReturnsMid() {
        // An "error" of 1 counts as success here: the ok listener runs and the MID string "42" is
        // returned.
        String mid = Public_Function.ShowJsonDialog(activity, "{\"error\":1,\"str\":\"Saved\",\"MID\":\"42\"}", ok, error);
        assertEquals("42", mid);
        assertEquals("Saved", pressButton());
        assertTrue(okRan);
        assertFalse(errorRan);
    }

    @Test
    public void errorReplyRunsErrorListener() {
        // An "error" of -1 takes the error path even though the reply parses.
        Public_Function.ShowJsonDialog(activity, "{\"error\":-1,\"str\":\"Wrong code\",\"MID\":\"-10\"}", ok, error);
        assertEquals("Wrong code", pressButton());
        assertTrue(errorRan);
        assertFalse(okRan);
    }

    @Test
    public void unparsableReplyShowsErrorAndRunsErrorListener() {
        // A non-JSON body yields an empty MID and the generic http_error message instead of any
        // text from the body.
        String mid = Public_Function.ShowJsonDialog(activity, "<html>502 Bad Gateway</html>", ok, error);
        assertEquals("", mid);
        assertEquals(activity.getString(R.string.http_error), pressButton());
        assertTrue(errorRan);
        assertFalse(okRan);
    }
}
