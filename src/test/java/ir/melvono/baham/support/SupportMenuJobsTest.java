/*
 * Drives ticket, help and settings flows that start from the main screen's menu. The tickets
 * helper opens the ticket list and waits for its refresh, newTicket sends one from the list and
 * returns the confirmation dialog to chain from, and open picks a row by subject and waits for its
 * messages. SupportJobsTest reuses tickets and open. Steps taken by another user, such as a staff
 * answer or a ticket sent without the screens, go through api with that user's name instead of the
 * UI.
 */
package ir.melvono.baham.support;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.newAccount;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.type;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.support.SupportJobsTest.message;
import static ir.melvono.baham.support.SupportScreens.api;
import static ir.melvono.baham.Screens.logIn;
import static ir.melvono.baham.Screens.logInStaff;
import static ir.melvono.baham.support.SupportScreens.menu;
import static ir.melvono.baham.support.SupportScreens.row;
import static ir.melvono.baham.support.SupportScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.melvono.baham.BackUpActivity;
import ir.melvono.baham.BlockUsersActivity;
import ir.melvono.baham.LinkActivity;
import ir.melvono.baham.MainActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.SettingActivity;
import ir.melvono.baham.help.HelpActivity;
import ir.melvono.baham.help.HelpDetail;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.shop.StickerSettingsActivity;
import ir.melvono.baham.ticket.SendTicketActivity;
import ir.melvono.baham.ticket.SupportAnswerDialog;
import ir.melvono.baham.ticket.TicketManagerActivity;
import ir.melvono.baham.ticket.TicketManagerSeenActivity;
import ir.melvono.baham.ticket.TicketMessageActivity;

