/*
 * Drives the app's screens under Robolectric through four post flows and checks both what the
 * screens show and what the web backend stores. The flows are a sticker sent as a comment, a
 * supervisor's list of reported profiles, the sticker row of the specials list, and the media
 * selector handing back captions, crops and choices. Each test that needs an account creates a
 * fresh one with a unique name and phone number, so it starts from known state. The tests wait on
 * asynchronous loads with until. Rows are found by binding view holders or adapter views directly,
 * so they can be read without the list being laid out.
 */
package ir.melvono.baham.posts;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.newAccount;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.posts.FeedJobsTest.addPost;
import static ir.melvono.baham.posts.FeedJobsTest.open;
import static ir.melvono.baham.posts.FeedJobsTest.post;
import static ir.melvono.baham.posts.FeedJobsTest.shownComments;
import static ir.melvono.baham.Screens.logIn;
import static ir.melvono.baham.posts.PostJobsTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import ir.melvono.baham.ActivityWithFragment;
import ir.melvono.baham.MainActivity;
import ir.melvono.baham.MediaSelectorActivity;
import ir.melvono.baham.MessageActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.channel.classes.MediaData;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.tools.CropActivity;
import ir.melvono.baham.shop.StickerDetail;

/** More post jobs through the app's screens: sticker comments, reported profiles, the specials' stickers, the media selector. */
@RunWith(RobolectricTestRunner.class)
public class MorePostJobsTest {

    /**
     * Appends the shared counter from Screens.unique() to the prefix; if the counter gave 42,
     * unique("stk_") would be "stk_42".
     */
    static String unique(String prefix) {
        return prefix + ir.melvono.baham.Screens.unique();
    }

    /**
     * Pads the shared counter to seven digits after "0915"; a counter of 42 gives "09150000042",
     * and one with more than seven digits makes a longer string.
     */
    static String phone() {
        return String.format("0915%07d", ir.melvono.baham.Screens.unique());
    }

