/*
 * Drives the app's support features through the screens under Robolectric. It covers sending
 * tickets up to the limit, a supporter answering with a stored canned answer while the owner
 * replies, the about dialog, update prompts, the back-button rate and exit dialogs, the developer
 * menu, help and invite pages, and advert slots. The tests share the helpers here and in Screens
 * and SupportScreens: accounts are created and logged in, activities are built and clicked, and
 * until polls for work that finishes after the click returns. Dialogs are chained, with each
 * dialogAfter call given the previous dialog so that it returns the newer one. Tests that change
 * release or advert data through SupportScreens put the old values back in a finally block.
 */
package ir.melvono.baham.support;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.newAccount;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.type;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.Screens.logIn;
import static ir.melvono.baham.Screens.logInStaff;
import static ir.melvono.baham.support.SupportScreens.release;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import ir.melvono.baham.ADVPlayerActivity;
import ir.melvono.baham.InviteActivity;
import ir.melvono.baham.MainActivity;
import ir.melvono.baham.PoliceActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.chat.PrivateChatPushes;
import ir.melvono.baham.ShowADVActivity;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.help.HelpDetail;
import ir.melvono.baham.share.AppSettings;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.enums.ChatMethod;
import ir.melvono.baham.test.testActivity;
import ir.melvono.baham.ticket.SendTicketActivity;
import ir.melvono.baham.ticket.TicketManagerActivity;
import ir.melvono.baham.ticket.TicketMessageActivity;
import ir.melvono.baham.tools.ServerSelectorActivity;
import ir.tapsell.sdk.TapsellAd;

