/*
 * Checks editing posts, full-screen pictures, the single-picture viewer and video playing against
 * the local backend that TestBackend starts. It also holds helpers the other post tests use:
 * startPicasso, api for raw form posts to the web API, inFeed for the public feed, edit for
 * opening the edit screen, and message for reading dialog text. The tests mix screen actions with
 * direct API calls and content provider queries, so they can check that server and local state
 * agree. Public_Data statics outlive a screen, so each test sets the ones it goes on to read.
 */
package ir.melvono.baham.posts;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.logIn;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.type;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.posts.FeedJobsTest.addPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ir.melvono.baham.Edit_Message_Activity;
import ir.melvono.baham.MainActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.TestBackend;
import ir.melvono.baham.VideoPlayer;
import ir.melvono.baham.ViewPagerZoomPictures;
import ir.melvono.baham.classes.Picture;
import ir.melvono.baham.classes.ZoomObject;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.fragments.PlayVideoDialog;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.tools.FrescoZoomInZoomOut;
import ir.melvono.baham.tools.ZoomActivity;

/**
 * The post jobs, against the backend stand-in and its seed posts
 * (stubs/seed-posts.json: reza_m owns 502; the posts a test changes are its own).
 */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

    /** On a device the system creates Picasso's manifest provider at start; Robolectric creates providers only when asked. */
    static void startPicasso() {
        // The authority must match the one the app's merged manifest gives Picasso's provider;
        // once created, the provider supplies the context Picasso needs.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "ir.melvono.baham2.com.squareup.picasso");
    }

    /** A call to the web API as another app would make it; returns the reply. */
    static JsonElement api(String form) throws Exception {
        // ensureStarted starts the backend if needed and returns its base URL; every call goes to
        // the same endpoint.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                TestBackend.ensureStarted() + "/joke_city/v29/index.php").openConnection();
        // With output enabled the request becomes a POST that carries the form in its body.
        c.setDoOutput(true);
        // The form must already be URL-encoded, as in "Rude+messages" for a space.
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // Reading the input stream sends the request; a 4xx or 5xx status makes getInputStream
        // throw, which fails the test.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    static boolean inFeed(long id) throws Exception {
        // Only the first page of the New list is read, so a post beyond that page counts as
        // absent.
        JsonArray feed = api("op=Get_Messages&list=New&offset=0").getAsJsonArray();
        for (JsonElement p : feed)
            if (p.getAsJsonObject().get("MID").getAsLong() == id) return true;
        return false;
    }

    /**
     * Builds the edit screen with the same extras the app passes it: the post id, its current text
     * and the owner id.
     */
    static Edit_Message_Activity edit(MainActivity main, int id, String text, int owner) {
        Intent intent = new Intent(main, Edit_Message_Activity.class);
        intent.putExtra("ID", id);
        intent.putExtra("Text", text);
        intent.putExtra("CommentOwnerID", owner);
        return Robolectric.buildActivity(Edit_Message_Activity.class, intent).setup().get();
    }

    static String message(Dialog d) {
        // Reads the standard message view of an AlertDialog.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void editOwnPostSendsItBackToTheSupervisors() throws Exception {
        // Owner id 11 is the same value passed as the owner to the edit screen further down.
        addPost(9503, 11, 530, "Good morning everyone, have a nice day #morning");
        MainActivity main = logIn("sara_k", "sarapass1");
        // Marks the local copy with MessageStatus 1, so the later query can show that the edit
        // resets it to 0.
        ContentValues row = new ContentValues();
        row.put("_id", 9503);
        row.put("MessageStatus", 1);
        main.getContentResolver().insert(BahamContentProvider.CONTENT_URI_Messages, row);
        assertTrue(inFeed(9503));

        Edit_Message_Activity screen = edit(main, 9503, "Good morning everyone, have a nice day #morning", 11);
        assertEquals("Good morning everyone, have a nice day #morning", ((TextView) screen.findViewById(R.id.EDTText)).getText().toString());
        // Four characters or fewer cannot be saved.
        type(screen, R.id.EDTText, "Hey");
        assertFalse(screen.findViewById(R.id.Save_Rel).isEnabled());
        type(screen, R.id.EDTText, "Good evening everyone #evening");
        assertTrue(screen.findViewById(R.id.Save_Rel).isEnabled());
        screen.findViewById(R.id.Save_Rel).performClick();

        // The reply says the edit goes to a supervisor, and confirming it closes the edit screen.
        Dialog reply = dialogAfter(null);
        assertTrue(message(reply).contains("supervisor"));
        press(reply, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // The post waits for approval: gone from the feed and from the local lists.
        assertFalse(inFeed(9503));
        try (Cursor c = main.getContentResolver().query(BahamContentProvider.CONTENT_URI_Messages,
                new String[]{"MessageStatus"}, "New_Joke._id=?", new String[]{"9503"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        }
        // The supervisor's Manage list holds waiting posts, and this one must carry the new text.
        JsonArray waiting = api("op=Get_Messages&list=Manage&offset=0&uname=supervisor&upw=secret12").getAsJsonArray();
        boolean found = false;
        for (JsonElement p : waiting)
            if (p.getAsJsonObject().get("MID").getAsLong() == 9503) {
                found = true;
                assertEquals("Good evening everyone #evening", p.getAsJsonObject().get("MText").getAsString());
            }
        assertTrue(found);
    }

    @Test
    public void editRefusedForSomeoneElsesPostAndWithoutPicture() throws Exception {
        MainActivity main = logIn("sara_k", "sarapass1");
        // Opens post 502, which belongs to another account, for editing.
        Edit_Message_Activity screen = edit(main, 502, "Two views of the old town #city #travel", 12);
        type(screen, R.id.EDTText, "Not my post to change");
        screen.findViewById(R.id.Save_Rel).performClick();
        Dialog reply = dialogAfter(null);
        // After the refusal the screen stays open and the post stays in the public feed.
        assertTrue(message(reply).contains("owner"));
        press(reply, DialogInterface.BUTTON_POSITIVE);
        assertFalse(screen.isFinishing());
        assertTrue(inFeed(502));

        // Cancel closes the screen without a call.
        screen.findViewById(R.id.Cancel_Rel).performClick();
        assertTrue(screen.isFinishing());

        // Unticking "keep the picture" drops the post's pictures.
        Object picturePost = addPost(9504, 11, 540, "Sunset over the bay tonight #sunset #nature");
        // addPost returns the backend's post object; setting its public medialist field through
        // reflection gives the post a picture.
        picturePost.getClass().getField("medialist").set(picturePost, "sunset.png");
        Edit_Message_Activity own = edit(main, 9504, "Sunset over the bay tonight #sunset #nature", 11);
        ((android.widget.CheckBox) own.findViewById(R.id.chk_picture)).setChecked(false);
        own.findViewById(R.id.Save_Rel).performClick();
        // dialogAfter(reply) skips the earlier refusal and returns the new reply.
        press(dialogAfter(reply), DialogInterface.BUTTON_POSITIVE);
        // The supervisor's copy of the post shows an empty medialist after the unticked save.
        JsonArray post = api("op=GetMessage&id=9504&uname=supervisor&upw=secret12").getAsJsonArray();
        assertEquals("", post.get(0).getAsJsonObject().get("medialist").getAsString());
    }

    /** Waits for the zoom page's full picture; Picasso hands results over in timed batches, so the clock moves too. */
    static void loaded(ZoomActivity zoom) throws Exception {
        // Each poll moves the main looper's clock by 250 ms, so delayed tasks run as well as
        // queued ones.
        until("the full picture", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            return ((ImageView) zoom.findViewById(R.id.img)).getDrawable() != null;
        });
    }

    @Test
    public void picturesFullScreenWithTheirMenu() throws Exception {
        startPicasso();
        // The single picture of a post in the feed opens full size; Save stores it and Share hands it on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.support.v7.widget.RecyclerView feed = FeedJobsTest.feed(main);
        // Waits until both seed posts are in the feed before tapping their pictures.
        until("the posts", () -> FeedJobsTest.row(feed, 501) != null && FeedJobsTest.row(feed, 502) != null);
        FeedJobsTest.row(feed, 501).findViewById(R.id.Img_JokePic).performClick();
        // Builds the zoom screen from the intent the tap started.
        ActivityController<ZoomActivity> oneScreen = Robolectric.buildActivity(ZoomActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ZoomActivity one = oneScreen.get();
        loaded(one);
        shadowOf(one).clickMenuItem(R.id.action_save);
        // Save writes into a folder named by the app's english_name string, and exactly one file
        // must be there afterwards.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), one.getString(R.string.english_name)).list().length);
        shadowOf(one).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(one).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share must start ACTION_SEND with the picture in EXTRA_STREAM.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The pictures are the screen class's, so one zoom screen is open at a time.
        oneScreen.pause().stop().destroy();

        // The second picture of a two-picture post opens at its place in the pair, full size.
        ViewGroup strip = FeedJobsTest.row(feed, 502).findViewById(R.id.Lin_ScreenShots);
        // Index 1 of the screenshot strip is the post's second picture.
        strip.getChildAt(1).findViewById(R.id.ImgScreenShot).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        ZoomObject data = (ZoomObject) opened.getSerializableExtra("Data");
        // The big picture for index 1 is built from MessagePictureBaseURL.
        assertEquals(Public_Data.MessagePictureBaseURL + "12/12_city_b.png", data.getBigImage(1));
        ActivityController<ZoomActivity> zoomScreen = Robolectric.buildActivity(ZoomActivity.class, opened).setup();
        ZoomActivity zoom = zoomScreen.get();
        ViewPager pager = zoom.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens at the tapped picture's place, not at the start.
        assertEquals(1, pager.getCurrentItem());
        loaded(zoom);
        zoomScreen.pause().stop().destroy();

        // The gallery of a ticket: names under the base folder, opened at the tapped one.
        Public_Data.MyPictures.clear();
        Public_Data.MyPictures.add(new Picture("a.png"));
        Public_Data.MyPictures.add(new Picture("b.png"));
        Public_Data.MyPictures.add(new Picture("c.png"));
        ActivityController<ViewPagerZoomPictures> galleryScreen = Robolectric.buildActivity(ViewPagerZoomPictures.class,
                new Intent().putExtra("BaseURL", Public_Data.TicketBaseURL + "7/tn_").putExtra("position", 2)).setup();
        ViewPagerZoomPictures gallery = galleryScreen.get();
        ViewPager galleryPager = gallery.findViewById(R.id.pager);
        assertEquals(3, galleryPager.getAdapter().getCount());
        assertEquals(2, galleryPager.getCurrentItem());
        ZoomObject shown = (ZoomObject) gallery.getIntent().getSerializableExtra("Data");
        // The gallery stores its ZoomObject in its own intent's "Data". With base ".../7/tn_",
        // picture "c.png" at position 2 gets the big URL ".../7/c.png", without the tn_ part.
        assertEquals(Public_Data.TicketBaseURL + "7/c.png", shown.getBigImage(2));
        galleryScreen.pause().stop().destroy();
    }

    @Test
    public void oneImageWithScreenshotsBlocked() throws Exception {
        startPicasso();
        // Type 0 opens a remote picture, not a file.
        Intent intent = new Intent().putExtra("ImgURL", Public_Data.MessagePictureBaseURL + "11/11_sunset.png")
                .putExtra("FromFile", false).putExtra("Type", 0);
        FrescoZoomInZoomOut viewer = Robolectric.buildActivity(FrescoZoomInZoomOut.class, intent).setup().visible().get();
        // FLAG_SECURE keeps the window out of screenshots.
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertNotNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.action_save));

        // Reusing the intent with Type 2 makes the viewer drop its save item.
        intent.putExtra("Type", 2);
        FrescoZoomInZoomOut plain = Robolectric.buildActivity(FrescoZoomInZoomOut.class, intent).setup().visible().get();
        assertEquals(null, shadowOf(plain).getOptionsMenu().findItem(R.id.action_save));
    }

    @Test
    public void videoPlaysNowOrAfterItsDownload() throws Exception {
        String url = TestBackend.ensureStarted() + "/media/posts/13/clip.mp4";
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Sets the app theme on the host, because the dialog takes its look from the host.
        host.setTheme(R.style.AppTheme);
        PlayVideoDialog dialog = new PlayVideoDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("MSGID", "503");
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "PlayVideoDialog");
        // Idling commits the fragment transaction, so the dialog exists before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.support.v7.app.AlertDialog choice = (android.support.v7.app.AlertDialog) dialog.getDialog();
        // Play now: the player streams the server's file.
        shadowOf(choice.getListView()).performItemClick(0);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("url"));
        // The player is kept so it can be destroyed later in the test.
        ActivityController<VideoPlayer> player = Robolectric.buildActivity(VideoPlayer.class, started).setup();

        // Download, then play: the download goes to the post's local path and marks the post.
        Public_Data.VideoUrl = host.getExternalFilesDir(null) + Public_Data.VideoPath + "503.mp4";
        // Records the post in MessageID and enqueues the download, whose id goes to DownloadID.
        PlayVideoDialog.DownloadAndPlay(host, url, "503");
        assertEquals("503", Public_Data.MessageID);
        DownloadManager dm = (DownloadManager) host.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Looks up that download by its id to check that it fetches the server's URL.
        try (Cursor c = dm.query(new DownloadManager.Query().setFilterById(Public_Data.DownloadID))) {
            assertTrue(c.moveToFirst());
            assertEquals(url, c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
        }
        // Leaving the player frees the post for another play.
        player.destroy();
        // Destroying the player resets MessageID to an empty string.
        assertEquals("", Public_Data.MessageID);
        assertTrue(ShadowDialog.getLatestDialog() != null);
    }
}