    @Test
    public void commentWithASticker() throws Exception {
        String user = unique("stk_");
        newAccount(user, "stickpass1", phone());
        // Seeds post 9600 before login so the post screen can fetch it.
        addPost(9600, FeedJobsTest.REZA, 600, "Send me your best sticker");
        MainActivity main = logIn(user, "stickpass1");
        MessageActivity post = open(main, 9600);
        // A first comment row means the post has loaded; before records the count so the sticker
        // comment can later be told apart as exactly one more row.
        until("the post", () -> shownComments(post) >= 1);
        int before = shownComments(post);

        // The menu's sticker button opens the panel with the app's free pack.
        shadowOf(post).clickMenuItem(R.id.action_Sticker);
        View panel = post.findViewById(R.id.Bstickers);
        assertEquals(View.VISIBLE, panel.getVisibility());
        GridView grid = panel.findViewById(R.id.grid_sticker);
        // The grid must hold more than three stickers for position 3 to exist.
        assertTrue(grid.getAdapter().getCount() > 3);
        // Clicks the fourth sticker, passing 3 as both position and id.
        grid.performItemClick(null, 3, 3);
        // dialogAfter is given the dialog seen before, none here, and returns the reply dialog
        // that follows it.
        android.app.Dialog reply = dialogAfter(null);
        assertEquals("Your comment was sent.", message(reply));
        // Sending a sticker closes the panel.
        assertEquals(View.GONE, panel.getVisibility());
        press(reply, DialogInterface.BUTTON_POSITIVE);

        // Checks the backend's copy of the post: one of its MComments must carry the code of the
        // chosen sticker in CSticker.
        boolean sent = false;
        for (JsonElement k : post(9600).getAsJsonArray("MComments")) {
            JsonObject c = k.getAsJsonObject();
            if ("1001003".equals(c.get("CSticker").getAsString())) sent = true;
        }
        assertTrue(sent);
        // The screen refreshes its comments asynchronously, so the test polls until exactly one
        // row has been added.
        until("the sticker comment shown", () -> shownComments(post) == before + 1);
        ListView list = post.findViewById(R.id.message_listview);
        boolean shown = false;
        // Builds each row through the adapter's getView instead of reading laid-out children, so
        // rows outside the visible area are checked too; a row counts when it has a visible
        // img_sticker.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View sticker = row.findViewById(R.id.img_sticker);
            if (sticker != null && sticker.getVisibility() == View.VISIBLE) shown = true;
        }
        assertTrue(shown);
    }

    @Test
    public void supervisorSeesAReportedProfile() throws Exception {
        String reporter = unique("rep_"), bad = unique("bad_");
        newAccount(reporter, "reportpass1", phone());
        // newAccount returns the new user's id, which the report call needs as user_id.
        String badId = newAccount(bad, "badpass12", phone());
        // Another user's app reports the profile.
        assertEquals("1", PostJobsTest.api("op=Report_Bad_Profile&user_id=" + badId + "&text=Rude+messages&uname="
                + reporter + "&upw=reportpass1").getAsString());

        // Logs in as the seeded supervisor, the account whose menu holds the reported-profile
        // list.
        MainActivity main = logIn("supervisor", "secret12");
        ActivityWithFragment screen = PostListsTest.list(main, R.id.menu_list_ReportedProfile);
        RecyclerView users = screen.findViewById(R.id.list);
        // Polls position, which returns -1 while the adapter is missing or the user is not listed
        // yet.
        until("the reported profile", () -> position(users, bad) >= 0);
        int at = position(users, bad);
        // Binds a fresh holder for the found row to read its status text; the account is new and
        // reported once, so it must read "1 reports".
        RecyclerView.ViewHolder holder = users.getAdapter().createViewHolder(users, users.getAdapter().getItemViewType(at));
        users.getAdapter().bindViewHolder(holder, at);
        assertEquals("1 reports", ((TextView) holder.itemView.findViewById(R.id.StatusM)).getText().toString());
    }

    @Test
    public void specialsStickerRowOpensAPack() throws Exception {
        // Registers Picasso's provider first, because Robolectric does not create it on its own.
        PostJobsTest.startPicasso();
        String user = unique("spc_");
        newAccount(user, "specialpass1", phone());
        MainActivity main = logIn(user, "specialpass1");
        ActivityWithFragment specials = PostListsTest.list(main, R.id.menu_list_Specials);
        ViewGroup parent = specials.findViewById(R.id.Parent);
        // Waits until the sticker row exists and holds exactly two packs.
        until("the sticker row", () -> parent.findViewById(R.id.LinearRow) != null
                && ((ViewGroup) parent.findViewById(R.id.LinearRow)).getChildCount() == 2);
        ViewGroup row = parent.findViewById(R.id.LinearRow);
        View hello = null;
        // Looks for the pack named "Hello"; if it is missing, hello stays null and the next line
        // fails.
        for (int i = 0; i < row.getChildCount(); i++)
            if ("Hello".equals(((TextView) row.getChildAt(i).findViewById(R.id.txtStickerName)).getText().toString()))
                hello = row.getChildAt(i);
        // The price label of a free pack shows the app's own "free" string.
        assertEquals(specials.getString(R.string.free), ((TextView) hello.findViewById(R.id.txtStickerPrice)).getText().toString());
        hello.performClick();
        // next returns the StickerDetail screen that the click started.
        StickerDetail detail = next(specials);
        assertEquals("Hello", ((TextView) detail.findViewById(R.id.txtStickerName)).getText().toString());
        // The detail screen's grid lists the six stickers of the pack.
        assertEquals(6, ((GridView) detail.findViewById(R.id.grid_sticker)).getAdapter().getCount());
    }

    /** A chat screen hands its picked pictures to the selector and gets them back captioned, cropped and chosen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mediaSelectorHandsBackCaptionCropAndChoice() throws Exception {
        // A bare AppCompatActivity plays the chat screen that starts the selector for a result.
        AppCompatActivity chat = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<MediaData> picked = new ArrayList<>();
        // Writes two real 120x80 PNG files into the cache. With native graphics mode, compress
        // produces real image bytes that the selector can decode.
        for (String name : new String[]{"first.png", "second.png"}) {
            File f = new File(chat.getCacheDir(), name);
            Bitmap b = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            picked.add(new MediaData(f.getPath()));
        }
        // The pictures go in the "Data" extra, which is also the extra the selector returns them
        // in; 2048 is only the request code.
        chat.startActivityForResult(new Intent(chat, MediaSelectorActivity.class).putParcelableArrayListExtra("Data", picked), 2048);
        MediaSelectorActivity selector = next(chat);
        ViewPager pager = selector.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, selector.findViewById(R.id.imgCrop).getVisibility());
        // The first page's check box works before any swipe.
        selector.findViewById(R.id.Check).performClick();
        // Both pictures start selected, so the first click deselects the first one and the count
        // drops from two to one, shown in Persian digits.
        assertEquals(Public_Function.convertEngNumToFa("1"), ((TextView) selector.findViewById(R.id.txtSelectedImageCount)).getText().toString());
        // The second click selects the first picture again, so both are chosen before the crop.
        selector.findViewById(R.id.Check).performClick();

        // A caption for the first picture.
        ((TextView) page(selector, 0).findViewById(R.id.emojicon_edit_text)).setText("Our tent by the lake");
        // Crop the first picture: the crop screen's file replaces it.
        selector.findViewById(R.id.imgCrop).performClick();
        // The crop button starts CropActivity for a result, with the first picture's file as the
        // intent data.
        Intent cropIntent = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        assertEquals(picked.get(0).getUrl(), cropIntent.getData().getPath());
        // Runs the crop screen on that same intent; pressing done sets the result intent that
        // holds the cropped file.
        Activity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.img_done).performClick();
        Intent cropped = shadowOf(crop).getResultIntent();
        // Hands the crop result back to the selector as if the crop screen had returned RESULT_OK.
        shadowOf(selector).receiveResult(cropIntent, Activity.RESULT_OK, cropped);
        // Deselect the second picture.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Deselects the second picture, so the count goes from two to one.
        selector.findViewById(R.id.Check).performClick();
        assertEquals(Public_Function.convertEngNumToFa("1"), ((TextView) selector.findViewById(R.id.txtSelectedImageCount)).getText().toString());

        // Submit finishes the selector with RESULT_OK and the list in "Data".
        selector.findViewById(R.id.Submit).performClick();
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        ArrayList<MediaData> back = shadowOf(selector).getResultIntent().getParcelableArrayListExtra("Data");
        // Both pictures come back and only the selected flag marks the choice. The first carries
        // its caption and the cropped path, and the second keeps its original path.
        assertEquals(2, back.size());
        assertEquals("Our tent by the lake", back.get(0).getText());
        assertEquals(cropped.getData().getPath(), back.get(0).getUrl());
        assertTrue(back.get(0).isSelected());
        assertFalse(back.get(1).isSelected());
        assertEquals(picked.get(1).getUrl(), back.get(1).getUrl());
    }

    /** The view of the selector's page for the item at pos. */
    static View page(MediaSelectorActivity selector, int pos) {
        // Pages are fragments that carry their index in the "pos" argument. A page the pager has
        // not created yet is not found, which throws AssertionError.
        for (android.support.v4.app.Fragment f : selector.getSupportFragmentManager().getFragments())
            if (f instanceof MediaSelectorActivity.ZoomInZoomOut && f.getArguments().getInt("pos") == pos) return f.getView();
        throw new AssertionError("no page " + pos);
    }

    /** The row of a user in a list of users, or -1. */
    static int position(RecyclerView users, String name) {
        RecyclerView.Adapter adapter = users.getAdapter();
        // Returns -1 until the adapter is set, so until can poll before the list has loaded.
        if (adapter == null) return -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a holder for every item and compares its user_username text, so
            // the match does not depend on layout.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(users, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (name.equals(((TextView) holder.itemView.findViewById(R.id.user_username)).getText().toString())) return i;
        }
        return -1;
    }
}
