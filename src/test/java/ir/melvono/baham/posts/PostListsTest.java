/*
 * Opens the main menu's post lists, hashtag screens, curated tags, profiles, notifications and
 * in-app links, and checks which seed posts each one shows and leaves out. The list helper, which
 * MorePostJobsTest also uses, loads the feed, picks a menu item and returns the list screen it
 * opened. posts picks the RecyclerView id for each kind of screen and waits for a minimum item
 * count. link starts LinkActivity with a VIEW intent, as the system would. Rows are looked up with
 * FeedJobsTest.row, which the tests treat as null when a post is absent.
 */
package ir.melvono.baham.posts;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.posts.FeedJobsTest.addPost;
import static ir.melvono.baham.posts.FeedJobsTest.feed;
import static ir.melvono.baham.posts.FeedJobsTest.row;
import static ir.melvono.baham.posts.FeedJobsTest.shownComments;
import static ir.melvono.baham.posts.PostJobsTest.api;
import static ir.melvono.baham.Screens.logIn;
import static ir.melvono.baham.posts.PostJobsTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.melvono.baham.ActivityWithFragment;
import ir.melvono.baham.HashTagMessagesActivity;
import ir.melvono.baham.LinkActivity;
import ir.melvono.baham.MainActivity;
import ir.melvono.baham.MessageActivity;
import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.SpecialTagsActivity;

/** The post lists of the main screen's "Post lists" menu, hashtags, specials and in-app links. */
@RunWith(RobolectricTestRunner.class)
public class PostListsTest {

    /**
     * Picks an item of the "Post lists" menu and returns the list screen it opens. A post is kept
     * once on the device, under the list that got it last: the feed comes first.
     */
    static ActivityWithFragment list(MainActivity main, int item) throws Exception {
        // Loading the feed first means the list's fetch comes last, so its posts are filed under
        // the list and not the feed.
        feed(main);
        // Rebuilding the menu and idling makes item visibility match the current login.
        main.invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.MenuItem menuItem = toolbarMenu(main).findItem(item);
        // A hidden item means the logged-in role cannot open that list.
        assertTrue(menuItem.isVisible());
        // Calls the menu handler directly instead of clicking the toolbar.
        main.onOptionsItemSelected(menuItem);
        ActivityWithFragment screen = next(main);
        // The list screen's title must equal the menu item's title.
        assertEquals(menuItem.getTitle().toString(), String.valueOf(screen.getSupportActionBar().getTitle()));
        return screen;
    }

