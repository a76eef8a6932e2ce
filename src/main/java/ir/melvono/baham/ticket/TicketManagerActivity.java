/*
 * Lists the user's open tickets from the local ticket table of BahamContentProvider; for
 * developers and ticket supervisors it lists the support queue instead. A CursorLoader watches
 * that table and feeds AllTicketsAdapter. loadTickets asks MainNetwork for fresh data,
 * responseListener writes the result into the table and calls notifyChange, and the loader then
 * hands a new cursor to onLoadFinished. The Public_Data flags IsDeveloper and ISTicketSupervisor
 * choose the request, the response format, the row filter and the title. Supervisors also refill
 * the answer table on a background thread and must press back twice to leave.
 */
package ir.melvono.baham.ticket;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.Ticket;
import ir.melvono.baham.classes.TicketAnswer;
import ir.melvono.baham.classes.TicketManagerModel;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.ShareData;

import java.util.List;

import static ir.melvono.baham.contentprovider.BahamContentProvider.CONTENT_URI_Ticket;
import static ir.melvono.baham.contentprovider.BahamContentProvider.CONTENT_URI_TicketAnswer;

public class TicketManagerActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    AllTicketsAdapter adapter;
    ProgressBar progressBar;
    ListView listView;
    LinearLayout emptyLayout;
    /**
     * Set by onLoadFinished to whether the latest cursor had no rows.
     */
    boolean isEmpty=true;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_manager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle((getString(R.string.Tickets)));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        findViewById(R.id.ShowOld).setOnClickListener(view -> openSeenTickets(view));
        progressBar = (ProgressBar) findViewById(R.id.myprogressBar);
        listView = (ListView) findViewById(R.id.list);
        emptyLayout=(LinearLayout)findViewById(R.id.lnAllDone);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.ActionBarColor,R.color.Blue);
        mSwipeRefreshLayout.setOnRefreshListener(() -> reloadTickets());
        // The spinner stays on until the first response or error listener turns it off.
        mSwipeRefreshLayout.setRefreshing(true);
        adapter = new AllTicketsAdapter(getBaseContext(), R.layout.ticket_list_onerow,
                null, new String[]{}, new int[]{}, 0,false);
        listView.setAdapter(adapter);
        // The loader starts before the request, so cached rows appear while the network call is
        // pending.
        getSupportLoaderManager().initLoader(0, null, this);
        loadTickets();
        listView.setOnItemClickListener((adapterView, view, i, l) -> openTicketMessage(adapterView, view, i, l));
        // The answer sync runs only for supervisors, on its own thread, and does not wait for the
        // ticket list.
        if(Public_Data.ISTicketSupervisor)new Thread(() -> syncAnswers()).start();
    }

    private void openSeenTickets(View v) {
        startActivity(new Intent(getBaseContext(), TicketManagerSeenActivity.class));
    }

    private void reloadTickets() {
        loadTickets();
        // Both listeners turn the spinner off again when the request ends.
        mSwipeRefreshLayout.setRefreshing(true);
    }

    private void openTicketMessage(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intenti = new Intent(getBaseContext(), TicketMessageActivity.class);
        // For a cursor-backed list the item id is the row's _id, so TID is the ticket id as text.
        intenti.putExtra("TID", String.valueOf(l));
        startActivity(intenti);
    }

    Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // A response that arrives after the activity has begun finishing is ignored.
            if(!isFinishing()) {
                try {
                    mSwipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An exception while parsing or inserting ends the update; rows already inserted
                // stay, and notifyChange is not sent.
                try {
                    TicketManagerModel managerModel=new TicketManagerModel();
                    // Regular users receive a bare JSON array of tickets, which goes into a fresh
                    // model. Developers and supervisors receive the whole model, and its
                    // SupporterType is saved to ShareData.
                    if(!Public_Data.IsDeveloper && !Public_Data.ISTicketSupervisor) {
                        Gson gsonv = new GsonBuilder().create();
                        managerModel.setTickets(gsonv.fromJson(response, new TypeToken<List<Ticket>>() {
                        }.getType()));
                    }
                    else {
                        Gson gsonv = new GsonBuilder().create();
                        managerModel = gsonv.fromJson(response, new TypeToken<TicketManagerModel>() {
                        }.getType());
                        ShareData.saveData(getBaseContext(),"SupporterType",managerModel.getSupporterType().toString());
                        // For those roles the table is emptied before inserting, so it holds
                        // exactly the server's list; for regular users rows are only added.
                        getContentResolver().delete(CONTENT_URI_Ticket, null, null);
                    }
                    // Each ticket is stored with the same five columns that onCreateLoader
                    // projects.
                    for (Ticket ticket : managerModel.getTickets()) {
                        ContentValues values = new ContentValues();
                        values.put("_id", ticket.getId());
                        values.put("mStatus", ticket.getStatus());
                        values.put("msubject", ticket.getSubject());
                        values.put("Type", ticket.getType());
                        values.put("Time", ticket.getmTime());
                        getContentResolver().insert(CONTENT_URI_Ticket, values);
                    }
                    // notifyChange makes the CursorLoader query again and call onLoadFinished with
                    // the new rows.
                    getContentResolver().notifyChange(CONTENT_URI_Ticket, null);
                } catch (Exception e) {}
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // On error only the spinner stops; the cached rows stay on screen.
            if(!isFinishing()) {
                try {
                    mSwipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void loadTickets() {
        // Regular users call GetTickets with the argument "1"; the other roles call
        // GetSupportTickets.
        if(!Public_Data.IsDeveloper && !Public_Data.ISTicketSupervisor)
            MainNetwork.GetTickets(getBaseContext(),responseListener,errorListener,"1");
        else MainNetwork.GetSupportTickets(getBaseContext(),responseListener,errorListener);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {"_id","mStatus",
                "msubject","Type","Time"};
        // Regular users see every status except 5; developers and supervisors also lose status 3.
        // Status 5 rows are the ones TicketManagerSeenActivity lists.
        if(!Public_Data.IsDeveloper && !Public_Data.ISTicketSupervisor)
            return new CursorLoader(getBaseContext(), BahamContentProvider.CONTENT_URI_Ticket, projection,"mStatus!=?", new String[]{"5"}, null);
        else return new CursorLoader(getBaseContext(), BahamContentProvider.CONTENT_URI_Ticket, projection,"mStatus!=? and "+
                "mStatus!=?", new String[]{"5","3"}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the previous cursor, which stays with the loader.
        adapter.swapCursor(data);
        progressBar.setVisibility(View.GONE);
        // For developers and supervisors the title shows the row count: four rows give the Tickets
        // string followed by "(4)".
        if(data.getCount()>0) {
            isEmpty=false;
            emptyLayout.setVisibility(View.GONE);
            if(Public_Data.IsDeveloper|| Public_Data.ISTicketSupervisor)getSupportActionBar().setTitle((getString(R.string.Tickets))+ "(" + String.valueOf(data.getCount()) + ")");
        }
        else {emptyLayout.setVisibility(View.VISIBLE);
            isEmpty=true;
            if(Public_Data.IsDeveloper|| Public_Data.ISTicketSupervisor)getSupportActionBar().setTitle((getString(R.string.Tickets)));
        }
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
        else if (id == R.id.action_AddTicket) {
            String[] projection = {"_id"};
            // The limit is checked against the local table, so it reflects the last sync. Tickets
            // with status other than 5 are counted: with 2 of them SendTicketActivity opens with
            // IsAnswer false, and with 3 or more a dialog refuses.
            Cursor c= getContentResolver().query(BahamContentProvider.CONTENT_URI_Ticket,projection,"mStatus!=?",new String[]{"5"},null);
            int count = c.getCount();
            if(c!=null)c.close();
            if(count<3) {
                Intent i = new Intent(getBaseContext(), SendTicketActivity.class);
                i.putExtra("IsAnswer", false);
                startActivity(i);
            }
            else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage(R.string.YouCanNotHaveMore3Tickets);
                alertDialogBuilder.setPositiveButton(getString(R.string.Ok), (dialog, which) -> dismissDialog(dialog,which));
                alertDialogBuilder.show();
            }
        }
        // super is still called for every item, including home and the add action.
        return super.onOptionsItemSelected(item);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tickets, menu);
        // Supervisors never see the add-ticket action.
        if(Public_Data.ISTicketSupervisor)menu.findItem(R.id.action_AddTicket).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    public void getAnswers() {
        // Requests answers with the argument "0"; saveAnswers stores the response, and
        // onAnswersError does nothing with errors.
        MainNetwork.getTicketAnswers(this, response -> saveAnswers(response),error -> onAnswersError(error),"0");
    }

    private static void onAnswersError(VolleyError error) {

    }

    private void saveAnswers(String response) {
        try {
            Gson gson = new GsonBuilder().create();
            List<TicketAnswer> data = gson.fromJson(response, new TypeToken<List<TicketAnswer>>() {}.getType());
            // Each answer becomes one row with _id and text; an exception ends the loop and keeps
            // earlier rows.
            for (TicketAnswer answer : data) {
                ContentValues values = new ContentValues();
                values.put("_id", answer.getId());
                values.put("text", answer.getAnswer());
                getContentResolver().insert(CONTENT_URI_TicketAnswer, values);
            }
        }
        catch (Exception e){}
    }

    private void syncAnswers() {
        try {
            // The table is emptied before the fetch so answers missing from the new response do
            // not linger; a failed delete is ignored and the request is still sent.
            getContentResolver().delete(BahamContentProvider.CONTENT_URI_TicketAnswer, null, null);
        } catch (Exception ex) {}
        getAnswers();
    }

    private boolean isExitPending;
    @Override
    public void onBackPressed() {
        // Other users leave on the first press. A supervisor's first press sets the flag and shows
        // a toast, a second press within 3000 ms exits, and after that the flag is cleared again.
        if(isExitPending||!Public_Data.ISTicketSupervisor)
            super.onBackPressed();
        else {
            isExitPending = true;
            mToast.ShowToast(this, android.R.drawable.ic_dialog_info, getString(R.string.press_again_to_exit));
            // The Handler is made on the main thread, so resetExitFlag runs there.
            new Handler().postDelayed(() -> resetExitFlag(), 3000);
        }
    }

    private void resetExitFlag() {
        isExitPending=false;
    }
}
