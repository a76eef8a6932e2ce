package ir.melvono.baham.groups;

import static ir.melvono.baham.Screens.parceled;
import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.groups.GroupApi.call;
import static ir.melvono.baham.groups.GroupApi.group;
import static ir.melvono.baham.groups.GroupApi.id;
import static ir.melvono.baham.groups.GroupApi.logIn;
import static ir.melvono.baham.groups.GroupChatJobsTest.newest;
import static ir.melvono.baham.groups.GroupChatJobsTest.openChat;
import static ir.melvono.baham.groups.GroupChatJobsTest.othersSync;
import static ir.melvono.baham.groups.GroupTabTest.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import ir.melvono.baham.MediaSelectorActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.Screens;
import ir.melvono.baham.ShareReceiverActivity;
import ir.melvono.baham.VideoPlayer;
import ir.melvono.baham.share.Public_Data;

/** Content shared in from another app, video and audio files sent from the attach menu, and received media played. */
@RunWith(RobolectricTestRunner.class)
public class GroupMediaJobsTest {
    /** A new account (password "secret12") with a unique name and a 093588… phone; returns its name. */
    static String member(String prefix) throws Exception {
        String name = prefix + "_" + Screens.unique();
        Screens.newAccount(name, "secret12", String.format("093588%05d", Screens.unique()));
        return name;
    }

    /** Another app's text shared to "my groups", into the group I tap: it waits in the chat's input and is sent from there. */
    @Test
    public void textSharedFromAnotherAppIsSentToTheGroup() throws Exception {
        String me = member("shMe"), other = member("shOther");
        String gid = group(other, "Readers", false, id(me));
        logIn(me);
        // What the system's share sheet hands the app when text is shared to it.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "A poem for the group");
        ShareReceiverActivity share = Robolectric.buildActivity(ShareReceiverActivity.class, send).setup().get();
        ListView targets = ((android.support.v7.app.AlertDialog) dialogAfter(null)).getListView();
        targets.performItemClick(targets.getAdapter().getView(0, null, targets), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.isFinishing());

        Activity groups = next(share);
        RecyclerView mine = groups.findViewById(R.id.my_recycler_view);
        until("my group listed", () -> laidOut(mine).getAdapter().getItemCount() == 1);
        mine.findViewHolderForAdapterPosition(0).itemView.performClick();
        Group_MSG_Activity chat = next(groups);
        TextView input = chat.findViewById(R.id.emojicon_edit_text);
        until("the shared text in the input", () -> input.getText().toString().equals("A poem for the group"));
        chat.findViewById(R.id.submit_btn).performClick();
        until("delivered", () -> "1".equals(newest(chat, gid, "isDelivered")));
        String sync = othersSync(other, gid);
        assertTrue(sync, sync.contains("\"MText\":\"A poem for the group\""));
    }

