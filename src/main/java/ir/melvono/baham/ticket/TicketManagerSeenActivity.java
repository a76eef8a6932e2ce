/*
 * Lists the tickets with status 5 from the local ticket table, reusing the open-ticket layout with
 * its extra controls hidden. onCreate starts a CursorLoader on those rows and asks MainNetwork for
 * status "5" tickets. saveTickets writes the reply into BahamContentProvider and calls
 * notifyChange, which makes the loader refresh the list through onLoadFinished. A failed request
 * shows an HTTP error toast.
 */
package ir.melvono.baham.ticket;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.Ticket;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.network.MainNetwork;

import java.util.List;

import static ir.melvono.baham.contentprovider.BahamContentProvider.CONTENT_URI_Ticket;

public class TicketManagerSeenActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    AllTicketsAdapter adapter;
    ProgressBar progressBar;
    ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_manager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle((getString(R.string.ClosedTickets)));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The show-old button and the all-done panel are hidden, and swipe refresh is disabled, so
        // the list loads only once each time the activity is created.
        findViewById(R.id.ShowOld).setVisibility(View.GONE);
        findViewById(R.id.lnAllDone).setVisibility(View.GONE);
        findViewById(R.id.rel_baba).setBackgroundColor(getResources().getColor(R.color.sticker_diver));
        findViewById(R.id.activity_main_swipe_refresh_layout).setEnabled(false);
        progressBar = (ProgressBar) findViewById(R.id.myprogressBar);
        listView = (ListView) findViewById(R.id.list);
        registerForContextMenu(listView);
        adapter = new AllTicketsAdapter(getBaseContext(), R.layout.ticket_list_onerow,
                null, new String[]{}, new int[]{}, 0,true);
        listView.setAdapter(adapter);
        // The loader starts before the request, so cached tickets show while the request runs.
        getSupportLoaderManager().initLoader(0, null, this);
        listView.setOnItemClickListener((adapterView, view, i, l) -> openTicketMessage(adapterView, view, i, l));
        MainNetwork.GetTickets(getBaseContext(),ticketsListener,errorListener,"5");
    }

    private void openTicketMessage(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intenti = new Intent(getBaseContext(), TicketMessageActivity.class);
        // The item id is the row's _id, sent as the ticket id text.
        intenti.putExtra("TID", String.valueOf(l));
        startActivity(intenti);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {"_id","mStatus",
                "msubject","Type","Time"};
        // Only status 5 rows, the ones TicketManagerActivity filters out.
        return new CursorLoader(getBaseContext(), BahamContentProvider.CONTENT_URI_Ticket, projection,"mStatus=?", new String[]{"5"}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        progressBar.setVisibility(View.GONE);
        // With no rows the txtNoReadedText message appears; otherwise it is INVISIBLE, which keeps
        // its space in the layout.
        if (data.getCount() <= 0)
            findViewById(R.id.txtNoReadedText).setVisibility(View.VISIBLE);
        else findViewById(R.id.txtNoReadedText).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    Response.Listener<String> ticketsListener = response -> saveTickets(response);

    private void saveTickets(String response) {
        // A response that arrives after the activity has begun finishing is ignored.
        if(!isFinishing()) {
            try {
                Gson gson = new GsonBuilder().create();
                List<Ticket> data = gson.fromJson(response, new TypeToken<List<Ticket>>() {
                }.getType());
                // The same five columns as the main list. Nothing is deleted first, so rows are
                // only added; an exception ends the loop and skips notifyChange.
                for (Ticket ticket : data) {
                    ContentValues values = new ContentValues();
                    values.put("_id", ticket.getId());
                    values.put("mStatus", ticket.getStatus());
                    values.put("msubject", ticket.getSubject());
                    values.put("Type", ticket.getType());
                    values.put("Time", ticket.getmTime());
                    getContentResolver().insert(CONTENT_URI_Ticket, values);
                }
                // Makes the CursorLoader query again and call onLoadFinished.
                getContentResolver().notifyChange(CONTENT_URI_Ticket, null);
            } catch (Exception e) {}
        }
    }

    Response.ErrorListener errorListener = error -> showNetworkError(error);

    private void showNetworkError(VolleyError error) {
        if(!isFinishing()) {
            // The toast is skipped when the activity is finishing.
            mToast.ShowHttpError(this);
        }
    }
}