/** The support jobs, each from where the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {

    /**
     * Builds the sender with IsAnswer false, so it opens in new-ticket mode, fills subject and
     * text, and clicks send. It returns the activity without waiting for or dismissing the result
     * dialog. Callers do that with dialogAfter and then check isFinishing or the field errors.
     */
    static SendTicketActivity sendTicket(String subject, String text) throws Exception {
        SendTicketActivity send = Robolectric.buildActivity(SendTicketActivity.class,
                new Intent().putExtra("IsAnswer", false)).setup().get();
        type(send, R.id.edtSubject, subject);
        type(send, R.id.edtText, text);
        send.findViewById(R.id.btnSendTicket).performClick();
        return send;
    }

    /** The text of the last toast (mToast's own layout). */
    static String toast() {
        // getLatestToast is null when no toast has been shown, and then this returns null. The
        // text is read from the txt_toast view inside the toast's own layout rather than from the
        // platform's toast text.
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.txt_toast)).getText().toString();
    }

    static android.view.Menu menu(MainActivity main) {
        // Idling the main looper first lets pending menu work run, so that item visibility
        // reflects the latest state, for example after a staff login.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Reads the platform message TextView. It only works for dialogs that use
     * android.R.id.message, and it fails with a NullPointerException on a dialog without one.
     */
    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static int openTickets(MainActivity main) {
        // Counts ticket rows whose mStatus is not "5", projecting only _id. The cursor is closed
        // before returning so that repeated counts do not leak cursors.
        Cursor c = main.getContentResolver().query(BahamContentProvider.CONTENT_URI_Ticket, new String[]{"_id"}, "mStatus!=?", new String[]{"5"}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void sendTicketsUntilTheLimit() throws Exception {
        newAccount("Tara_ticket", "secret12", "09121120001");
        MainActivity main = logIn("Tara_ticket", "secret12");
        // An empty subject and text only set a field error and show no dialog, which is why the
        // chain below starts from last = null.
        SendTicketActivity empty = sendTicket("", "");
        assertNotNull(((TextView) empty.findViewById(R.id.edtSubject)).getError());
        Dialog last = null;
        // Three tickets pass: each confirmation is accepted with the positive button and the
        // sender finishes. last moves to each new dialog so the next dialogAfter finds a later
        // one.
        for (int i = 1; i <= 3; i++) {
            SendTicketActivity send = sendTicket("Question " + i, "My coins are gone after the update.");
            last = dialogAfter(last);
            press(last, DialogInterface.BUTTON_POSITIVE);
            assertTrue(send.isFinishing());
        }
        assertEquals(3, openTickets(main));
        // The fourth ticket is refused with a message mentioning the limit of three. The sender
        // stays open, and the local count stays at 3, so nothing was stored for it.
        SendTicketActivity fourth = sendTicket("Question 4", "One more question about stickers.");
        Dialog refused = dialogAfter(last);
        assertTrue(message(refused).contains("more than 3"));
        press(refused, DialogInterface.BUTTON_POSITIVE);
        assertFalse(fourth.isFinishing());
        assertEquals(3, openTickets(main));
    }

    @Test
    public void supporterAnswersThenOwnerReplies() throws Exception {
        newAccount("Omid_owner", "secret12", "09121120002");
        MainActivity owner = logIn("Omid_owner", "secret12");
        // The device token is taken while the owner is logged in, so the notification pushed to
        // this device can be looked up later with tapped(token).
        String token = PrivateChatPushes.deviceToken(owner);
        sendTicket("Tablet login problem", "I can not log in on my tablet.");
        Dialog sent = dialogAfter(null);
        press(sent, DialogInterface.BUTTON_POSITIVE);
        // Sorting by _id DESC makes the first row the ticket just sent. Its id is the TID that
        // answer-mode senders need.
        Cursor c = owner.getContentResolver().query(BahamContentProvider.CONTENT_URI_Ticket, new String[]{"_id"}, null, null, "_id DESC");
        c.moveToFirst();
        String tid = c.getString(0);
        c.close();

        // The owner may not reply before the support team answers.
        SendTicketActivity early = Robolectric.buildActivity(SendTicketActivity.class,
                new Intent().putExtra("IsAnswer", true).putExtra("TID", tid)).setup().get();
        // In answer mode, with IsAnswer true and a TID, the subject field is hidden and only text
        // is sent.
        assertEquals(View.GONE, early.findViewById(R.id.edtSubject).getVisibility());
        type(early, R.id.edtText, "Any news about it?");
        early.findViewById(R.id.btnSendTicket).performClick();
        // A reply before any support answer is refused with a "wait" message rather than sent.
        Dialog wait = dialogAfter(sent);
        assertTrue(message(wait).contains("wait"));
        press(wait, DialogInterface.BUTTON_POSITIVE);

        // A supporter logs in, opens the support queue and answers with a canned answer of the server's.
        MainActivity staff = logInStaff("support_normal");
        // tickets opens the queue from the menu and waits for its refresh to end. The
        // SupporterType check confirms this staff login is a normal supporter.
        TicketManagerActivity queue = SupportMenuJobsTest.tickets(staff);
        assertEquals("Normal", ShareData.getData(staff, "SupporterType", ""));
        // The queue stores the server's canned answers from a worker thread; the answer dialog reads them once.
        until("the canned answers stored", () -> {
            try (Cursor stored = staff.getContentResolver().query(BahamContentProvider.CONTENT_URI_TicketAnswer, null, null, null, null)) {
                return stored.getCount() == 3;
            }
        });
        TicketMessageActivity talk = SupportMenuJobsTest.open(queue, "Tablet login problem");
        shadowOf(talk).clickMenuItem(R.id.action_AddTicket);
        // The dialog fragment is added first and gets its view later, so both the tag and a
        // non-null view are polled before reading it.
        until("the answer dialog", () -> talk.getSupportFragmentManager().findFragmentByTag("SupportAnswerDialog") != null
                && ((DialogFragment) talk.getSupportFragmentManager().findFragmentByTag("SupportAnswerDialog")).getView() != null);
        View answer = ((DialogFragment) talk.getSupportFragmentManager().findFragmentByTag("SupportAnswerDialog")).getView();
        ListView answers = answer.findViewById(R.id.lstAnswers);
        until("the canned answers", () -> answers.getAdapter().getCount() == 3);
        // Clicking the second canned answer (position 1) copies its text into edtAnswer, as the
        // next assertion shows. Sending it then produces an "answer is sent" dialog.
        shadowOf(answers).performItemClick(1);
        assertEquals("Please update the app to its newest version and try again.", ((TextView) answer.findViewById(R.id.edtAnswer)).getText().toString());
        answer.findViewById(R.id.btnSendAnswer).performClick();
        Dialog answered = dialogAfter(wait);
        assertTrue(message(answered).contains("answer is sent"));

        // The owner's device was pushed the answer; its notification opens the tickets, where the owner sees it.
        MainActivity again = logIn("Omid_owner", "secret12");
        // tapped(token) returns the intent of the notification pushed to the owner's device, and
        // it must target the ticket list.
        assertEquals(TicketManagerActivity.class.getName(), PrivateChatPushes.tapped(token).getComponent().getClassName());
        TicketMessageActivity read = SupportMenuJobsTest.open(SupportMenuJobsTest.tickets(again), "Tablet login problem");
        // Two rows means the owner's original message plus the supporter's answer.
        until("the answer", () -> ((ListView) read.findViewById(R.id.list)).getAdapter().getCount() == 2);
        // After the answer, the same answer-mode sender that was refused earlier is accepted and
        // finishes once the dialog is confirmed.
        SendTicketActivity reply = Robolectric.buildActivity(SendTicketActivity.class,
                new Intent().putExtra("IsAnswer", true).putExtra("TID", tid)).setup().get();
        type(reply, R.id.edtText, "It works now, thank you.");
        reply.findViewById(R.id.btnSendTicket).performClick();
        Dialog ok = dialogAfter(answered);
        assertTrue(message(ok).contains("answer is sent"));
        press(ok, DialogInterface.BUTTON_POSITIVE);
        assertTrue(reply.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndTheLogForDevelopers() throws Exception {
        // A fresh MainActivity without a login stands for a guest, for whom the log entry must be
        // hidden.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_about);
        until("about", () -> main.getSupportFragmentManager().findFragmentByTag("AboutActivity") != null);
        DialogFragment about = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AboutActivity");
        until("about's view", () -> about.getView() != null);
        // Either form passes: the version text ends with the expected release, or it is longer
        // than the bare Version string resource, meaning something was appended to it.
        assertTrue(((TextView) about.getView().findViewById(R.id.txt_version)).getText().toString().endsWith("1.5.3")
                || ((TextView) about.getView().findViewById(R.id.txt_version)).getText().length() > main.getString(R.string.Version).length());
        assertEquals(View.GONE, about.getView().findViewById(R.id.txtShowLog).getVisibility());

        // A supervisor login shows the same about dialog with the log entry visible.
        MainActivity dev = logInStaff("supervisor");
        shadowOf(dev).clickMenuItem(R.id.menu_about);
        until("about", () -> dev.getSupportFragmentManager().findFragmentByTag("AboutActivity") != null
                && ((DialogFragment) dev.getSupportFragmentManager().findFragmentByTag("AboutActivity")).getView() != null);
        View log = ((DialogFragment) dev.getSupportFragmentManager().findFragmentByTag("AboutActivity")).getView().findViewById(R.id.txtShowLog);
        assertEquals(View.VISIBLE, log.getVisibility());
    }

    @Test
    public void updatePromptOptionalAndForced() throws Exception {
        // release returns the previous pair of numbers. The finally block restores them even if an
        // assertion fails, so other tests are not affected.
        int[] old = release(160, 100);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            until("the update prompt", () -> main.getSupportFragmentManager().findFragmentByTag("ChangeLogDialog") != null);
            DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ChangeLogDialog");
            until("its view", () -> prompt.getView() != null);
            assertEquals("Faster chats and new sticker packs.", ((TextView) prompt.getView().findViewById(R.id.txtChangeLog)).getText().toString());
            // With this first pair, the prompt is optional: VForce is stored as "0" and Later only
            // dismisses, leaving the activity running.
            assertEquals("0", ShareData.getData(main, "VForce", ""));
            // The update button starts a store intent whose data carries this app's package name.
            prompt.getView().findViewById(R.id.BtnUpdate).performClick();
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals("bazaar://details?id=" + main.getPackageName(), store.getDataString());
            prompt.getView().findViewById(R.id.btnLatter).performClick();
            until("dismissed", () -> !prompt.isAdded());
            assertFalse(main.isFinishing());

            // With the second number raised, the prompt becomes forced. Later is relabelled with
            // the exit title and closes the activity instead of dismissing.
            release(160, 155);
            MainActivity old153 = Robolectric.buildActivity(MainActivity.class).setup().get();
            until("the forced prompt", () -> old153.getSupportFragmentManager().findFragmentByTag("ChangeLogDialog") != null
                    && ((DialogFragment) old153.getSupportFragmentManager().findFragmentByTag("ChangeLogDialog")).getView() != null);
            View later = ((DialogFragment) old153.getSupportFragmentManager().findFragmentByTag("ChangeLogDialog")).getView().findViewById(R.id.btnLatter);
            assertEquals(old153.getString(R.string.exit_title), ((Button) later).getText().toString());
            later.performClick();
            assertTrue(old153.isFinishing());
        } finally {
            release(old[0], old[1]);
        }
    }

    @Test
    public void backRatePromptIdeaThenExitDialog() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press shows the rate prompt instead of the exit dialog.
        main.onBackPressed();
        until("the rate prompt", () -> main.getSupportFragmentManager().findFragmentByTag("FiveStarDialog") != null
                && ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FiveStarDialog")).getView() != null);
        View rate = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FiveStarDialog")).getView();
        // btnLater reveals the idea field (TILNazar) instead of closing the prompt.
        rate.findViewById(R.id.btnLater).performClick();
        assertEquals(View.VISIBLE, rate.findViewById(R.id.TILNazar).getVisibility());
        ((TextView) rate.findViewById(R.id.edtNazar)).setText("short");
        // Too short an idea is rejected with a TextIsShort toast and no dialog. A longer one is
        // sent and answered with a thanks dialog.
        rate.findViewById(R.id.btnOK).performClick();
        assertEquals(main.getString(R.string.TextIsShort), toast());
        ((TextView) rate.findViewById(R.id.edtNazar)).setText("Please add a dark theme.");
        rate.findViewById(R.id.btnOK).performClick();
        Dialog thanks = dialogAfter(null);
        assertTrue(message(thanks).contains("idea is sent"));
        press(thanks, DialogInterface.BUTTON_POSITIVE);
        // The rate prompt's outcome is recorded under the Star key. The next back press therefore
        // goes to the exit dialog.
        assertEquals("7", ShareData.getData(main, "Star", ""));

        main.onBackPressed();
        until("the exit dialog", () -> main.getSupportFragmentManager().findFragmentByTag("Exit_Fragment") != null
                && ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Exit_Fragment")).getView() != null);
        View exit = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Exit_Fragment")).getView();
        exit.findViewById(R.id.btn_star).performClick();
        // The star button starts an ACTION_EDIT intent, and the exit button then finishes the
        // activity.
        assertEquals(Intent.ACTION_EDIT, shadowOf(main).getNextStartedActivity().getAction());
        exit.findViewById(R.id.btn_exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void developerEntryOpensServerSelectorAndSplashTest() throws Exception {
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Guests never see the developer menu. For the supervisor it appears only after the staff
        // data arrives, hence the until.
        assertFalse(menu(guest).findItem(R.id.menu_developer).isVisible());

        MainActivity main = logInStaff("supervisor");
        until("the developer menu", () -> menu(main).findItem(R.id.menu_developer).isVisible());
        shadowOf(main).clickMenuItem(R.id.menu_server_selector);
        ServerSelectorActivity selector = next(main);
        // Advancing the looper two seconds lets the selector fill its fields before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The selector shows the current BaseURL, which here points at a loopback address.
        assertEquals(Public_Data.BaseURL, ((TextView) selector.findViewById(R.id.txtBaseUrl)).getText().toString());
        assertTrue(Public_Data.BaseURL.startsWith("http://127.0.0.1:"));
        ((android.widget.CheckBox) selector.findViewById(R.id.chkIndex30)).setChecked(true);
        assertTrue(((TextView) selector.findViewById(R.id.txtBaseUrl)).getText().toString().endsWith("/index30.php"));
        ((android.widget.CheckBox) selector.findViewById(R.id.chkIndex30)).setChecked(false);
        ((android.widget.RadioButton) selector.findViewById(R.id.optXMPP)).setChecked(true);
        String before = Public_Data.BaseURL;
        // Applying with XMPP leaves BaseURL as it was and stores XMPP as the chat method. The
        // method is set back to FCM afterwards so it does not carry into later tests.
        selector.findViewById(R.id.btnApplyServer).performClick();
        assertEquals(before, Public_Data.BaseURL);
        assertEquals(ChatMethod.XMPP, AppSettings.GetChatMethod(main));
        assertTrue(selector.isFinishing());
        AppSettings.SetChatMethod(ChatMethod.FCM, main);

        // The test screen is built from the intent the menu started. With no ad to show, it toasts
        // "No ad available".
        shadowOf(main).clickMenuItem(R.id.menu_resana_test);
        org.robolectric.android.controller.ActivityController<testActivity> test =
                Robolectric.buildActivity(testActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertEquals("No ad available", ShadowToast.getTextOfLatestToast());
        // Destroying the test screen must release the application-wide Resana object.
        test.pause().stop().destroy();
        assertTrue(ir.melvono.baham.tools.Application.getResana().isReleased());
    }

    @Test
    public void helpPageRulesAndInvite() throws Exception {
        HelpDetail detail = Robolectric.buildActivity(HelpDetail.class, new Intent()
                .putExtra("ID", 5).putExtra("Name", "Group rules").putExtra("Color", "#607D8B")
                .putExtra("Color2", "#455A64").putExtra("EnName", "group rules")).setup().get();
        // HelpDetail loads HelpPagesURL plus its ID and ".html", so ID 5 loads 5.html.
        assertEquals(Public_Data.HelpPagesURL + "5.html", shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        // Sharing copies a guide address built from EnName, with the space turned into '+'.
        shadowOf(detail).clickMenuItem(R.id.action_share);
        android.content.ClipboardManager clip = (android.content.ClipboardManager) detail.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("http://ba-ham.com/guide/group+rules/", clip.getPrimaryClip().getItemAt(0).getText().toString());

        PoliceActivity rules = Robolectric.buildActivity(PoliceActivity.class).setup().get();
        WebView page = rules.findViewById(R.id.webview);
        // The rules screen loads its page after setup, so the URL is polled. It is help page 6.
        until("the rules page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(Public_Data.HelpPagesURL + "6.html", shadowOf(page).getLastLoadedUrl());
        // Reads the served page from the working directory to check its content, since the WebView
        // under Robolectric renders nothing.
        String html = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/media/help/6.html")), "UTF-8");
        assertTrue(html.contains("Rules of Baham"));

        InviteActivity guest = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // For a guest, the invite screen asks for sign-up and hides the share button.
        assertEquals(guest.getString(R.string.InviteSignUpNeed), ((TextView) guest.findViewById(R.id.txtInviteInfo)).getText().toString());
        assertEquals(View.GONE, guest.findViewById(R.id.btnShareInvite).getVisibility());
        newAccount("Lale_invite", "secret12", "09121120004");
        logIn("Lale_invite", "secret12");
        InviteActivity member = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // For a member, the invite code is the username. Sharing starts a chooser that wraps a
        // text intent containing it.
        assertEquals("Lale_invite", ((TextView) member.findViewById(R.id.txtInviteCode)).getText().toString());
        member.findViewById(R.id.btnShareInvite).performClick();
        Intent chooser = shadowOf(member).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Lale_invite"));
    }

    @Test
    public void advertPageAndRewardedVideo() throws Exception {
        // MID 1 selects the advert. Its HTML is loaded with loadDataWithBaseURL after a fetch, so
        // the last such call is polled and then checked for text and a closing </body>.
        ShowADVActivity adv = Robolectric.buildActivity(ShowADVActivity.class, new Intent().putExtra("MID", 1L)).setup().get();
        WebView web = adv.findViewById(R.id.mwebView);
        until("the advert", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("New sticker packs are in the shop."));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith("</div></body>"));

        // A new, empty TapsellAd cannot be played. The player toasts http_error and starts no
        // activity.
        ADVPlayerActivity player = Robolectric.buildActivity(ADVPlayerActivity.class,
                new Intent().putExtra("ADV", new TapsellAd())).setup().get();
        assertEquals(player.getString(R.string.http_error), toast());
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    /** Native graphics: Fresco decodes the served banner picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bannerSlotByTheServersAdType() throws Exception {
        // LinkedHashMap keeps the keys in insertion order. ad returns the previous advert map,
        // which is restored in finally.
        java.util.Map<String, String> url = new java.util.LinkedHashMap<>();
        url.put("Type", "Url");
        url.put("Popup", "NoAdv");
        url.put("ImageUrl", Public_Data.MediaBaseURL + "ads/banner.png");
        url.put("Url", "http://127.0.0.1/shop");
        java.util.Map<String, String> old = SupportScreens.ad(url);
        try {
            MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The first start only fetches the advert setup and stores it under AdvInfo, so its
            // banner slot stays empty.
            until("the advert setup", () -> ShareData.getData(first, "AdvInfo", "").contains("banner.png"));
            assertEquals(0, ((android.view.ViewGroup) first.findViewById(R.id.adv_banner)).getChildCount());
            // The main screen's next start shows the served banner picture; a tap opens its link.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            android.view.ViewGroup slot = main.findViewById(R.id.adv_banner);
            com.facebook.drawee.view.SimpleDraweeView banner = (com.facebook.drawee.view.SimpleDraweeView) slot.getChildAt(0);
            until("the banner picture", () -> banner.getHierarchy().hasImage());
            assertEquals(View.VISIBLE, slot.getVisibility());
            banner.performClick();
            assertEquals("http://127.0.0.1/shop", shadowOf(main).getNextStartedActivity().getDataString());

            // Switching Type to Tapsell again needs two starts: one to store the new AdvInfo and
            // one to build the slot from it.
            url.put("Type", "Tapsell");
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            until("the new setup", () -> ShareData.getData(again, "AdvInfo", "").contains("Tapsell"));
            slot = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.adv_banner);
            assertTrue(slot.getChildAt(0) instanceof ir.tapsell.sdk.bannerads.TapsellBannerView);
            // The Tapsell banner view is added but kept GONE.
            assertEquals(View.GONE, slot.getChildAt(0).getVisibility());
        } finally {
            SupportScreens.ad(old);
        }
        // With the old map restored, AdvInfo holds NoAdv without Tapsell. The slot then has no
        // children and is INVISIBLE rather than GONE.
        MainActivity none = Robolectric.buildActivity(MainActivity.class).setup().get();
        until("no adverts", () -> ShareData.getData(none, "AdvInfo", "").contains("NoAdv") && !ShareData.getData(none, "AdvInfo", "").contains("Tapsell"));
        android.view.ViewGroup slot = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.adv_banner);
        assertEquals(0, slot.getChildCount());
        assertEquals(View.INVISIBLE, slot.getVisibility());
    }
}
