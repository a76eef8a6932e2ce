/*
 * Robolectric tests of the main feed and of the post screen opened from it, run against the
 * backend that TestBackend starts. addPost inserts posts straight into the backend's in-memory
 * state by reflection through the system class loader, keyed by id so that repeated calls add
 * nothing. post and hasComment read a post back through the GetMessage call as the supervisor.
 * feed waits for the list to finish refreshing, row binds a fresh view holder for a post id, and
 * open taps that row to reach MessageActivity. Tests then check dialogs, menu items, stored
 * preferences and the server's answers.
 */
package ir.melvono.baham.posts;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.type;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.posts.PostJobsTest.api;
import static ir.melvono.baham.Screens.logIn;
import static ir.melvono.baham.posts.PostJobsTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.MessageActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.TestBackend;
import ir.melvono.baham.share.ShareData;

/**
 * The feed on the main screen and the jobs of a post opened from it: comments, likes, follow,
 * mute, report, copy link, close comments, delete. Posts these tests change are their own,
 * put into the backend stand-in's state (the app has no call that creates a post).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    /**
     * User ids passed to addPost as post owners; the owner test logs in as the account that owns
     * its post, so its delete item is shown.
     */
    static final long SARA = 11, REZA = 12, NIMA = 13;

    /** Puts a post into the shared backend state unless it is there; age in seconds. */
    @SuppressWarnings("unchecked")
    static Object addPost(long id, long owner, long age, String text) throws Exception {
        // Uses status 1, so the post is listed without a supervisor.
        return addPost(id, owner, age, text, 1);
    }

    /** The same with a status: 0 waits for a supervisor. Returns the server's post. */
    @SuppressWarnings("unchecked")
    static Object addPost(long id, long owner, long age, String text, int status) throws Exception {
        // The backend has to be running before its static shared instance holds a state to read.
        TestBackend.ensureStarted();
        ClassLoader cl = ClassLoader.getSystemClassLoader();
        Class<?> server = cl.loadClass("backend.BackendServer");
        Field shared = server.getDeclaredField("shared");
        shared.setAccessible(true);
        Field stateField = server.getDeclaredField("state");
        stateField.setAccessible(true);
        // shared is a static field, hence get(null). The state's posts field holds an object whose
        // own posts field is the list itself.
        Object state = stateField.get(shared.get(null));
        Object data = state.getClass().getField("posts").get(state);
        // The lookup and the add run under the state object's monitor, so concurrent addPost calls
        // for one id add it once.
        synchronized (state) {
            List<Object> posts = (List<Object>) data.getClass().getField("posts").get(data);
            // An existing id returns the stored post unchanged. Its first owner, time and text are
            // kept even if other values are passed.
            for (Object p : posts) if (p.getClass().getField("id").getLong(p) == id) return p;
            Object p = cl.loadClass("backend.Posts$Post").getDeclaredConstructor().newInstance();
            p.getClass().getField("id").setLong(p, id);
            p.getClass().getField("ownerId").setLong(p, owner);
            // Time is in seconds since the epoch; for example, an age of 100000 gives a post about
            // 27.8 hours old.
            p.getClass().getField("time").setLong(p, System.currentTimeMillis() / 1000 - age);
            p.getClass().getField("text").set(p, text);
            p.getClass().getField("status").setInt(p, status);
            posts.add(p);
            return p;
        }
    }

    static JsonObject post(long id) throws Exception {
        JsonElement r = api("op=GetMessage&id=" + id + "&uname=supervisor&upw=secret12");
        // Any reply that is not an array, as for a deleted post, yields null; the delete test
        // asserts exactly that.
        return r.isJsonArray() ? r.getAsJsonArray().get(0).getAsJsonObject() : null;
    }

    static boolean hasComment(long id, String text) throws Exception {
        // Throws NullPointerException when the post is gone, because post returns null.
        for (JsonElement k : post(id).getAsJsonArray("MComments"))
            if (k.getAsJsonObject().get("CMText").getAsString().equals(text)) return true;
        return false;
    }

    static RecyclerView feed(MainActivity main) throws Exception {
        RecyclerView list = main.findViewById(R.id.list);
        // The main screens share the stored posts: this screen's own reply is stored when its refresh ends.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // Waits for the refresh to end and for at least one row.
        until("the feed", () -> !refresh.isRefreshing() && list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The row of a post in the list, bound as the list binds it; null if not there. */
    static View row(RecyclerView list, long id) {
        // Builds and binds a new, detached holder rather than looking up a laid-out one. The row
        // is returned whether or not it is on screen, and it shows the adapter's data at the time
        // of the call, so each until poll sees fresh values.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getItemId(i) == id) {
                @SuppressWarnings("unchecked")
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                return holder.itemView;
            }
        return null;
    }

    /** Opens a post by tapping its row in the feed. */
    static MessageActivity open(MainActivity main, long id) throws Exception {
        RecyclerView list = feed(main);
        // row is called again after the wait because each call binds a new holder; relativeLayout1
        // is the area whose click opens the post.
        until("post " + id + " in the feed", () -> row(list, id) != null);
        row(list, id).findViewById(R.id.relativeLayout1).performClick();
        return next(main);
    }

    static int shownComments(MessageActivity screen) {
        ListView list = screen.findViewById(R.id.message_listview);
        // Zero while the adapter is not yet set; the count includes the post itself as well as its
        // comments.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static boolean loginPrompt(android.support.v4.app.FragmentActivity a) {
        // The login prompt is a dialog fragment, so the looper is idled to commit it before the
        // lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentByTag("LoginOrRegister") != null;
    }

    @Test
    public void feedPagesAndRefreshes() throws Exception {
        // Thirty older posts make a second page of the feed.
        for (int i = 0; i < 30; i++) addPost(9000 + i, NIMA, 100000 + i, "An older post number " + i);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = feed(main);
        // The first page holds exactly 25 rows.
        until("the first page", () -> list.getAdapter().getItemCount() == 25);
        assertNotNull(row(list, 501));
        assertNull("waits for a supervisor", row(list, 507));
        // Lays the list out in a 480 by 800 box and then scrolls by a million pixels to reach the
        // last loaded row, which makes the feed ask for the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        java.util.Set<Long> firstPage = new java.util.HashSet<>();
        for (int i = 0; i < 25; i++) firstPage.add(list.getAdapter().getItemId(i));
        list.scrollBy(0, 1000000);
        until("the next page", () -> list.getAdapter().getItemCount() > 25);
        // Row 25 must be new and come from the older posts added above.
        assertFalse(firstPage.contains(list.getAdapter().getItemId(25)));
        assertTrue(list.getAdapter().getItemId(25) >= 9000);

        // Pulling down asks for the first page again: a new post shows at the top.
        addPost(9100, REZA, 0, "Fresh from the oven");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // onRefresh is called directly, as a pull gesture would do.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // An age of 0 makes the new post the newest, so it must become row 0.
        until("the new post", () -> list.getAdapter().getItemId(0) == 9100);
        until("refresh done", () -> !swipe.isRefreshing());
    }

    @Test
    public void openAPostAndComment() throws Exception {
        // A guest sees the post and its comments, and is asked to log in to comment.
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        MessageActivity screen = open(guest, 501);
        until("the post and its comment", () -> shownComments(screen) >= 2);
        type(screen, R.id.emojicon_edit_text, "Lovely colours");
        screen.findViewById(R.id.submit_btn).performClick();
        // Sending as a guest shows the login prompt, and the comment never reaches the server.
        assertTrue(loginPrompt(screen));
        assertFalse(hasComment(501, "Lovely colours"));

        MainActivity main = logIn("nima_t", "nimapass1");
        MessageActivity post = open(main, 501);
        until("comments", () -> shownComments(post) >= 2);
        // The count is taken before sending so that exactly one new row can be expected.
        int before = shownComments(post);
        // A bad word is refused before anything is sent.
        type(post, R.id.emojicon_edit_text, "تو جنده");
        post.findViewById(R.id.submit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(hasComment(501, "تو جنده"));

        type(post, R.id.emojicon_edit_text, "Lovely colours");
        post.findViewById(R.id.submit_btn).performClick();
        android.app.Dialog reply = dialogAfter(null);
        assertEquals("Your comment was sent.", message(reply));
        press(reply, DialogInterface.BUTTON_POSITIVE);
        assertTrue(hasComment(501, "Lovely colours"));
        until("the new comment shown", () -> shownComments(post) == before + 1);
    }

    @Test
    public void likeAndUnlikeFromARow() throws Exception {
        addPost(9300, REZA, 300, "A walk by the river");
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView guestFeed = feed(guest);
        until("the post", () -> row(guestFeed, 9300) != null);
        row(guestFeed, 9300).findViewById(R.id.LikeArea).performClick();
        assertTrue(loginPrompt(guest));

        MainActivity main = logIn("nima_t", "nimapass1");
        RecyclerView list = feed(main);
        until("the post", () -> row(list, 9300) != null);
        View row = row(list, 9300);
        // The like count is read before the click, and later asserted not to be "1", so the "1"
        // shown afterwards comes from this like.
        String count = ((android.widget.TextView) row.findViewById(R.id.txtLike)).getText().toString();
        row.findViewById(R.id.LikeArea).performClick();
        until("liked", () -> {
            try {
                // Polls the server's count and treats any failure as not yet liked.
                return post(9300).get("MLikeCount").getAsInt() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // Advances the main looper's clock by two seconds, so delayed tasks due by then run before
        // the row is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        until("the row shows the like", () -> "1".equals(((android.widget.TextView) row(list, 9300).findViewById(R.id.txtLike)).getText().toString()));
        assertFalse("1".equals(count));

        // A second tap on the like area removes the like, bringing the count back to 0.
        row(list, 9300).findViewById(R.id.LikeArea).performClick();
        until("unliked", () -> {
            try {
                return post(9300).get("MLikeCount").getAsInt() == 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void followReportAndCopyLinkOfSomeoneElsesPost() throws Exception {
        addPost(9301, REZA, 310, "The market on a Friday");
        MainActivity main = logIn("nima_t", "nimapass1");
        MessageActivity post = open(main, 9301);
        until("the post", () -> shownComments(post) >= 1);
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(post);
        // On someone else's post the delete item is hidden and follow is shown; the owner test
        // expects the opposite.
        assertFalse(shadow.getOptionsMenu().findItem(R.id.action_delete_post).isVisible());
        assertTrue(shadow.getOptionsMenu().findItem(R.id.action_Fallow).isVisible());

        shadow.clickMenuItem(R.id.action_Fallow);
        android.app.Dialog reply = dialogAfter(null);
        assertEquals("You will be told of new comments on this post.", message(reply));
        // Following is stored as the string "true" or "false" under Fallow_ plus the post id, and
        // the menu title switches to the Mute string.
        assertEquals("true", ShareData.getData(post, "Fallow_9301", "false"));
        assertEquals(post.getString(R.string.Mute), shadowOf(post).getOptionsMenu().findItem(R.id.action_Fallow).getTitle().toString());
        reply.dismiss();
        shadow.clickMenuItem(R.id.action_Fallow);
        // Each dialogAfter call is passed the dialog seen before it, the pattern used throughout
        // to get the dialog that follows.
        reply = dialogAfter(reply);
        assertEquals("You no longer follow this post.", message(reply));
        assertEquals("false", ShareData.getData(post, "Fallow_9301", "false"));
        reply.dismiss();

        shadow.clickMenuItem(R.id.action_report);
        android.app.Dialog confirm = dialogAfter(reply);
        // A report needs a confirm dialog first, and the server's reply comes in a second dialog.
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        reply = dialogAfter(confirm);
        assertTrue(message(reply).contains("report was sent"));
        reply.dismiss();
        // A second report of the same post is refused.
        shadow.clickMenuItem(R.id.action_report);
        confirm = dialogAfter(reply);
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        reply = dialogAfter(confirm);
        assertTrue(message(reply).contains("already reported"));

        shadow.clickMenuItem(R.id.action_CopyLink);
        ClipboardManager clip = (ClipboardManager) post.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must be the full post link, built from the owner's user name and the
        // post id.
        assertEquals("http://posts.example/post/reza_m/9301", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void ownerMutesClosesCommentsAndDeletes() throws Exception {
        addPost(9302, SARA, 320, "My garden in spring");
        MainActivity main = logIn("sara_k", "sarapass1");
        MessageActivity post = open(main, 9302);
        until("the post", () -> shownComments(post) >= 1);
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(post);
        // The owner's menu is the reverse of the visitor's: delete is shown and follow is hidden.
        assertTrue(shadow.getOptionsMenu().findItem(R.id.action_delete_post).isVisible());
        assertFalse(shadow.getOptionsMenu().findItem(R.id.action_Fallow).isVisible());

        shadow.clickMenuItem(R.id.action_Mute);
        android.app.Dialog reply = dialogAfter(null);
        assertEquals("You will get no notifications of this post.", message(reply));
        // Muting switches the menu title to the UnMute string, and the same item then unmutes.
        assertEquals(post.getString(R.string.UnMute), shadowOf(post).getOptionsMenu().findItem(R.id.action_Mute).getTitle().toString());
        reply.dismiss();
        shadow.clickMenuItem(R.id.action_Mute);
        reply = dialogAfter(reply);
        assertEquals("You will get the notifications of this post.", message(reply));
        reply.dismiss();

        // Closing the comments hides the comment bar; others can no longer comment.
        shadow.clickMenuItem(R.id.Action_Commenting);
        reply = dialogAfter(reply);
        press(reply, DialogInterface.BUTTON_POSITIVE);
        until("comments closed", () -> post.findViewById(R.id.txtCommentIsClosed).getVisibility() == View.VISIBLE);
        // The submit button becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, post.findViewById(R.id.submit_btn).getVisibility());
        // A comment sent straight to the server by another account is refused with error -1.
        JsonObject refused = api("op=SendComment&id=9302&text=hello&sticker=&uname=nima_t&upw=nimapass1").getAsJsonObject();
        assertEquals(-1, refused.get("error").getAsInt());
        // The same menu item opens the comments again once confirmed.
        shadowOf(post).clickMenuItem(R.id.Action_Commenting);
        android.app.Dialog opened = dialogAfter(reply);
        press(opened, DialogInterface.BUTTON_POSITIVE);
        until("comments open", () -> post.findViewById(R.id.submit_btn).getVisibility() == View.VISIBLE);

        shadowOf(post).clickMenuItem(R.id.action_delete_post);
        android.app.Dialog confirm = dialogAfter(opened);
        // The delete is confirmed; the result dialog's positive button then closes the post
        // screen.
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        reply = dialogAfter(confirm);
        assertEquals("Your post was deleted.", message(reply));
        press(reply, DialogInterface.BUTTON_POSITIVE);
        assertTrue(post.isFinishing());
        // The server no longer returns the post, so post gives null.
        assertNull(post(9302));
        RecyclerView list = feed(main);
        // The feed drops the deleted post after its refresh.
        until("gone from the feed", () -> row(list, 9302) == null);
    }
}
