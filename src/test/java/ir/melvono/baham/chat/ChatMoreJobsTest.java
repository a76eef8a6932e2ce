/*
 * Three Robolectric tests that reuse ChatMediaJobsTest's helpers for accounts, the chat screen,
 * attachments and search. One sends a video through the attach menu and taps it to play; one
 * receives a voice message, serves its download through the shadow DownloadManager and checks that
 * playback starts. The third registers PhoneBook as the contacts provider and searches ali's
 * contacts. Account suffixes 21, 22 and 31 keep these users apart from the other tests.
 */
package ir.melvono.baham.chat;

import static ir.melvono.baham.chat.ChatMediaJobsTest.attach;
import static ir.melvono.baham.chat.ChatMediaJobsTest.bobsInbox;
import static ir.melvono.baham.Screens.newAccount;
import static ir.melvono.baham.chat.ChatMediaJobsTest.chats;
import static ir.melvono.baham.chat.ChatMediaJobsTest.rows;
import static ir.melvono.baham.chat.ChatMediaJobsTest.search;
import static ir.melvono.baham.chat.ChatMediaJobsTest.tapRow;
import static ir.melvono.baham.Screens.logIn;
import static ir.melvono.baham.chat.ChatScreens.open;
import static ir.melvono.baham.chat.ChatScreens.openChats;
import static ir.melvono.baham.chat.ChatMediaJobsTest.twoUsers;
import static ir.melvono.baham.chat.PrivateChatJobsTest.messageRow;
import static ir.melvono.baham.chat.PrivateChatJobsTest.openFirstChat;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.chat.ChatScreens.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.URL;
import java.nio.file.Files;

import java.io.File;

import ir.melvono.baham.ContactsSearchActivity;
import ir.melvono.baham.MainActivity;
import ir.melvono.baham.PrivateMessage_Activity;
import ir.melvono.baham.Screens;
import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.VideoPlayer;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;

/** A video sent from the attach menu, a received voice message played, and the contacts search. */
@RunWith(RobolectricTestRunner.class)
public class ChatMoreJobsTest {

    @Test
    public void sendAVideoFromTheAttachMenu() throws Exception {
        String bob = twoUsers("21")[0];
        PrivateMessage_Activity chat = openFirstChat(chats("21"));
        File clip = new File(chat.getCacheDir(), "party.mp4");
        // 8192 zero bytes are enough; the name supplies the ".mp4" extension and the title
        // "party".
        Files.write(clip.toPath(), new byte[8192]);
        String url = attach(chat, bob, R.id.Attach_Video, clip);
        assertTrue(url, url.startsWith(Public_Data.UploadBaseURL) && url.endsWith(".mp4"));
        String inbox = bobsInbox(bob);
        assertTrue(inbox, inbox.contains("\"MPic\":\"" + url + "\"") && inbox.contains("\"FTitle\":\"party\""));
        // Two rows: bob's "Hi" at position 0 and the video at position 1.
        until("the video on screen", () -> ((RecyclerView) chat.findViewById(R.id.lv)).getAdapter().getItemCount() == 2);
        View row = messageRow(chat, 1);
        assertTrue(((TextView) row.findViewById(R.id.txtFile)).getText().toString().startsWith("party"));
        // The sender's own video is on the phone: a tap plays it.
        row.findViewById(R.id.txtFile).performClick();
        Intent play = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        // The tap plays the sender's local file, which is why the URI's scheme is "file" and not
        // the upload URL.
        assertEquals("file", ((android.net.Uri) play.getParcelableExtra("uri")).getScheme());
    }

