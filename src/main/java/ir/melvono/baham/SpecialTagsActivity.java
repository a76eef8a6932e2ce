/*
 * Shows posts for a set of hashtags under a collapsing image header. onCreate takes the tags JSON,
 * title and picture either from the launching intent or from what ShareData saved last time. When
 * the tags JSON is empty, it fetches them with GetSpecialTags, saves them, and then builds the
 * views. setupViews joins the tag titles into a comma-separated query, requests the matching posts
 * and starts a CursorLoader. The posts listener writes each post into the content provider as
 * PostType 12 on a background thread, then notifies the messages URI so the loader's filtered list
 * can refresh. The tag menu narrows the query to one tag or restores all tags.
 */
package ir.melvono.baham;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.melvono.baham.adapters.R_NewMessageAdapter;
import ir.melvono.baham.classes.HashTag;
import ir.melvono.baham.classes.Messages;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialTagsActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, LoaderManager.LoaderCallbacks<Cursor> {

    RecyclerView recyclerView;
    R_NewMessageAdapter adapter;
    CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    TextView nameView;
    ProgressDialog progressDialog;
    String picUrl, tagsJson, originalTitle;
    List<HashTag> hashTags;
    /**
     * Holds the comma-separated tag titles sent to GetHashtagMessages. It stays empty until
     * setupViews or onTagSelected fills it.
     */
    String tagsQuery = "";
    String currentTitle = "";

    Response.Listener<String> tagsListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            onTagsResponse(response);
        }

        public void onTagsResponse(String response) {

            progressDialog.hide();

            // If the "tags", "title" or "pic" key is missing, getJSONArray or getString throws.
            // The exception is swallowed, so nothing is saved and the views are not set up.
            try {
                JSONObject jsonResponse = new JSONObject(response);
                JSONArray tags = new JSONArray(jsonResponse.getJSONArray("tags").toString());
                String title = jsonResponse.getString("title");
                String pic = jsonResponse.getString("pic");

                // Saved so that a later launch without the FromSpecial extra can read these back
                // in loadSavedTags without a request.
                ShareData.saveData(getBaseContext(), "ST_Tags", tags.toString());
                ShareData.saveData(getBaseContext(), "ST_Title", title);
                ShareData.saveData(getBaseContext(), "ST_Pic", pic);

                // loadSavedTags must run before setupViews, because setupViews parses tagsJson and
                // uses picUrl and currentTitle, which loadSavedTags fills.
                loadSavedTags();
                setupViews();
            } catch (Exception ignore) {
            }

        }

    };
    Response.ErrorListener tagsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.hide();
            SpecialTagsActivity.this.runOnUiThread(() -> onTagsErrorUi());
        }

        private void onTagsErrorUi() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_tags);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.ActionBarColor, R.color.Blue);

        Bundle extras = getIntent().getExtras();
        // Having no extras and having FromSpecial false both fall back to the values saved from
        // the last GetSpecialTags response.
        if (extras == null) {
            loadSavedTags();
        } else {
            if (extras.getBoolean("FromSpecial")) {
                originalTitle = extras.getString("Title");
                currentTitle = originalTitle;
                picUrl = extras.getString("PicURL");
                tagsJson = extras.getString("Data");
            } else {
                loadSavedTags();
            }
        }
        // An empty tagsJson means nothing has been saved yet. In that case the tags are requested,
        // and setupViews runs later from tagsListener. Otherwise the views are built straight
        // away. progressDialog is created only on the request path, and it is used only by the
        // tags listeners.
        if (tagsJson.equals("")) {
            progressDialog = Public_Function.DefinePD(this);
            progressDialog.show();
            MainNetwork.GetSpecialTags(this, tagsListener, tagsErrorListener);
        } else {
            setupViews();
        }
    }

    private void loadSavedTags() {
        tagsJson = ShareData.getData(getBaseContext(), "ST_Tags", "");
        picUrl = ShareData.getData(getBaseContext(), "ST_Pic", "");
        originalTitle = ShareData.getData(getBaseContext(), "ST_Title", "");
        currentTitle = originalTitle;
    }

    private void setupViews() {
        ImageView imgHeader = (ImageView) findViewById(R.id.imgHeader);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        Gson gson = new GsonBuilder().create();
        hashTags = new ArrayList<>();
        // Replaces the freshly made empty list with the parsed tags, each giving its title through
        // getHtitle.
        hashTags = gson.fromJson(tagsJson, new TypeToken<List<HashTag>>() {
        }.getType());
        // The query is built only when it is shorter than 2 characters after trimming, so an
        // existing query is kept. With tags "a" and "b", the loop gives ",a,b", and substring(1)
        // drops the leading comma to leave "a,b".
        if (tagsQuery.trim().length() < 2) {
            for (HashTag tag : hashTags) {
                tagsQuery = String.format("%s,%s", tagsQuery, tag.getHtitle());
            }
            tagsQuery = tagsQuery.substring(1);
        }

        ImageLoader.getInstance().displayImage(picUrl, imgHeader, options);
        nameView = (TextView) findViewById(R.id.txtName);

        nameView.setText(currentTitle);
        // The name view stays hidden while all tags are shown; onTagSelected makes it visible when
        // a single tag is chosen.
        nameView.setVisibility(View.GONE);

        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.trance));
        // This listener only switches the collapsing title. The activity's own onOffsetChanged,
        // which controls pull-to-refresh, is registered separately in onResume.
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> updateToolbarTitle(layout, verticalOffset));
        collapsingToolbar.setCollapsedTitleGravity(GravityCompat.START);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no cursor; onLoadFinished swaps in the loader's cursor once the
        // provider query returns.
        adapter = new R_NewMessageAdapter(this, null, null);
        recyclerView.setAdapter(adapter);
        getSupportLoaderManager().initLoader(0, null, this);

        findViewById(R.id.btn_tag).setOnClickListener((v) -> showTagMenu(v));

        MainNetwork.GetHashtagMessages(getBaseContext(), postsListener, postsErrorListener, tagsQuery);
        mSwipeRefreshLayout.setOnRefreshListener(() -> reloadPosts());
        // The refresh spinner stays on until postsListener or postsErrorListener turns it off.
        mSwipeRefreshLayout.setRefreshing(true);

    }

    private void updateToolbarTitle(AppBarLayout layout, int verticalOffset) {
        // The toolbar counts as collapsed once the offset's magnitude reaches the total scroll
        // range. Only then is the title shown, padded by two leading spaces.
        if (Math.abs(verticalOffset) >= layout.getTotalScrollRange())
            collapsingToolbar.setTitle("  " + currentTitle);// Collapsed
        else collapsingToolbar.setTitle(null);//Expanded
    }

    private void showTagMenu(View v) {
        // The array is one slot longer than the tag list. The last slot holds the "show all posts"
        // entry, so which == hashTags.size() identifies that choice.
        String[] tagItems = new String[hashTags.size() + 1];
        for (int i = 0; i < hashTags.size(); i++)
            tagItems[i] = hashTags.get(i).getHtitle();
        tagItems[hashTags.size()] = getString(R.string.ShowAllPosts);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(tagItems, (dialog, which) -> onTagSelected(tagItems, dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onTagSelected(String[] tagItems, DialogInterface dialog, int which) {
        // For example, with 3 tags, choosing item 3 rebuilds the full comma-joined query and
        // restores the original title. Choosing items 0 to 2 narrows the query to that single tag.
        if (which == hashTags.size()) {
            tagsQuery = "";
            for (HashTag tag : hashTags) {
                tagsQuery = String.format("%s,%s", tagsQuery, tag.getHtitle());
            }
            tagsQuery = tagsQuery.substring(1);

            nameView.setVisibility(View.GONE);
            currentTitle = originalTitle;
        } else {
            // A single tag title becomes both the query and the title shown when the toolbar is
            // collapsed.
            tagsQuery = tagItems[which];
            currentTitle = tagsQuery;
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(tagsQuery);
        }

        MainNetwork.GetHashtagMessages(getBaseContext(), postsListener, postsErrorListener, tagsQuery);
        mSwipeRefreshLayout.setRefreshing(true);
        // Restarting loader 0 reruns the provider query, so the list is read again for the newly
        // selected tags.
        getSupportLoaderManager().restartLoader(0, null, SpecialTagsActivity.this);
    }

    private void reloadPosts() {

        MainNetwork.GetHashtagMessages(getBaseContext(), postsListener, postsErrorListener, tagsQuery);
        mSwipeRefreshLayout.setRefreshing(true);
    }

    List<Messages> messages = new ArrayList<>();
    Response.Listener<String> postsListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            onPostsResponse(response);
        }

        public void onPostsResponse(String response) {
            if (isFinishing()) return;
            mSwipeRefreshLayout.setRefreshing(false);

            try {
                // Parsing and provider writes run on a new thread, off the UI thread. Failures
                // inside it are caught in parsePosts, not by this catch.
                new Thread(() -> parsePosts(response)).start();
            } catch (Exception e) {
            }
        }

        private void parsePosts(String response) {
            try {
                Gson gson = new GsonBuilder().create();

                messages = new ArrayList<>();
                messages = gson.fromJson(response, new TypeToken<List<Messages>>() {
                }.getType());

                // Deletes earlier rows with PostType 12 from CONTENT_URI_Comments2 before this
                // batch is written.
                getContentResolver().delete(BahamContentProvider.CONTENT_URI_Comments2, "PostType=?", new String[]{"12"});

                for (int i = 0; i < messages.size(); i++) {
                    ContentValues values = new ContentValues();
                    // Numeric fields arrive as strings and are converted with valueOf. A
                    // non-numeric value throws, which ends the whole loop in the outer catch and
                    // leaves the rows already written in place.
                    values.put("_id", Long.valueOf(messages.get(i).MID));
                    values.put("MessageText", messages.get(i).MText);
                    values.put("MessageTime", Long.valueOf(messages.get(i).MTime));
                    values.put("MessageOwnerID", Long.valueOf(messages.get(i).MOwnerID));
                    values.put("MessageOwnerName", messages.get(i).MOwnerName);
                    values.put("MessageOwnerPic", messages.get(i).MOwnerPic);
                    values.put("MessageLikeCount", Integer.valueOf(messages.get(i).MLikeCount));
                    values.put("MessageCommentCount", Integer.valueOf(messages.get(i).MCommentsCount));
                    values.put("medialist", messages.get(i).medialist);
                    values.put("mlocaltime", System.currentTimeMillis());
                    values.put("PostType", 12);

                    // The feature and viewed values are optional per post: a failure on either is
                    // ignored, and the rest of the row is still written.
                    try {
                        values.put("mfeature", Integer.valueOf(messages.get(i).feature));
                    } catch (Exception ignore) {
                    }

                    try {
                        values.put("ViewRepport", messages.get(i).viewed);
                    } catch (Exception ignore) {
                    }

                    // A post whose MVideo is longer than 5 characters is stored with its videopic
                    // as the picture; otherwise MPic is used.
                    if (messages.get(i).MVideo.length() > 5)
                        values.put("MessagePic", messages.get(i).videopic);
                    else
                        values.put("MessagePic", messages.get(i).MPic);

                    values.put("MessageStatus", Integer.valueOf(messages.get(i).MStatus));
                    // Every row written by this screen is stored with MessageType -5 and PostType
                    // 12.
                    values.put("MessageType", -5);
                    values.put("MessageVideo", messages.get(i).MVideo);

                    // A post another screen already keeps moves to this page.
                    if (getBaseContext().getContentResolver().update(BahamContentProvider.CONTENT_URI_Messages, values, "_id=?", new String[]{values.getAsString("_id")}) == 0)
                        getBaseContext().getContentResolver().insert(BahamContentProvider.CONTENT_URI_Messages, values);
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            // This runs even after a parsing failure, so the loader re-queries and shows whatever
            // rows were written.
            getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Messages, null);
        }

    };
    Response.ErrorListener postsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The _id column and the sort column are qualified with the New_Joke table name.
        String[] my_projection = new String[]{"New_Joke._id",
                "MessageText",
                "MessageTime",
                "MessageOwnerID",
                "MessageOwnerName",
                "MessageOwnerPic",
                "MessageLikeCount",
                "MessageCommentCount",
                "MessagePic",
                "mylike",
                "MessageVideo",
                "MessageType",
                "medialist",
                "mfeature",
                "ViewRepport",
                "MessageStatus",
                "PID"
        };

        // Only rows with MessageStatus 1 and PostType 12 are loaded, ordered by mlocaltime
        // ascending. parsePosts sets mlocaltime to the write time in loop order, so rows roughly
        // keep the order of the response.
        CursorLoader cursorLoader = new CursorLoader(getBaseContext(),
                BahamContentProvider.CONTENT_URI_Messages,
                my_projection,
                "MessageStatus=? AND PostType=?",
                new String[]{"1", "12"},
                "New_Joke.mlocaltime");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Pull-to-refresh is enabled only when the app bar is fully expanded, at offset 0; any
        // collapse disables it.
        if (i == 0) {
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added in onResume and removed in onPause, so the refresh toggle follows
        // the app bar only while the screen is in the foreground.
        appBar.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appBar.removeOnOffsetChangedListener(this);
    }
}