/** Tickets, help and settings reached from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SupportMenuJobsTest {

    /**
     * The list is the activity started by the menu click. It is returned only after the
     * swipe-refresh spinner stops, meaning the server's reply has been handled. Its loader may
     * still update rows later, which is why callers poll rows.
     */
    static TicketManagerActivity tickets(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_tickets);
        TicketManagerActivity list = next(main);
        until("the list", () -> !((android.support.v4.widget.SwipeRefreshLayout) list.findViewById(R.id.activity_main_swipe_refresh_layout)).isRefreshing());
        return list;
    }

    /**
     * Assumes the ListView already has an adapter, which tickets' wait ensures.
     */
    static int rows(TicketManagerActivity list) {
        ListView lv = list.findViewById(R.id.list);
        return lv.getAdapter().getCount();
    }

    /** Sends a ticket from the list's "new ticket" item; returns the dialog that answers it. */
    static Dialog newTicket(TicketManagerActivity list, Dialog before, String subject) throws Exception {
        // The add item starts SendTicketActivity only while the limit allows. Above it, a refusal
        // dialog appears instead and next would find no activity.
        shadowOf(list).clickMenuItem(R.id.action_AddTicket);
        SendTicketActivity send = next(list);
        assertNotNull(send);
        type(send, R.id.edtSubject, subject);
        type(send, R.id.edtText, "Something about " + subject + ".");
        send.findViewById(R.id.btnSendTicket).performClick();
        // The confirmation is accepted before returning, so the caller's next dialogAfter can
        // chain from it.
        Dialog d = dialogAfter(before);
        press(d, DialogInterface.BUTTON_POSITIVE);
        return d;
    }

    static TicketMessageActivity open(TicketManagerActivity list, String subject) throws Exception {
        ListView lv = list.findViewById(R.id.list);
        // row finds the position whose msubject column matches. Clicking it starts the
        // conversation, which is returned once at least one message is listed.
        int pos = row(lv, "msubject", subject);
        shadowOf(lv).performItemClick(pos);
        TicketMessageActivity talk = next(list);
        until("the messages", () -> ((ListView) talk.findViewById(R.id.list)).getAdapter().getCount() > 0);
        return talk;
    }

    @Test
    public void myOpenTicketsAndNewOnesUpToThree() throws Exception {
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Guests have no Tickets item. It appears for a logged-in member.
        assertFalse(menu(guest).findItem(R.id.menu_tickets).isVisible());
        newAccount("Nima_tickets", "secret12", "09121130001");
        MainActivity main = logIn("Nima_tickets", "secret12");
        assertTrue(menu(main).findItem(R.id.menu_tickets).isVisible());
        TicketManagerActivity list = tickets(main);
        // The list's empty state comes from its loader, which may finish after the server's reply.
        TicketManagerActivity empty = list;
        until("the empty state", () -> empty.findViewById(R.id.lnAllDone).getVisibility() == View.VISIBLE);
        Dialog last = null;
        // Each newTicket chains from the previous confirmation dialog.
        for (int i = 1; i <= 3; i++) last = newTicket(list, last, "Menu question " + i);
        // The list is reopened so it reloads with the three new tickets.
        list = tickets(main);
        TicketManagerActivity shown = list;
        until("three tickets", () -> rows(shown) == 3);
        assertEquals(View.GONE, list.findViewById(R.id.lnAllDone).getVisibility());
        // At three open tickets, the add item shows the YouCanNotHaveMore3Tickets dialog and
        // starts no activity.
        shadowOf(list).clickMenuItem(R.id.action_AddTicket);
        Dialog refused = dialogAfter(last);
        assertEquals(list.getString(R.string.YouCanNotHaveMore3Tickets), message(refused));
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void conversationReadCopyReplyOnceAnsweredAndClose() throws Exception {
        newAccount("Sara_talk", "secret12", "09121130002");
        MainActivity main = logIn("Sara_talk", "secret12");
        TicketManagerActivity list = tickets(main);
        Dialog sent = newTicket(list, null, "Lost stickers");
        list = tickets(main);
        TicketManagerActivity shown = list;
        until("the ticket", () -> rows(shown) == 1);
        TicketMessageActivity talk = open(list, "Lost stickers");
        assertEquals("Lost stickers", talk.getSupportActionBar().getTitle().toString());

        // Copy a message.
        shadowOf((ListView) talk.findViewById(R.id.list)).performItemClick(0);
        Dialog items = dialogAfter(sent);
        shadowOf((android.app.AlertDialog) items).clickOnItem(0);
        ClipboardManager clip = (ClipboardManager) talk.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Something about Lost stickers.", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // No reply before support answers.
        shadowOf(talk).clickMenuItem(R.id.action_AddTicket);
        Dialog wait = dialogAfter(items);
        assertEquals(talk.getString(R.string.PleaseWiteForAnswerTicket), message(wait));
        press(wait, DialogInterface.BUTTON_POSITIVE);

        // Support answers from its own device; the owner then reads and replies.
        String tid = talk.getIntent().getStringExtra("TID");
        api("support_normal", "SendTicketAnswer", "id", tid, "text", "Your stickers are back.");
        // Reopening the list and the conversation is needed to see the answer, which must show as
        // a second message.
        list = tickets(main);
        talk = open(list, "Lost stickers");
        TicketMessageActivity answered = talk;
        until("the answer", () -> ((ListView) answered.findViewById(R.id.list)).getAdapter().getCount() == 2);
        // Once answered, the owner's add item opens the SupportAnswerDialog fragment, whose send
        // button posts the reply.
        shadowOf(talk).clickMenuItem(R.id.action_AddTicket);
        until("the reply dialog", () -> answered.getSupportFragmentManager().findFragmentByTag("SupportAnswerDialog") != null
                && ((DialogFragment) answered.getSupportFragmentManager().findFragmentByTag("SupportAnswerDialog")).getView() != null);
        View reply = ((SupportAnswerDialog) talk.getSupportFragmentManager().findFragmentByTag("SupportAnswerDialog")).getView();
        ((TextView) reply.findViewById(R.id.edtAnswer)).setText("Thank you, they are.");
        reply.findViewById(R.id.btnSendAnswer).performClick();
        Dialog ok = dialogAfter(wait);
        assertTrue(message(ok).contains("answer is sent"));
        press(ok, DialogInterface.BUTTON_POSITIVE);

        // Close it: it leaves the open list for the closed one, where it has no menu.
        shadowOf(talk).clickMenuItem(R.id.action_CloseTicket);
        Dialog sure = dialogAfter(ok);
        press(sure, DialogInterface.BUTTON_POSITIVE);
        Dialog closed = dialogAfter(sure);
        assertEquals("The ticket is closed.", message(closed));
        press(closed, DialogInterface.BUTTON_POSITIVE);
        assertTrue(talk.isFinishing());
        list = tickets(main);
        // The closed ticket leaves the open list. ShowOld opens the closed list, where it is the
        // only row.
        assertEquals(0, rows(list));
        list.findViewById(R.id.ShowOld).performClick();
        TicketManagerSeenActivity seen = next(list);
        ListView old = seen.findViewById(R.id.list);
        until("the closed ticket", () -> old.getAdapter().getCount() == 1);
        shadowOf(old).performItemClick(0);
        TicketMessageActivity read = next(seen);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A conversation opened from the closed list has no add item in its menu.
        assertEquals(null, ((android.support.v7.widget.Toolbar) read.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_AddTicket));
    }

    @Test
    public void supervisorHandsToTechnicalWhichAnswers() throws Exception {
        newAccount("Reza_tech", "secret12", "09121130003");
        // The ticket is sent through api as its owner. The MID field of the JSON reply is its TID.
        String tid = com.google.gson.JsonParser.parseString(
                api("Reza_tech", "SendTicket", "subject", "App crashes", "text", "On start.", "type", "0"))
                .getAsJsonObject().get("MID").getAsString();

        MainActivity boss = logInStaff("support_boss");
        TicketManagerActivity list = tickets(boss);
        // The boss's list has no add item, since staff do not open tickets themselves.
        assertFalse(menu(list).findItem(R.id.action_AddTicket).isVisible());
        TicketMessageActivity talk = open(list, "App crashes");
        android.view.Menu m = menu(talk);
        // For the boss, handing to technical is offered and handing to a supervisor is not.
        // Handing off finishes the conversation after the dialog is confirmed.
        assertTrue(m.findItem(R.id.action_SendToTechnical).isVisible());
        assertFalse(m.findItem(R.id.action_SendToSupervisor).isVisible());
        shadowOf(talk).clickMenuItem(R.id.action_SendToTechnical);
        Dialog handed = dialogAfter(null);
        press(handed, DialogInterface.BUTTON_POSITIVE);
        assertTrue(talk.isFinishing());

        MainActivity tech = logInStaff("support_tech");
        list = tickets(tech);
        // The technical login's SupporterType is "Technical". Its add item starts
        // SendTicketActivity for the same TID instead of the answer dialog.
        assertEquals("Technical", ShareData.getData(tech, "SupporterType", ""));
        talk = open(list, "App crashes");
        shadowOf(talk).clickMenuItem(R.id.action_AddTicket);
        SendTicketActivity answer = next(talk);
        assertEquals(tid, answer.getIntent().getStringExtra("TID"));
        type(answer, R.id.edtText, "Fixed in the next version.");
        answer.findViewById(R.id.btnSendTicket).performClick();
        Dialog ok = dialogAfter(handed);
        press(ok, DialogInterface.BUTTON_POSITIVE);
        assertTrue(answer.isFinishing());
        // The owner's ticket list from the server must report status 3 after the technical answer.
        // The reply is passed as the assertion message so a failure shows it, and the answer text
        // must also be among the ticket's messages.
        String mine = api("Reza_tech", "GetTickets", "status", "1");
        assertTrue(mine, mine.contains("\"status\":3"));
        assertTrue(api("Reza_tech", "GetTicketMessages", "id", tid).contains("Fixed in the next version."));
    }

    @Test
    public void developerAnswersFromTheQueue() throws Exception {
        newAccount("Dana_dev", "secret12", "09121130005");
        api("Dana_dev", "SendTicket", "subject", "Coins missing", "text", "Since yesterday.", "type", "0");
        // A supervisor answers through SendTicketActivity. The owner then sees the answer as a
        // second message.
        MainActivity dev = logInStaff("supervisor");
        TicketMessageActivity talk = open(tickets(dev), "Coins missing");
        shadowOf(talk).clickMenuItem(R.id.action_AddTicket);
        SendTicketActivity answer = next(talk);
        type(answer, R.id.edtText, "Your coins are back.");
        answer.findViewById(R.id.btnSendTicket).performClick();
        Dialog ok = dialogAfter(null);
        assertTrue(message(ok).contains("answer is sent"));
        press(ok, DialogInterface.BUTTON_POSITIVE);

        TicketMessageActivity read = open(tickets(logIn("Dana_dev", "secret12")), "Coins missing");
        until("the answer", () -> ((ListView) read.findViewById(R.id.list)).getAdapter().getCount() == 2);
    }

    @Test
    public void helpTopicsFromTheMenuALinkAndTheGroupGuide() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_help);
        HelpActivity help = next(main);
        RecyclerView grid = help.findViewById(R.id.my_recycler_view);
        // The grid is filled after setup, so its adapter and its six topics are polled.
        until("the topics", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 6);
        // Measuring and laying out the grid at a phone size creates its item views, so tap has a
        // child at position 1 to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        tap(grid, 1);
        Intent topic = shadowOf(help).getNextStartedActivity();
        assertEquals(HelpDetail.class.getName(), topic.getComponent().getClassName());
        // The second topic, at position 1, opens HelpDetail with ID 2, which loads 2.html.
        assertEquals(2, topic.getIntExtra("ID", 0));
        HelpDetail page = Robolectric.buildActivity(HelpDetail.class, topic).setup().get();
        assertEquals(Public_Data.HelpPagesURL + "2.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // A view intent for the coins guide path makes LinkActivity start topic ID 4, after some
        // delay, hence the peek loop.
        LinkActivity link = Robolectric.buildActivity(LinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://ba-ham.com/guide/coins/"))).setup().get();
        until("the linked topic", () -> shadowOf(link).peekNextStartedActivity() != null);
        assertEquals(4, shadowOf(link).getNextStartedActivity().getIntExtra("ID", 0));

        // The group guide's rules button opens HelpDetail for topic 5.
        ir.melvono.baham.groups.GroupGuideDialog guide = new ir.melvono.baham.groups.GroupGuideDialog();
        guide.show(main.getSupportFragmentManager(), "NewGroup_Step1");
        until("the group guide", () -> guide.getView() != null);
        guide.getView().findViewById(R.id.BTNRule).performClick();
        until("the rules topic", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent rules = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpDetail.class.getName(), rules.getComponent().getClassName());
        assertEquals(5, rules.getIntExtra("ID", 0));
    }

    @Test
    public void settingsGoToTheServerAndAreKept() throws Exception {
        newAccount("Mina_settings", "secret12", "09121130004");
        MainActivity main = logIn("Mina_settings", "secret12");
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        SettingActivity settings = next(main);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);

        Preference gallery = settings.findPreference("showgallery");
        // Calling the change listener stands for the user picking a value. The value is stored
        // under myshowgallery and the screen rebuilds its preferences, seen as a new Preference
        // object.
        gallery.getOnPreferenceChangeListener().onPreferenceChange(gallery, "2");
        until("pictures for nobody", () -> "2".equals(ShareData.getData(settings, "myshowgallery", "")));
        until("the screen reloaded", () -> settings.findPreference("showgallery") != gallery);
        assertEquals("2", ((ListPreference) settings.findPreference("showgallery")).getValue());
        Preference pm = settings.findPreference("allowpmsg");
        // Limiting private messages stores "1" both in ShareData and in the default preferences.
        // The screen reload is awaited before the next change.
        pm.getOnPreferenceChangeListener().onPreferenceChange(pm, "1");
        until("messages limited", () -> "1".equals(ShareData.getData(settings, "myallowpmsg", "")));
        assertEquals("1", prefs.getString("allowpmsg", ""));
        until("the screen reloaded", () -> settings.findPreference("allowpmsg") != pm);

        Preference visibility = settings.findPreference("MyVisibility");
        visibility.getOnPreferenceChangeListener().onPreferenceChange(visibility, "0");
        // Visibility and contact visibility are written to the default preferences after the
        // listener returns, so both are polled.
        until("offline", () -> "0".equals(prefs.getString("MyVisibility", "")));
        Preference contact = settings.findPreference("contact_visibility");
        contact.getOnPreferenceChangeListener().onPreferenceChange(contact, false);
        until("contact hidden", () -> !prefs.getBoolean("contact_visibility", true));

        // Kept by the server: a new login brings them back.
        prefs.edit().clear().commit();
        ShareData.saveData(main, "myshowgallery", "0");
        ShareData.saveData(main, "myallowpmsg", "0");
        logIn("Mina_settings", "secret12");
        until("the server's settings", () -> "2".equals(ShareData.getData(main, "myshowgallery", "")));
        assertEquals("1", ShareData.getData(main, "myallowpmsg", ""));
        assertEquals("0", prefs.getString("MyVisibility", ""));
        assertFalse(prefs.getBoolean("contact_visibility", true));

        // The other entries open their screens.
        Object[][] entries = {{"Backup", BackUpActivity.class}, {"Settings", StickerSettingsActivity.class}, {"BlockList", BlockUsersActivity.class}};
        for (Object[] e : entries) {
            Preference p = settings.findPreference((String) e[0]);
            p.getOnPreferenceClickListener().onPreferenceClick(p);
            assertEquals(((Class<?>) e[1]).getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
