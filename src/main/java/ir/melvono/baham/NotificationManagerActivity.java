/*
 * Shows unread event notifications from the app's content provider and fetches newer events from
 * the server into that provider. onCreate starts a CursorLoader on CONTENT_URI_Events and calls
 * loadEvents. loadEvents picks a starting id from the saved "LEID" value, or else from the highest
 * local _id, and passes it to MainNetwork.Get_Events. eventsListener parses the JSON reply into
 * mEvent objects, inserts each one as a row with EStatus 1, saves its id as the new LEID and
 * notifies observers of the events URI. onLoadFinished switches the empty-state layout and the
 * mark-all-read item, and opening a row or choosing mark-all sets EStatus to 2.
 */
package ir.melvono.baham;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.fabric.sdk.android.services.common.SafeToast;

import ir.melvono.baham.adapters.NotificationsAdapter;
import ir.melvono.baham.classes.mEvent;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.enums.NotificationGroup;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.ShareData;

import java.util.List;

public class NotificationManagerActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    NotificationsAdapter adapter;
    ProgressBar progressBar;
    Toolbar toolbar;
    LinearLayout allDoneLayout;
    ListView listView;
    MenuItem refreshItem;
    MenuItem doneAllItem;
    /**
     * Keeps the last load's emptiness so onCreateOptionsMenu can set the done-all item correctly
     * when the menu is built after the loader has finished. It starts true, so the item stays
     * hidden until rows arrive.
     */
    boolean noEvents = true;
    Response.Listener<String> eventsListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            // The network reply can arrive after the user has left, so all UI work is skipped once
            // the activity is finishing.
            if (NotificationManagerActivity.this.isFinishing())
                return;
            // Each indicator reset has its own try, so a failure in one does not skip the other or
            // the parsing below. For example, refreshItem is still null when the menu has not been
            // created yet.
            try {
                mSwipeRefreshLayout.setRefreshing(false);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                MenuItemCompat.setActionView(refreshItem, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ContentValues values;
            Gson gson = new GsonBuilder().create();

            try {
                // The TypeToken carries the generic List<mEvent> type so Gson builds mEvent
                // objects. Any parse error, or a null list that fails in the loop, falls into the
                // empty catch below. Rows already inserted stay, and notifyChange is skipped.
                List<mEvent> EventList = gson.fromJson(response, new TypeToken<List<mEvent>>() {
                }.getType());

                for (mEvent e : EventList) {
                    values = new ContentValues();
                    values.put("_id", Long.valueOf(e.getId()));
                    values.put("PID", Long.valueOf(e.getPost_id()));
                    values.put("PText", e.getPost_text());
                    values.put("UID", Long.valueOf(e.getUser_id()));
                    values.put("UName", e.getUsername());
                    values.put("EType", e.getEvent_type());
                    // Unread rows move to 2 in openEventMessage and through the done-all item, and
                    // the seen screen deletes rows that have 2.
                    values.put("EStatus", 1);  // 1: new, 2: marked read
                    values.put("ProfilePic", e.getProfilePic());
                    getContentResolver().insert(BahamContentProvider.CONTENT_URI_Events, values);
                    // LEID is overwritten on every pass, so after the loop it holds the id of the
                    // last event in list order. For example, ids 40, 41, 42 leave "42", which
                    // loadEvents sends with the next request.
                    ShareData.saveData(getBaseContext(), "LEID", String.valueOf(e.getId()));
                }
                // One change notification is sent for the whole batch rather than one for each
                // insert.
                getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Events, null);

            } catch (Exception e) {
            }


        }
    };
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * On a network error only the refresh indicators are reset. The list keeps its current rows
     * and no message is shown.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (NotificationManagerActivity.this.isFinishing())
                return;
            try {
                mSwipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                MenuItemCompat.setActionView(refreshItem, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Order matters here. The adapter gets a null cursor before initLoader so onLoadFinished has
     * something to swap into. The swipe spinner is turned on before loadEvents and is turned off
     * by either listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_manager);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.Notifications));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.ShowOld).setOnClickListener(v -> {
            showSeenNotifications(v);
        });
        progressBar = findViewById(R.id.myprogressBar);
        listView = findViewById(R.id.list);
        allDoneLayout = findViewById(R.id.lnAllDone);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.ActionBarColor, R.color.Blue);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            reloadEvents();
        });
        mSwipeRefreshLayout.setRefreshing(true);


        // Starts with no cursor and empty from/to mappings. The last argument is false here, while
        // the seen screen passes true.
        adapter = new NotificationsAdapter(getBaseContext(), R.layout.notif_onerow, null, new String[0], new int[0], 0, false);
        listView.setAdapter(adapter);

        getSupportLoaderManager().initLoader(0, null, this);


        loadEvents();


        listView.setOnItemClickListener((parent, view, position, id) -> {
            openEventMessage(parent, view, position, id);
        });

        // Clears the post notification group from the status bar while this screen is open. A
        // failure is only logged.
        try {
            NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notifManager.cancel(NotificationGroup.Post.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSeenNotifications(View v) {
        startActivity(new Intent(getBaseContext(), NotificationManagerSeenActivity.class));
    }

    /**
     * Runs on the swipe gesture. The request goes out first, and the spinner is then kept on until
     * a listener stops it.
     */
    private void reloadEvents() {
        loadEvents();

        mSwipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Reads PID and EType from the cursor row at the tapped position. The list's own id argument
     * is not used.
     */
    private void openEventMessage(final AdapterView<?> parent, final View view, final int position, final long id) {
        Cursor c = adapter.getCursor();
        c.moveToPosition(position);
        long id_message = c.getLong(c.getColumnIndex("PID"));
        int et = c.getInt(c.getColumnIndex("EType"));
        // For every other event type this becomes the saved "MyID", which is 0 when none is
        // stored. The value must be a numeric string for Long.valueOf to parse it.
        long OWNERID = -1L;
        // event type 3 keeps the owner id at -1
        if (et != 3)
            OWNERID = Long.valueOf(ShareData.getData(getBaseContext(), "MyID", "0"));


        Intent intent = new Intent(getBaseContext(), MessageActivity.class);
        intent.putExtra("id", id_message);
        intent.putExtra("MOwnerID", Long.valueOf(ShareData.getData(getBaseContext(), "MyID", "0")));
        intent.putExtra("MessageOwnerID", OWNERID);
        // Only this screen passes mystatus. The seen screen starts the same activity without it.
        intent.putExtra("mystatus", -1);
        startActivity(intent);

        // Runs after the message screen is started. It marks every unread row with the same PID as
        // read, not only the tapped one.
        ContentValues values = new ContentValues();
        values.put("EStatus", 2);           // 2: marked read
        getContentResolver().update(BahamContentProvider.CONTENT_URI_Events, values, "PID=? AND EStatus=?", new String[]{String.valueOf(id_message), String.valueOf(1)});
    }

    /**
     * Starting id: LEID if it is positive, else the largest _id from CONTENT_URI_Events2 if that
     * is positive, else "0". For example, LEID "0" and a newest local _id of 57 gives a request
     * from "57". LEID is parsed as an int, so it must be a numeric string within int range.
     */
    private void loadEvents() {
        String MID = "0";
        int leid = Integer.valueOf(ShareData.getData(getBaseContext(), "LEID", "0"));
        if (leid > 0) {
            MID = String.valueOf(leid);
        } else {
            // A LIMIT is added to the sort clause so that at most one row, the highest _id, comes
            // back.
            Cursor cursor = getContentResolver().query(BahamContentProvider.CONTENT_URI_Events2, new String[]{"_id"}, null, null, "_id DESC LIMIT 0,1");
            cursor.moveToFirst();
            String MMID;
            // If the table is empty, the cursor is already after the last row and MID stays "0".
            if (!cursor.isAfterLast()) {
                MMID = cursor.getString(cursor.getColumnIndex("_id"));
                // An _id that is not numeric or not positive is ignored, and the request starts
                // from "0".
                try {
                    int mid = Integer.valueOf(MMID);
                    if (mid > 0) {
                        MID = MMID;
                    }

                } catch (Exception e) {
                }

            }
            cursor.close();
        }
        MainNetwork.Get_Events(getBaseContext(), eventsListener, errorListener, MID, false);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // SQL aggregates: GROUP_CONCAT joins the profile pictures within a group, Tedad counts
        // distinct users and Event_Tedad counts distinct event types. The grouping and any
        // filtering come from the provider behind this URI, since selection and sort are null
        // here.
        String[] projection = {
                "_id",
                "PID",
                "PText",
                "UID",
                "UName",
                "EType",
                "GROUP_CONCAT(ProfilePic) AS ProfilePic",
                "Count(DISTINCT(UID)) AS Tedad",
                "Count(DISTINCT(EType)) AS Event_Tedad"
        };
        return new CursorLoader(getBaseContext(), BahamContentProvider.CONTENT_URI_Events, projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves closing the old cursor to the loader, which owns it.
        adapter.swapCursor(data);
        progressBar.setVisibility(View.GONE);
        // A null cursor leaves the empty-state layout and the menu item as they were.
        if (data != null) {

            if (data.getCount() > 0) {
                noEvents = false;
                allDoneLayout.setVisibility(View.GONE);
                // doneAllItem is null until the menu is created. The catch covers that case, and
                // noEvents carries the state over to onCreateOptionsMenu.
                try {
                    doneAllItem.setVisible(true);

                } catch (Exception e) {
                }
            } else {
                allDoneLayout.setVisibility(View.VISIBLE);
                noEvents = true;
                try {
                    doneAllItem.setVisible(false);

                } catch (Exception e) {
                }
            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_done_all:
                ContentValues values = new ContentValues();
                values.put("EStatus", 2);           // 2: marked read
                // Marks every unread row as read in one update, whatever its PID.
                getContentResolver().update(BahamContentProvider.CONTENT_URI_Events, values, "EStatus=?", new String[]{String.valueOf(1)});
                SafeToast.makeText(getBaseContext(), getString(R.string.marked_all_as_read), Toast.LENGTH_LONG).show();
                break;
            case R.id.action_refresh:
                mSwipeRefreshLayout.setRefreshing(true);
                // Replaces the refresh icon with a progress view until one of the listeners clears
                // it.
                MenuItemCompat.setActionView(refreshItem, R.layout.indeterminate_progress_action);
                loadEvents();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notif, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        doneAllItem = menu.findItem(R.id.action_done_all);
        // Uses noEvents because the loader may already have finished before this menu existed.
        if (noEvents)
            doneAllItem.setVisible(false);
        else
            doneAllItem.setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
