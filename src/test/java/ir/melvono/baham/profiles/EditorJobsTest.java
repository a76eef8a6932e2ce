/*
 * Drives ProfileEditor end to end under Robolectric. Each test creates an account, logs it in and
 * opens its own profile from MainActivity. It then reopens the editor from the profile's edit
 * menu, picks a page by its index in the chooser dialog, fills that page and saves. edit is the
 * shared round trip: after the server's confirmation it hands the editor's result back to
 * ProfileActivity, and the assertions then poll the profile's views or query the server API
 * directly. Each step relies on the screen the previous step left, so the order of menu click,
 * choice, next and dialog presses must stay as written.
 */
package ir.melvono.baham.profiles;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.type;
import static ir.melvono.baham.profiles.People.account;
import static ir.melvono.baham.profiles.People.choose;
import static ir.melvono.baham.profiles.People.logIn;
import static ir.melvono.baham.profiles.People.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.ProfileEditor;
import ir.melvono.baham.R;
import ir.melvono.baham.share.ShareData;

/** Each field of my profile through ProfileEditor, opened from my profile. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {
    /**
     * Sets one editor page's widgets before saving; the tests pass lambdas that receive the
     * ProfileEditor as a plain Activity.
     */
    interface Fill {
        void in(Activity editor);
    }

    /** Opens editor page `number` from the profile's menu, fills it, saves and confirms the reply. */
    static ProfileEditor edit(ProfileActivity p, int number, Fill fill) throws Exception {
        // The menu click opens the page chooser, and the index given to choose selects which
        // editor page opens, so the numbers in the tests must follow the chooser's order.
        shadowOf(p).clickMenuItem(R.id.action_edit_profile);
        choose(dialogAfter(null), number);
        ProfileEditor editor = next(p);
        fill.in(editor);
        // Save must be enabled once the page has changed; the sex-page check further down shows it
        // stays disabled on an untouched page, so a fill that changes nothing fails here.
        assertTrue(editor.findViewById(R.id.Save_Rel).isEnabled());
        editor.findViewById(R.id.Save_Rel).performClick();
        // Accepting the dialog shown after Save is what lets the editor finish with RESULT_OK.
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The result is handed to the profile by hand because Robolectric does not pass results
        // between activities on its own; the profile then shows the new values that shows polls
        // for.
        shadowOf(p).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        return editor;
    }

    static void check(Activity a, int id) {
        ((RadioButton) a.findViewById(id)).setChecked(true);
    }

    /**
     * Polls until the profile's info text contains the value, because it shows the saved value
     * only some time after the save.
     */
    static void shows(ProfileActivity p, String info) throws Exception {
        ir.melvono.baham.Screens.until(info, () -> text(p, R.id.txt_info).contains(info));
    }

    @Test
    public void editEachFieldOfMyProfile() throws Exception {
        account("Ed_owner");
        MainActivity main = logIn("Ed_owner");
        shadowOf(main).clickMenuItem(R.id.menu_my_profile);
        ProfileActivity p = People.loaded(next(main));

        edit(p, 0, e -> check(e, R.id.rdo_female));
        // The sex page is checked on the server rather than on screen: choosing female must store
        // sex as 1.
        assertTrue(People.api("Ed_owner", "Get_Profile", "username", "Ed_owner").contains("\"sex\":1"));
        edit(p, 1, e -> check(e, R.id.rdo_moteahel));
        shows(p, p.getString(R.string.married));
        edit(p, 2, e -> type(e, R.id.edt_othername, "Sari"));
        shows(p, "Sari");
        edit(p, 3, e -> type(e, R.id.edt_birthdate, "1370/05/21"));
        shows(p, "1370/05/21");
        // Job and skills are not checked right away; the job text is asserted at the end, once
        // every save has gone through.
        edit(p, 4, e -> type(e, R.id.edt_work, "Baker"));
        edit(p, 5, e -> type(e, R.id.edt_skills, "Bread and cakes"));
        edit(p, 6, e -> type(e, R.id.edt_workplace, "Old bakery"));
        shows(p, "Old bakery");
        // Page 7, the education history, is skipped here because it has no save button; it is
        // opened at the end only to cancel. State and city are saved together and must appear as
        // one "state, city" line.
        edit(p, 8, e -> {
            type(e, R.id.edt_state, "Tehran");
            type(e, R.id.edt_city, "Rey");
        });
        shows(p, "Tehran, Rey");
        // The tagline page reuses the edt_othername field, and its value appears in
        // txt_status_text rather than in txt_info.
        edit(p, 9, e -> type(e, R.id.edt_othername, "Fresh bread daily"));
        ir.melvono.baham.Screens.until("the tagline", () -> text(p, R.id.txt_status_text).equals("Fresh bread daily"));
        // Page 10, the username, is skipped here and has its own test with the bad-word check and
        // the coin confirmation.
        edit(p, 11, e -> check(e, R.id.Radio_Lisans));
        shows(p, p.getString(R.string.grade_4));
        edit(p, 12, e -> type(e, R.id.edt_Reshte, "Food science"));
        shows(p, "Food science");
        assertTrue(text(p, R.id.txt_info).contains("Baker"));

        // The location page shows the saved city (not the state) the next time.
        shadowOf(p).clickMenuItem(R.id.action_edit_profile);
        choose(dialogAfter(null), 8);
        ProfileEditor again = next(p);
        assertEquals("Rey", text(again, R.id.edt_city));
        // The sex page shows the saved one, and an untouched page can't be saved.
        shadowOf(p).clickMenuItem(R.id.action_edit_profile);
        choose(dialogAfter(null), 0);
        ProfileEditor sex = next(p);
        assertTrue(((RadioButton) sex.findViewById(R.id.rdo_female)).isChecked());
        assertFalse(sex.findViewById(R.id.Save_Rel).isEnabled());
        // The education-history page has no save; cancel closes it.
        shadowOf(p).clickMenuItem(R.id.action_edit_profile);
        choose(dialogAfter(null), 7);
        ProfileEditor history = next(p);
        history.findViewById(R.id.Cancel_Rel).performClick();
        assertTrue(history.isFinishing());
    }

    @Test
    public void changeTheUsernameWithTheBadWordCheckAndTheServersConfirmation() throws Exception {
        // The first save uses a name that the bad-word check refuses; the refusal's message must
        // be exactly err_username_badwords, and it is dismissed before a second try in the same
        // editor.
        account("Un_owner");
        MainActivity main = logIn("Un_owner");
        shadowOf(main).clickMenuItem(R.id.menu_my_profile);
        ProfileActivity p = People.loaded(next(main));

        shadowOf(p).clickMenuItem(R.id.action_edit_profile);
        choose(dialogAfter(null), 10);
        ProfileEditor editor = next(p);
        type(editor, R.id.edt_othername, "f.u.c.k_man");
        editor.findViewById(R.id.Save_Rel).performClick();
        Dialog refused = dialogAfter(null);
        assertEquals(editor.getString(R.string.err_username_badwords), ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        refused.dismiss();

        type(editor, R.id.edt_othername, "Un_renamed");
        editor.findViewById(R.id.Save_Rel).performClick();
        // The second save first asks to confirm a 50-coin price and then shows the server's reply;
        // both must be accepted before the editor sets its result.
        Dialog ask = dialogAfter(refused);
        assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString().contains("50 coins"));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        press(dialogAfter(ask), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The new name comes back in the UName extra and is also stored in shared data under
        // uname.
        assertEquals("Un_renamed", shadowOf(editor).getResultIntent().getStringExtra("UName"));
        assertEquals("Un_renamed", ShareData.getData(p, "uname", ""));
        // The "baham_login" broadcast makes the profile fetch itself again.
        ir.melvono.baham.Screens.until("the new name", () -> text(p, R.id.txt_username).equals("Un_renamed"));
        // Fetching the old username as the renamed account must return nothing that mentions the
        // old name.
        assertFalse(People.api("Un_renamed", "Get_Profile", "username", "Un_owner").contains("Un_owner"));
    }
}
