package ir.melvono.baham.posts;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.newAccount;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.posts.FeedJobsTest.addPost;
import static ir.melvono.baham.posts.FeedJobsTest.open;
import static ir.melvono.baham.posts.FeedJobsTest.post;
import static ir.melvono.baham.posts.FeedJobsTest.shownComments;
import static ir.melvono.baham.posts.PostJobsTest.logIn;
import static ir.melvono.baham.posts.PostJobsTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.MessageActivity;
import ir.melvono.baham.R;

/** More post jobs through the app's screens: sticker comments, reported profiles, the specials' stickers, the media selector. */
@RunWith(RobolectricTestRunner.class)
public class MorePostJobsTest {

    static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
    }

    static String phone() {
        return String.format("0915%07d", (int) (System.nanoTime() % 10000000L));
    }

    @Test
    public void commentWithASticker() throws Exception {
        String user = unique("stk_");
        newAccount(user, "stickpass1", phone());
        addPost(9600, FeedJobsTest.REZA, 600, "Send me your best sticker");
        MainActivity main = logIn(user, "stickpass1");
        MessageActivity post = open(main, 9600);
        until("the post", () -> shownComments(post) >= 1);
        int before = shownComments(post);

        // The menu's sticker button opens the panel with the app's free pack.
        shadowOf(post).clickMenuItem(R.id.action_Sticker);
        View panel = post.findViewById(R.id.Bstickers);
        assertEquals(View.VISIBLE, panel.getVisibility());
        GridView grid = panel.findViewById(R.id.grid_sticker);
        assertTrue(grid.getAdapter().getCount() > 3);
        grid.performItemClick(null, 3, 3);
        android.app.Dialog reply = dialogAfter(null);
        assertEquals("Your comment was sent.", message(reply));
        assertEquals(View.GONE, panel.getVisibility());
        press(reply, DialogInterface.BUTTON_POSITIVE);

        boolean sent = false;
        for (JsonElement k : post(9600).getAsJsonArray("MComments")) {
            JsonObject c = k.getAsJsonObject();
            if ("1001003".equals(c.get("CSticker").getAsString())) sent = true;
        }
        assertTrue(sent);
        until("the sticker comment shown", () -> shownComments(post) == before + 1);
        ListView list = post.findViewById(R.id.message_listview);
        boolean shown = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View sticker = row.findViewById(R.id.img_sticker);
            if (sticker != null && sticker.getVisibility() == View.VISIBLE) shown = true;
        }
        assertTrue(shown);
    }
}
