/*
 * Lists event notifications that have already been read and lets the user open them or delete
 * them. A CursorLoader on CONTENT_URI_Events4 feeds the same adapter class as the unread screen,
 * with its last flag set to true. The shared layout is reused, with the old-notifications button,
 * the empty-state layout and swipe refresh turned off. Deletes go to CONTENT_URI_Events, either
 * every EStatus 2 row from the menu or every row with one PID from the long-press menu. Each
 * delete comes after a confirmation dialog and is followed by a notifyChange on
 * CONTENT_URI_Events4.
 */
package ir.melvono.baham;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import ir.melvono.baham.adapters.NotificationsAdapter;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.share.ShareData;

public class NotificationManagerSeenActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    NotificationsAdapter adapter;
    ProgressBar progressBar;
    ListView listView;
    MenuItem deleteItem;
    /**
     * Carries the last load's emptiness into onCreateOptionsMenu, because the loader may finish
     * before the menu exists.
     */
    boolean noEvents = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_manager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.ReadedNotif));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // Hides the parts of the shared layout that only the unread screen uses. The swipe layout
        // is disabled, so pulling down does nothing here.
        findViewById(R.id.ShowOld).setVisibility(View.GONE);
        findViewById(R.id.lnAllDone).setVisibility(View.GONE);
        findViewById(R.id.rel_baba).setBackgroundColor(getResources().getColor(R.color.sticker_diver));
        findViewById(R.id.activity_main_swipe_refresh_layout).setEnabled(false);
        progressBar = findViewById(R.id.myprogressBar);
        listView = findViewById(R.id.list);
        // Enables the long-press menu that deletes a single post's events.
        registerForContextMenu(listView);

        adapter = new NotificationsAdapter(getBaseContext(), R.layout.notif_onerow, null, new String[0], new int[0], 0, true);
        listView.setAdapter(adapter);


        getSupportLoaderManager().initLoader(0, null, this);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            openEventMessage(parent, view, position, id);
        });
    }

    private void openEventMessage(AdapterView<?> parent, View view, int position, long id) {
        Cursor c = adapter.getCursor();
        c.moveToPosition(position);
        long id_message = c.getLong(c.getColumnIndex("PID"));
        int et = c.getInt(c.getColumnIndex("EType"));
        long OWNERID = -1L;
        // event type 3 keeps the owner id at -1
        if (et != 3)
            OWNERID = Long.valueOf(ShareData.getData(getBaseContext(), "MyID", "0"));


        Intent intent = new Intent(getBaseContext(), MessageActivity.class);
        intent.putExtra("id", id_message);
        intent.putExtra("MOwnerID", Long.valueOf(ShareData.getData(getBaseContext(), "MyID", "0")));
        intent.putExtra("MessageOwnerID", OWNERID);
        // No mystatus extra is sent and no status is updated, because these rows are already read.
        startActivity(intent);

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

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
        // Selection and sort are null, so the provider behind CONTENT_URI_Events4 decides which
        // rows appear and how they are grouped.
        return new CursorLoader(getBaseContext(), BahamContentProvider.CONTENT_URI_Events4, projection, null, null, null);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);

        progressBar.setVisibility(View.GONE);
        // data is used without a null check. When the count is zero the no-read text is shown, and
        // this method does not hide it again later.
        if (data.getCount() <= 0) {
            findViewById(R.id.txtNoReadedText).setVisibility(View.VISIBLE);

        }
        // deleteItem is null until the menu has been inflated. The catch covers that case, and
        // noEvents keeps the state for onCreateOptionsMenu.
        try {
            if (data.getCount() > 0) {
                noEvents = false;
                deleteItem.setVisible(true);
            } else {
                noEvents = true;
                deleteItem.setVisible(false);
            }

        } catch (Exception e) {
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_delete:
                AlertDialog alertDialog = new AlertDialog.Builder(NotificationManagerSeenActivity.this).create();
                alertDialog.setMessage(getResources().getString(R.string.AreYouSureDeleteAll));
                // No only closes the dialog. Yes deletes every read row.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.No_Friend_NO), (dialog, which) -> {
                    dismissDialog(dialog, which);
                });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.No_Friend_Yes), (dialog, which) -> {
                    deleteAllSeen(dialog, which);
                });
                alertDialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void deleteAllSeen(DialogInterface dialog, int which) {
        // Deletes only rows marked read (EStatus 2) through the base events URI. The change is
        // then announced on CONTENT_URI_Events4, the URI the loader queries.
        getContentResolver().delete(BahamContentProvider.CONTENT_URI_Events, "EStatus=?", new String[]{String.valueOf(2)});
        getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Events4, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delete2, menu);
        deleteItem = menu.findItem(R.id.action_delete);
        if (noEvents)
            deleteItem.setVisible(false);
        else
            deleteItem.setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast holds because the context menu is registered only on the ListView, whose
        // long-press menu info is an AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Cursor c = adapter.getCursor();
        c.moveToPosition(info.position);
        // The PID is read before the dialog opens, so the lambda uses the row pressed at that
        // moment even if the cursor moves later.
        String RID = c.getString(c.getColumnIndexOrThrow("PID"));
        AlertDialog alertDialog = new AlertDialog.Builder(NotificationManagerSeenActivity.this).create();
        alertDialog.setMessage(getResources().getString(R.string.DeleteConfirm2));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.No_Friend_NO), (dialog, which) -> {
            dismissContextDialog(dialog, which);
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.No_Friend_Yes), (dialog, which) -> {
            deleteSeenEvent(RID, dialog, which);
        });
        alertDialog.show();
        // The dialog is only shown here. The delete happens later, and only if the user confirms.
        return super.onContextItemSelected(item);
    }

    private static void dismissContextDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void deleteSeenEvent(String rid, DialogInterface dialog, int which) {
        // Deletes every row with this PID, whatever its EStatus, so unread events for the same
        // post go too.
        getContentResolver().delete(BahamContentProvider.CONTENT_URI_Events, "PID=?", new String[]{rid});
        getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Events4, null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The item id is not checked in onContextItemSelected, so any item from this menu leads to
        // the same confirmation dialog.
        getMenuInflater().inflate(R.menu.delete, menu);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