    /** Picks the file in the attach menu's item, previews it and sends it; its uploaded URL. */
    static String attach(Group_MSG_Activity chat, String gid, int item, File file) throws Exception {
        chat.findViewById(R.id.imgImage).performClick();
        chat.findViewById(item).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult selector = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaSelectorActivity.class.getName(), selector.intent.getComponent().getClassName());
        MediaSelectorActivity preview = Robolectric.buildActivity(MediaSelectorActivity.class, parceled(selector.intent)).setup().get();
        preview.findViewById(R.id.Submit).performClick();
        shadowOf(chat).receiveResult(selector.intent, shadowOf(preview).getResultCode(), parceled(shadowOf(preview).getResultIntent()));
        String ext = file.getName().substring(file.getName().lastIndexOf('.'));
        // The row comes from a worker thread: its uploaded URL first, so that the delivery read
        // next is this row's and not the last file's.
        until("uploaded and delivered", () -> String.valueOf(newest(chat, gid, "MRealURl")).endsWith(ext)
                && "1".equals(newest(chat, gid, "isDelivered")));
        return newest(chat, gid, "MRealURl");
    }

    /** A video and an audio file from the attach menu are uploaded, and the other member gets their URLs. */
    @Test
    public void videoAndAudioFileReachTheOtherMember() throws Exception {
        String me = member("vMe"), other = member("vOther");
        String gid = group(other, "Film club", false, id(me));
        Group_MSG_Activity chat = openChat(me);

        File clip = new File(chat.getCacheDir(), "trailer.mp4");
        Files.write(clip.toPath(), new byte[8192]);
        String video = attach(chat, gid, R.id.Attach_Video, clip);
        assertTrue(video, video.startsWith(Public_Data.UploadBaseURL + "GroupsMedia/" + gid + "/"));
        String sync = othersSync(other, gid);
        assertTrue(sync, sync.contains("\"MPic\":\"" + video + "\"") && sync.contains("trailer"));

        File song = new File(chat.getCacheDir(), "theme.mp3");
        Files.write(song.toPath(), new byte[4096]);
        String audio = attach(chat, gid, R.id.Attach_Audio, song);
        assertTrue(audio, audio.startsWith(Public_Data.UploadBaseURL + "GroupsMedia/" + gid + "/"));
        sync = othersSync(other, gid);
        assertTrue(sync, sync.contains("\"MPic\":\"" + audio + "\"") && sync.contains("theme"));
    }

    /** The system's download manager: fetches the tapped file where the app asked, then announces it. */
    static File downloaded(Group_MSG_Activity chat, String url) throws Exception {
        DownloadManager dm = (DownloadManager) chat.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = chat.DownloadInfoList.get(chat.DownloadInfoList.size() - 1).getDownloadID();
        ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals(url, download.getUri().toString());
        File target = new File(download.getDestination().getPath());
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.write(target.toPath(), in.readAllBytes());
        }
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        chat.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return target;
    }

    /** A received audio file is downloaded and plays in the chat's player; a received video opens the video player. */
    @Test
    public void receivedAudioAndVideoPlay() throws Exception {
        String me = member("pMe"), other = member("pOther");
        String gid = group(other, "Musicians", false, id(me));
        String song = Public_Data.UploadBaseURL + Screens.upload(id(other), "secret12", "GroupsMedia", gid, "anthem.mp3", new byte[3000]);
        call(other, "SendMSG_OnGroup", "gid", gid, "local_id", "1", "sources", "", "text", "", "file_title", "anthem",
                "video_length", "0", "file_size", "3000", "file_url", song, "extra_data", "");
        String clip = Public_Data.UploadBaseURL + Screens.upload(id(other), "secret12", "GroupsMedia", gid, "concert.mp4", new byte[6000]);
        call(other, "SendMSG_OnGroup", "gid", gid, "local_id", "2", "sources", "", "text", "", "file_title", "concert",
                "video_length", "3", "file_size", "6000", "file_url", clip, "extra_data", "");
        Group_MSG_Activity chat = openChat(me);
        RecyclerView lv = chat.findViewById(R.id.lv);
        until("the two files", () -> laidOut(lv).getAdapter().getItemCount() == 2);

        fileRow(chat, "anthem").performClick();
        assertEquals(1, chat.DownloadInfoList.size());
        // The framework's player under Robolectric knows no media: it is told this file lasts 2 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        File audio = downloaded(chat, song);
        assertTrue(audio.getName(), audio.getName().startsWith("anthem"));
        until("playing", () -> chat.appAudioPlayer.getState() == 0);
        assertEquals(View.VISIBLE, chat.appAudioPlayer.getVisibility());

        // A finished download leaves the screen's list.
        fileRow(chat, "concert").performClick();
        assertEquals(1, chat.DownloadInfoList.size());
        File video = downloaded(chat, clip);
        Intent player = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getPath(), ((Uri) player.getParcelableExtra("uri")).getPath());
        Robolectric.buildActivity(VideoPlayer.class, player).setup();
    }

    /** The file label of the row whose file has this title. */
    static TextView fileRow(Group_MSG_Activity chat, String title) {
        RecyclerView lv = laidOut(chat.findViewById(R.id.lv));
        for (int i = 0; i < lv.getAdapter().getItemCount(); i++) {
            TextView file = lv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtFile);
            if (file.getVisibility() == View.VISIBLE && file.getText().toString().startsWith(title)) return file;
        }
        throw new AssertionError("no file row " + title);
    }
}
