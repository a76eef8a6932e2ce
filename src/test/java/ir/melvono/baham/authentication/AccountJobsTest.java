package ir.melvono.baham.authentication;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.logIn;
import static ir.melvono.baham.Screens.newAccount;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.type;
import static ir.melvono.baham.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.Sign_Up_Activity;
import ir.melvono.baham.TestBackend;
import ir.melvono.baham.delete.DeleteAccStep1;
import ir.melvono.baham.delete.DeleteAccStep2;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

/** The account jobs, each from the launcher's menu through the screens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A null subtitle becomes "", so the conditions polled by until can call equals on it safely.
     */
    static String subtitle(MainActivity main) {
        CharSequence s = main.getSupportActionBar().getSubtitle();
        return s == null ? "" : s.toString();
    }

    /** The guest's prompt, and the screen its button opens. */
    static Activity prompt(MainActivity main, int button) throws Exception {
        // The guest's log-in menu item shows a dialog. The tests use its positive button to reach
        // log-in and its neutral button to reach sign-up.
        shadowOf(main).clickMenuItem(R.id.menu_login);
        Dialog d = dialogAfter(null);
        press(d, button);
        return next(main);
    }

    @Test
    public void logInWithUserNameAndPassword() throws Exception {
        // The account is made directly through the web API, so the app itself still starts as a
        // guest.
        newAccount("Sara_login", "secret12", "09121110001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.guest), subtitle(main));

        Activity login = prompt(main, DialogInterface.BUTTON_POSITIVE);
        type(login, R.id.Login_EDTEmail, "Sara_login");
        type(login, R.id.Login_EDTPassword, "wrong123");
        login.findViewById(R.id.Login_BtnLogin).performClick();
        // A wrong password brings up an error dialog with a message, and the app stays logged out.
        Dialog error = dialogAfter(null);
        assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().length() > 0);
        assertFalse(Public_Function.IsLogin(main));

        type(login, R.id.Login_EDTPassword, "secret12");
        login.findViewById(R.id.Login_BtnLogin).performClick();
        until("the member state", () -> subtitle(main).equals("Sara_login"));
        // After success the log-in screen finishes, and the password is saved under "upw".
        assertTrue(login.isFinishing());
        assertEquals("secret12", ShareData.getData(main, "upw", ""));
    }

    @Test
    public void signUpWithTheNameChecks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity signUp = prompt(main, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(signUp instanceof Sign_Up_Activity);
        type(signUp, R.id.UserName, "f.u.c.k_boy");
        type(signUp, R.id.Mobile, "09121110002");
        type(signUp, R.id.Password, "secret12 ");
        type(signUp, R.id.PasswordAgain, "secret12 ");
        signUp.findViewById(R.id.Register).performClick();
        // The refusal dialog is read straight after the click, without waiting on the looper, so
        // the name check shows it synchronously.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(signUp.getString(R.string.err_username_badwords),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());

        type(signUp, R.id.UserName, "Nima_signup");
        signUp.findViewById(R.id.Register).performClick();
        // dialogAfter(refused) waits for a new dialog, because the refusal one may still be the
        // latest.
        Dialog done = dialogAfter(refused);
        press(done, DialogInterface.BUTTON_POSITIVE);
        until("the member state", () -> subtitle(main).equals("Nima_signup"));
        // The password was typed with a trailing space, and the saved value has none.
        assertEquals("secret12", ShareData.getData(main, "upw", ""));
        assertTrue(Integer.parseInt(ShareData.getData(main, "MyID", "0")) > 0);
        assertEquals("09121110002", Public_Function.getMyPhoneNumber(main));
    }

    @Test
    public void recoverTheAccountBySms() throws Exception {
        newAccount("Reza_recover", "oldpass1", "09121110003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity login = prompt(main, DialogInterface.BUTTON_POSITIVE);
        login.findViewById(R.id.CannotLogin).performClick();
        Activity give = next(login);
        type(give, R.id.PhoneNumber, "09121110003");
        give.findViewById(R.id.SendNumber).performClick();
        // The number screen finishes once the server accepts the number, and next then opens the
        // code screen that it started.
        until("the code screen", () -> give.isFinishing());
        Activity activation = next(give);
        type(activation, R.id.TheNumber, TestBackend.lastSmsCode("09121110003"));
        activation.findViewById(R.id.Confirm).performClick();
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        Activity recovery = next(activation);
        // The keyboard's trailing space is not part of the password.
        type(recovery, R.id.Password, "newpass1 ");
        type(recovery, R.id.PasswordAgain, "newpass1 ");
        recovery.findViewById(R.id.SavePassword).performClick();
        until("the member state", () -> subtitle(main).equals("Reza_recover"));
        assertEquals("newpass1", ShareData.getData(main, "upw", ""));
    }

    @Test
    public void confirmThePhoneNumber() throws Exception {
        newAccount("Mina_confirm", "secret12", "09121110004");
        MainActivity main = logIn("Mina_confirm", "secret12");
        shadowOf(main).clickMenuItem(R.id.menu_confirm_phone);
        Activity give = next(main);
        type(give, R.id.PhoneNumber, "09121110004");
        give.findViewById(R.id.SendNumber).performClick();
        until("the code screen", () -> give.isFinishing());
        Activity activation = next(give);
        type(activation, R.id.TheNumber, TestBackend.lastSmsCode("09121110004"));
        activation.findViewById(R.id.Confirm).performClick();
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        // A confirmed number is recorded locally as ACCheck = 1.
        assertEquals(1, ShareData.getData(main, "ACCheck", 0));
    }

    /** Steps 1 and 2 of a change of number from the main menu: the code sent to the current number; then step 3. */
    static Activity newNumberScreen(MainActivity main, String current) throws Exception {
        // Each call sends a fresh code to the current number, so changeThePhoneNumber can run the
        // first two steps twice.
        shadowOf(main).clickMenuItem(R.id.menu_change_phone);
        Activity step1 = next(main);
        // Step 1 fills in the current number after it opens, so the test waits until that number
        // is shown.
        until("my number", () -> ((TextView) step1.findViewById(R.id.txtNumber)).getText().toString().equals(current));
        step1.findViewById(R.id.SendCode).performClick();
        until("step 2", () -> step1.isFinishing());
        Activity step2 = next(step1);
        type(step2, R.id.TheNumber, TestBackend.lastSmsCode(current));
        step2.findViewById(R.id.Confirm).performClick();
        until("step 3", () -> step2.isFinishing());
        return next(step2);
    }

    @Test
    public void changeThePhoneNumber() throws Exception {
        newAccount("Ali_change", "secret12", "09121110005");
        // This second account holds the number that the first attempt must be refused.
        newAccount("Ali_taken6", "secret12", "09121117006");
        MainActivity main = logIn("Ali_change", "secret12");
        // A number that has an account is refused, and the device keeps its number.
        Activity refused = newNumberScreen(main, "09121110005");
        type(refused, R.id.PhoneNumber, "09121117006");
        refused.findViewById(R.id.SendNumber).performClick();
        Dialog no = dialogAfter(null);
        press(no, DialogInterface.BUTTON_POSITIVE);
        assertNotEquals("09121117006", ShareData.getData(main, "phone", ""));

        Activity step3 = newNumberScreen(main, "09121110005");
        type(step3, R.id.PhoneNumber, "09121110015");
        step3.findViewById(R.id.SendNumber).performClick();
        until("step 4", () -> step3.isFinishing());
        Activity step4 = next(step3);
        type(step4, R.id.TheNumber, TestBackend.lastSmsCode("09121110015"));
        step4.findViewById(R.id.Confirm).performClick();
        // dialogAfter(no) skips the earlier refusal dialog, in case it is still the latest one.
        press(dialogAfter(no), DialogInterface.BUTTON_POSITIVE);
        assertEquals("09121110015", ShareData.getData(main, "phone", ""));
    }

    /** The last step as the app runs it, but without ending the test's process. */
    public static class DeleteStep2KeepingTheProcess extends DeleteAccStep2 {
        /**
         * Set by IsDone and polled by until in deleteTheAccount.
         */
        boolean deleted;

        @Override
        protected void IsDone() {
            deleted = true;
        }
    }

    @Test
    public void deleteTheAccount() throws Exception {
        newAccount("Omid_delete", "secret12", "09121110006");
        MainActivity main = logIn("Omid_delete", "secret12");
        shadowOf(main).clickMenuItem(R.id.menu_delete_account);
        DeleteAccStep1 step1 = next(main);
        step1.findViewById(R.id.SendCode).performClick();
        until("step 2", () -> step1.isFinishing());
        // The test checks that step 1 started DeleteAccStep2, then builds the subclass in its
        // place so that the IsDone override applies.
        assertEquals(DeleteAccStep2.class.getName(), shadowOf(step1).getNextStartedActivity().getComponent().getClassName());
        DeleteStep2KeepingTheProcess step2 = Robolectric.buildActivity(DeleteStep2KeepingTheProcess.class).setup().get();
        type(step2, R.id.TheNumber, TestBackend.lastSmsCode("09121110006"));
        step2.findViewById(R.id.Confirm).performClick();
        // The neutral button of this dialog carries out the deletion.
        press(dialogAfter(null), DialogInterface.BUTTON_NEUTRAL);
        until("the deletion", () -> step2.deleted);

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity login = prompt(again, DialogInterface.BUTTON_POSITIVE);
        type(login, R.id.Login_EDTEmail, "Omid_delete");
        type(login, R.id.Login_EDTPassword, "secret12");
        login.findViewById(R.id.Login_BtnLogin).performClick();
        Dialog refused = dialogAfter(null);
        // After deletion, logging in with the old name and password is refused with a dialog
        // titled Error.
        assertEquals(again.getString(R.string.Error), shadowOf(refused).getTitle().toString());
    }
}