    /** The main screen's menu as its toolbar shows it. */
    static android.view.Menu toolbarMenu(MainActivity main) {
        return ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    static RecyclerView posts(Activity screen, int atLeast) throws Exception {
        // Specials-tag and profile screens use their own RecyclerView ids; every other screen uses
        // R.id.list.
        RecyclerView list = screen.findViewById(screen instanceof SpecialTagsActivity ? R.id.my_recycler_view
                : screen instanceof ProfileActivity ? R.id.profile_posts : R.id.list);
        // Polls until the adapter is set and holds at least atLeast items.
        until("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= atLeast);
        return list;
    }

    static Activity link(String url) {
        // Builds LinkActivity with a VIEW intent for the URL, as the system would deliver a tapped
        // link.
        return Robolectric.buildActivity(LinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
    }

    @Test
    public void postListsFromTheMainMenu() throws Exception {
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A guest's menu hides the Liked list.
        assertFalse(toolbarMenu(guest).findItem(R.id.menu_list_Liked).isVisible());

        // Each list must show its own post and leave out a post of the list checked before it.
        RecyclerView videos = posts(list(guest, R.id.menu_list_Video), 1);
        assertNotNull(row(videos, 503));
        assertNull(row(videos, 501));
        RecyclerView sponsored = posts(list(guest, R.id.menu_list_Supported), 1);
        assertNotNull(row(sponsored, 505));
        assertNull(row(sponsored, 503));
        RecyclerView medals = posts(list(guest, R.id.menu_list_MedalPosts), 1);
        assertNotNull(row(medals, 506));
        assertNull(row(medals, 505));

        // Hashtags: a tapped tag opens its posts.
        ActivityWithFragment tags = list(guest, R.id.menu_list_Hashtags);
        RecyclerView tagList = posts(tags, 3);
        // Measures and lays out the list at 480x2000, because a RecyclerView has no child views
        // until it is laid out.
        tagList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        tagList.layout(0, 0, 480, 2000);
        View travel = null;
        // Stops at the first tag whose title contains "travel".
        for (int i = 0; i < tagList.getChildCount() && travel == null; i++) {
            View tagRow = tagList.getChildAt(i);
            if (((TextView) tagRow.findViewById(R.id.txt_tag_title)).getText().toString().contains("travel")) travel = tagRow;
        }
        assertNotNull(travel);
        travel.performClick();
        HashTagMessagesActivity tagged = next(tags);
        RecyclerView tagPosts = posts(tagged, 2);
        assertNotNull(row(tagPosts, 502));
        assertNotNull(row(tagPosts, 503));
        assertNull(row(tagPosts, 501));

        // A logged-in member's Liked list holds the post that account liked.
        MainActivity member = logIn("nima_t", "nimapass1");
        RecyclerView liked = posts(list(member, R.id.menu_list_Liked), 1);
        assertNotNull(row(liked, 501));
        assertNull(row(liked, 502));
    }

    @Test
    public void supervisorApprovesAndRejectsAndSeesReports() throws Exception {
        // Both posts are seeded with a trailing 0, and the test expects them in the supervisor's
        // waiting list.
        addPost(9400, 13, 400, "Please approve me", 0);
        addPost(9401, 13, 410, "Please reject me", 0);
        MainActivity main = logIn("supervisor", "secret12");
        ActivityWithFragment manage = list(main, R.id.menu_list_PostManage);
        RecyclerView waiting = posts(manage, 2);
        until("the waiting posts", () -> row(waiting, 9400) != null && row(waiting, 9401) != null);
        View approve = row(waiting, 9400);
        assertEquals(View.VISIBLE, approve.findViewById(R.id.btn_taiid).getVisibility());
        approve.findViewById(R.id.btn_taiid).performClick();
        // inFeed throws on a failed call; returning false keeps until polling.
        until("approved", () -> {
            try {
                return PostJobsTest.inFeed(9400);
            } catch (Exception e) {
                return false;
            }
        });
        // An approved post leaves the waiting list.
        until("gone from the waiting list", () -> row(waiting, 9400) == null);
        row(waiting, 9401).findViewById(R.id.btn_rad).performClick();
        until("rejected", () -> row(waiting, 9401) == null);
        assertFalse(PostJobsTest.inFeed(9401));

        RecyclerView reported = posts(list(main, R.id.menu_list_Report), 1);
        assertNotNull(row(reported, 508));
        // The reported comments come under the "bad comments" pseudo-post, which opens them.
        RecyclerView comments = posts(list(main, R.id.menu_list_ReportedComments), 1);
        // The pseudo-post is the row with id -10.
        until("the pseudo-post", () -> row(comments, -10) != null);

        // Someone else is refused the supervisor's lists.
        assertEquals(-1, api("op=Get_Messages&list=Manage&offset=0&uname=nima_t&upw=nimapass1").getAsJsonObject().get("error").getAsInt());
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        PostJobsTest.startPicasso();
        // The manifest sends the app's links to LinkActivity.
        for (String url : new String[]{"baham://posts.example/post/reza_m/502", "http://posts.example/reza_m"}) {
            // Resolving through the package manager checks the manifest's intent filters for both
            // link forms.
            ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
            assertNotNull(url, info);
            assertEquals(LinkActivity.class.getName(), info.activityInfo.name);
        }

        Activity post = link("baham://posts.example/post/reza_m/502");
        // The post link hands off to MessageActivity and finishes itself.
        assertTrue(post.isFinishing());
        MessageActivity message = next(post);
        until("the post", () -> shownComments(message) >= 1);

        Activity profileLink = link("http://posts.example/reza_m");
        // The profile link starts its screen only after an asynchronous lookup, so the test peeks
        // without consuming the intent until it appears.
        until("the profile opened", () -> shadowOf(profileLink).peekNextStartedActivity() != null);
        Intent profile = shadowOf(profileLink).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Compares through String.valueOf so the check holds whatever type the userid extra has.
        assertEquals("12", String.valueOf(profile.getExtras().get("userid")));

        Activity specialsLink = link("baham://posts.example/specials/all");
        ActivityWithFragment specials = next(specialsLink);
        ViewGroup banners = specials.findViewById(R.id.Parent);
        // The specials screen must show at least three children.
        until("the specials", () -> banners.getChildCount() >= 3);

        Activity tagsLink = link("baham://posts.example/tags/all");
        SpecialTagsActivity curated = next(tagsLink);
        RecyclerView tagPosts = posts(curated, 3);
        // The curated tags list must include 501 and 503 and leave out 504.
        until("nature and travel posts", () -> row(tagPosts, 501) != null && row(tagPosts, 503) != null);
        assertNull(row(tagPosts, 504));
    }

    @Test
    public void giftCardLink() throws Exception {
        MainActivity main = logIn("reza_m", "rezapass1");
        // The gift link first asks for confirmation, and the result arrives in a second dialog.
        Activity gift = link("baham://posts.example/giftcard/GIFT250");
        android.app.Dialog confirm = dialogAfter(null);
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        android.app.Dialog reply = dialogAfter(confirm);
        assertTrue(message(reply).contains("250 coins"));
        press(reply, DialogInterface.BUTTON_POSITIVE);
        assertTrue(gift.isFinishing());
        // A used card is refused.
        Activity again = link("baham://posts.example/giftcard/GIFT250");
        confirm = dialogAfter(reply);
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        reply = dialogAfter(confirm);
        assertTrue(message(reply).contains("already been used"));
        assertNotNull(main);
        assertNotNull(again);
    }

    @Test
    public void profileListsTheUsersPosts() throws Exception {
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = FeedJobsTest.feed(guest);
        until("reza_m's post", () -> row(feed, 502) != null);
        // The owner's picture on a row opens the owner's profile.
        row(feed, 502).findViewById(R.id.UserImage).performClick();
        ProfileActivity profile = next(guest);
        RecyclerView posts = posts(profile, 3);
        until("reza_m's posts", () -> row(posts, 502) != null && row(posts, 506) != null);
        // The profile lists only its owner's posts.
        assertNull(row(posts, 501));
        assertNull(row(posts, 503));
        // A post of the list opens with its comments.
        row(posts, 502).findViewById(R.id.relativeLayout1).performClick();
        MessageActivity post = next(profile);
        until("the post", () -> shownComments(post) >= 1);
    }

    @Test
    public void notificationsOfMyPostsAndTheReadList() throws Exception {
        // Seeds post 9500, then a like and a comment from two other accounts; each API call must
        // answer with error 0.
        addPost(9500, 11, 500, "A quiet evening");
        assertEquals(0, api("op=Set_Like_or_Unlike&id=9500&like=1&uname=reza_m&upw=rezapass1").getAsJsonObject().get("error").getAsInt());
        assertEquals(0, api("op=SendComment&id=9500&text=Beautiful&sticker=&uname=nima_t&upw=nimapass1").getAsJsonObject().get("error").getAsInt());
        MainActivity main = logIn("sara_k", "sarapass1");
        // The notification of the background sync opens the notifications screen.
        Activity notifications = Robolectric.buildActivity(ir.melvono.baham.NotificationManagerActivity.class,
                new Intent(main, ir.melvono.baham.NotificationManagerActivity.class)).setup().get();
        android.widget.ListView list = notifications.findViewById(R.id.list);
        until("the post's notification", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 1);
        // The first notification must have a positive row id.
        long first = list.getAdapter().getItemId(0);
        assertTrue(first > 0);
        // Clicking a notification opens its post in MessageActivity.
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(notifications).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        boolean mine = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter is backed by a cursor, and getItem moves that cursor to row i before PID
            // is read.
            android.database.Cursor c = (android.database.Cursor) list.getAdapter().getItem(i);
            if (c.getLong(c.getColumnIndex("PID")) == 9500) mine = true;
        }
        assertTrue(mine);

        // Read notifications are listed on their own screen.
        notifications.findViewById(R.id.ShowOld).performClick();
        Activity seen = next(notifications);
        android.widget.ListView readList = seen.findViewById(R.id.list);
        // Waits until that list holds at least one notification.
        until("the read notification", () -> readList.getAdapter() != null && readList.getAdapter().getCount() >= 1);
    }
}