    @Test
    public void playAReceivedVoiceMessage() throws Exception {
        String[] ids = twoUsers("22");
        String bob = ids[0], ali = ids[1];
        // Bob uploads a 3000-byte voice file for ali; the returned path joined to UploadBaseURL
        // gives the URL that the message and the download use.
        String path = Screens.upload(bob, "secret12", "PrivatesMedia", ali, "voice.m4a", new byte[3000]);
        // The extra_data flag RecordedAudio marks the file as a voice message; size "3000" is what
        // the row's label shows.
        api(bob, "secret12", "SendPic_OnPV", "to", ali, "text", "", "title", "", "length", "2", "size", "3000",
                "url", Public_Data.UploadBaseURL + path, "local_id", "2", "extra_data", "{\"info\":{\"RecordedAudio\":true}}");
        PrivateMessage_Activity chat = openFirstChat(chats("22"));
        until("the voice message", () -> ((RecyclerView) chat.findViewById(R.id.lv)).getAdapter().getItemCount() == 2);
        TextView voice = messageRow(chat, 1).findViewById(R.id.txtFile);
        // The label is the audio string followed by the readable form of 3000 bytes in
        // parentheses.
        assertEquals(chat.getString(R.string.ThisIsAudio) + " (" + Public_Function.ReadibleFileSize(3000) + ")", voice.getText().toString());
        voice.performClick();

        // The system's download manager: fetches the file to the destination the app asked for,
        // then announces the completed download.
        DownloadManager dm = (DownloadManager) chat.getSystemService(Context.DOWNLOAD_SERVICE);
        // The tap queued exactly one download, whose id links the request to the completion
        // broadcast below.
        assertEquals(1, chat.DownloadInfoList.size());
        long id = chat.DownloadInfoList.get(0).getDownloadID();
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        ShadowDownloadManager.ShadowRequest download = shadowOf(request);
        assertEquals(Public_Data.UploadBaseURL + path, download.getUri().toString());
        // The request's destination path; its parent directories are created before the file is
        // written.
        File target = new File(download.getDestination().getPath());
        target.getParentFile().mkdirs();
        // Fetches the uploaded bytes from the test backend, doing the download manager's part of
        // the work.
        try (java.io.InputStream in = new URL(download.getUri().toString()).openStream()) {
            Files.write(target.toPath(), in.readAllBytes());
        }
        // Marked successful before the broadcast, so the completed download the app looks up
        // reports success.
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The framework's player under Robolectric knows no media: it is told this file lasts 2 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The broadcast carries the same id, which the app matches against its DownloadInfoList.
        chat.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        // Waits until the player's state reads 0, which this test treats as playing.
        until("playing", () -> chat.appAudioPlayer.getState() == 0);
        assertEquals(View.VISIBLE, chat.appAudioPlayer.getVisibility());
        // The row's leading icon becomes the pause drawable while the message plays.
        assertEquals(R.drawable.v_pause, shadowOf(((TextView) messageRow(chat, 1).findViewById(R.id.txtFile)).getCompoundDrawables()[0]).getCreatedFromResId());
    }

    /** The phone's contacts: the other user, and someone not on the app. */
    public static class PhoneBook extends PrivateChatJobsTest.PhoneContacts {
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            // Spaced, this number matches bob's account number "09354440101", so this contact is
            // the one on the app.
            c.addRow(new Object[]{"Bobby Tables", "0935 444 0101"});
            c.addRow(new Object[]{"Uncle Sam", "09354449999"});
            return c;
        }
    }

    @Test
    public void searchTheContactsAndOpenOne() throws Exception {
        String bob = newAccount("cs_bob31", "secret12", "09354440101");
        newAccount("cs_ali31", "secret12", "09354440102");
        // Registers PhoneBook under the contacts authority, so the app's contact queries reach it.
        Robolectric.setupContentProvider(PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        MainActivity main = logIn("cs_ali31", "secret12");
        openChats(main);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        until("the contacts", () -> {
            RecyclerView l = main.findViewById(R.id.contacts_list);
            return l != null && l.getAdapter().getItemCount() == 3;
        });

        shadowOf(main).clickMenuItem(R.id.action_Search);
        ContactsSearchActivity search = open(main);
        // Search starts with the two contacts and no header.
        RecyclerView list = rows(search, 2);
        search(search, "uncle");
        assertEquals(1, list.getAdapter().getItemCount());
        // A cleared query shows both contacts again, without the contacts tab's invite header.
        search(search, "");
        assertEquals(2, list.getAdapter().getItemCount());
        // "CS_BOB" finds the single row, bob's.
        search(search, "CS_BOB");
        assertEquals(1, list.getAdapter().getItemCount());
        // A tap on the row itself does nothing; its avatar opens the profile.
        tapRow(list, 0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.Image).performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getStringExtra("userid"));
        assertEquals("cs_bob31", profile.getStringExtra("User_Name"));
        // Opening a profile from search also closes the search screen.
        assertTrue(search.isFinishing());
    }
}
