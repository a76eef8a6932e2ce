/*
 * Shows the messages of one support ticket from a local content provider, refreshes them from the
 * server, and lets the user copy a message, answer, reassign or close the ticket. onCreate reads
 * the ticket id from the "TID" extra, reads the ticket's status and subject from the ticket table,
 * starts a CursorLoader over that ticket's messages and requests the messages over the network.
 * The response listener writes each message into the provider and notifies the messages URI so the
 * loader can hand a new cursor to the adapter. Menu actions go through network calls that share
 * one progress dialog. On success they either mark the local ticket closed or delete it, and then
 * finish the activity. The status read in onCreate decides which menu is built and whether
 * answering is allowed.
 */
package ir.melvono.baham.ticket;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.TMessage;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.enums.mSupporterType;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;

import java.util.List;

public class TicketMessageActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Key of the ticket. It is used as the selection argument for the ticket and message queries,
     * stored as TicketID on inserted messages and sent with every network call.
     */
    String ticketId;
    /**
     * Read from the ticket row's mStatus column in onCreate. 5 suppresses the whole menu, and 3
     * lets users who are not ticket supervisors answer.
     */
    int ticketStatus = 0;
    ProgressBar progressBar;
    TMessageAdapter messageAdapter;
    ListView listView;
    /**
     * Shared by the close and reassign flows. It is shown before or right after each request and
     * dismissed by the matching listener.
     */
    ProgressDialog progressDialog;
    /**
     * Kept in a field so the close dialog's button lambda can dismiss the same dialog it belongs
     * to.
     */
    AlertDialog alertDialog;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_message);
        // The launching intent must carry a "TID" string extra, or this line throws before any
        // view is used.
        ticketId = getIntent().getExtras().getString("TID");
        progressDialog = Public_Function.DefinePD(this);
        progressBar = findViewById(R.id.myprogressBar);
        listView = findViewById(R.id.list);
        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.ActionBarColor, R.color.Blue);
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshMessages);
        // The spinner is turned on before the first fetch. Only the message success and error
        // listeners turn it off.
        mSwipeRefreshLayout.setRefreshing(true);
        // The adapter starts with no cursor and empty column mappings. Rows appear only after
        // onLoadFinished swaps in the loader's cursor.
        messageAdapter = new TMessageAdapter(getBaseContext(),
                R.layout.tmessage_row, null, new String[]{}, new int[]{}, 0, false);

        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(this::showMessageMenu);
        // The ticket row must already exist locally, because the subject and status are read from
        // the first row of this query.
        String[] projection = { "mStatus", "msubject"};
        String selectOne = "_id=?";
        Cursor c = getContentResolver().query(BahamContentProvider.CONTENT_URI_Ticket, projection, selectOne, new String[]{ticketId}, null);
        c.moveToFirst();
        ticketStatus = c.getInt(c.getColumnIndex("mStatus"));
        String msubject = c.getString(c.getColumnIndex("msubject"));
        c.close();

        Toolbar myToolbar = findViewById(R.id.toolbar);

        if (myToolbar != null) {
            myToolbar.setTitle(msubject);
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Loader id 0 with this activity as callbacks. It shows cached messages while
        // fetchMessages asks the server for fresh ones.
        getSupportLoaderManager().initLoader(0, null, this);
        fetchMessages();

    }

    /**
     * Swipe-to-refresh path. It re-requests messages and keeps the spinner on until a listener
     * clears it.
     */
    private void refreshMessages() {
        fetchMessages();
        mSwipeRefreshLayout.setRefreshing(true);
    }

    /**
     * The tapped list position is used directly as the cursor position, since the adapter is
     * backed by the loader's cursor. Only menu item 0, copy text, has an action; the other items
     * just close the dialog.
     */
    private void showMessageMenu(AdapterView pp, View vv, int index, long l) {
        String[] items = getResources().getStringArray(R.array.GroupMSGMenuForPrivate);
        new AlertDialog.Builder(this)
                .setItems(items, (dialog, item) -> {
                    if (item == 0) {
                        Cursor cursor = messageAdapter.getCursor();
                        cursor.moveToPosition(index);
                        String str = cursor.getString(cursor.getColumnIndex("mText"));
                        copyToClipboard(str);
                    }
                })
                .show();
    }

    @TargetApi(11)
    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);
        mToast.ShowToast(TicketMessageActivity.this, android.R.drawable.ic_dialog_info, getString(R.string.Copyed));
    }

    /**
     * Expects a JSON array of messages. Each one becomes a row keyed by its own _id and tagged
     * with this ticketId, so the loader's TicketID filter picks it up. Any parse or insert
     * exception is swallowed, leaving rows already inserted in place. The isFinishing check avoids
     * touching views of a closing activity.
     */
    Response.Listener<String> messagesListener = response -> {
        if (!isFinishing()) {
            try {
                mSwipeRefreshLayout.setRefreshing(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                Gson gson = new GsonBuilder().create();
                List<TMessage> list = gson.fromJson(response, new TypeToken<List<TMessage>>() {
                }.getType());
                for (TMessage tMessage : list) {
                    ContentValues values = new ContentValues();
                    values.put("_id", tMessage.getId());
                    values.put("UserID", tMessage.getUserID());
                    values.put("Username", tMessage.getUserName());
                    values.put("mText", tMessage.getText());
                    values.put("Mimages", tMessage.getImages());
                    values.put("ProfilePic", tMessage.getProfilePic());
                    values.put("MTime", tMessage.getmTime());
                    values.put("TicketID", ticketId);
                    getContentResolver().insert(BahamContentProvider.CONTENT_URI_TMessage, values);
                }
                // One notification after all inserts, so the loader reloads once per response
                // rather than once per message.
                getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_TMessage, null);
            } catch (Exception ex) {
            }
        }

    };

    /**
     * A failed fetch only stops the spinner. Messages already stored locally stay on screen.
     */
    Response.ErrorListener messagesErrorListener = error -> {
        if (!isFinishing()) {
            try {
                mSwipeRefreshLayout.setRefreshing(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    private void fetchMessages() {
        MainNetwork.GetTicketMessages(getBaseContext(), messagesListener, messagesErrorListener, ticketId);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // This is called when a new Loader needs to be created.
        String[] PROJECTION = new String[]{
                "_id", "UserID", "Mimages", "ProfilePic", "mText", "MTime", "Username"};
        String SelectionClause = "TicketID=?";
        return new CursorLoader(getBaseContext(), BahamContentProvider.CONTENT_URI_TMessage, PROJECTION, SelectionClause, new String[]{ticketId}, "MTime DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
        // The loader owns the cursors, so the old one returned by swapCursor is not closed here.
        // The progress bar is hidden after the first load even when the ticket has no messages.
        messageAdapter.swapCursor(arg1);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled case breaks and then falls through to the superclass call at the end.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_SendToSupervisor:
                sendTicketTo(mSupporterType.Supervisor);
                break;
            case R.id.action_SendToNormal:
                sendTicketTo(mSupporterType.Normal);
                break;

            case R.id.action_SendToTechnical:
                sendTicketTo(mSupporterType.Technical);
                break;
            case R.id.action_CloseTicket:
                // Close needs confirmation. Only the positive button reaches closeTicket and its
                // network call.
                AlertDialog.Builder builder = new AlertDialog.Builder(TicketMessageActivity.this);
                builder.setTitle(getResources().getString(R.string.CloseTicket));
                builder.setMessage(getString(R.string.AreYouSureCloseTicket));
                builder.setPositiveButton(getString(R.string.Ok), this::closeTicket);
                builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
                    cancelDialog(dialog, which);
                });
                builder.setCancelable(true);
                builder.show();
                break;
            case R.id.action_AddTicket:
                // Answering is refused with a dismiss-only notice unless the ticket status is 3 or
                // the user is a ticket supervisor.
                if (ticketStatus != 3 && !Public_Data.ISTicketSupervisor) {
                    AlertDialog.Builder dailog = new AlertDialog.Builder(TicketMessageActivity.this);
                    dailog.setMessage(R.string.PleaseWiteForAnswerTicket);
                    dailog.setPositiveButton(getString(R.string.Ok),
                            (dialog, which) -> {
                                dialog.dismiss();
                            });
                    dailog.show();
                } else {

                    // A Normal supporter answers in a dialog fragment. Every other supporter type
                    // opens SendTicketActivity in answer mode. Both receive the ticket id under
                    // "TID".
                    if (Public_Function.getSupporterType(getBaseContext()) == mSupporterType.Normal) {
                        SupportAnswerDialog myDiag = new SupportAnswerDialog();
                        Bundle b = new Bundle();
                        b.putString("TID", ticketId);
                        myDiag.setArguments(b);
                        myDiag.show(getSupportFragmentManager(), "SupportAnswerDialog");
                    } else {
                        Intent intent = new Intent(getBaseContext(), SendTicketActivity.class);
                        intent.putExtra("TID", ticketId);
                        intent.putExtra("IsAnswer", true);
                        startActivity(intent);
                    }
                }
                break;


        }
        return super.onOptionsItemSelected(item);

    }


    /**
     * Starts the close request and then shows the progress dialog. closeTicketListener or
     * closeTicketErrorListener dismisses it.
     */
    private void closeTicket(DialogInterface dialog, int which) {
        MainNetwork.CloseTicket(getBaseContext(), closeTicketListener, closeTicketErrorListener, ticketId);
        progressDialog.show();
        dialog.dismiss();
    }


    /**
     * Expects JSON with an int "error" and a string "str". Only -1 counts as failure, and any
     * other value is success. Missing keys throw into the catch, which shows an error toast.
     */
    Response.Listener<String> closeTicketListener = response -> {
        if (!isFinishing()) {
            try {
                // The dialog is built with an Error title, and both branches below set the final
                // title.
                alertDialog = new AlertDialog.Builder(TicketMessageActivity.this).create();
                alertDialog.setTitle(getString(R.string.Error));
                progressDialog.dismiss();
                JsonObject resultObject = (JsonObject) new JsonParser().parse(response);
                int Result = resultObject.get("error").getAsInt();
                String ResultStr = resultObject.get("str").getAsString();
                // Example: {"error":-1,"str":"..."} shows Error, and OK only dismisses the dialog.
                // {"error":0,"str":"..."} shows Success, and OK marks the ticket closed locally
                // and finishes.
                if (Result == -1) {
                    alertDialog.setTitle(getResources().getString(R.string.Error));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Ok), (dialog, which) -> {
                        alertDialog.dismiss();
                    });
                } else {
                    alertDialog.setTitle(getResources().getString(R.string.Success));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Ok), (dialog, which) -> {
                        ContentValues values = new ContentValues();
                        // Stored as the text "5", which onCreate reads back with getInt. Because
                        // of that value, reopening the ticket builds no menu.
                        values.put("mStatus", "5");
                        getContentResolver().update(BahamContentProvider.CONTENT_URI_Ticket, values, "_id=?", new String[]{ticketId});
                        getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Ticket, null);
                        finish();
                    });
                }
                alertDialog.setMessage(ResultStr);
                alertDialog.setCancelable(false);
                alertDialog.show();

            } catch (Exception ex) {
                mToast.ShowHttpError(TicketMessageActivity.this);
            }
        }
    };
    /**
     * A failed close only removes the progress dialog and shows no message, unlike the reassign
     * path.
     */
    Response.ErrorListener closeTicketErrorListener = error -> {
        if (!isFinishing())
            progressDialog.dismiss();
    };

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Supervisor, Normal and Technical all use the same request, and supporterType picks the
     * target. The progress dialog is made cancelable so the user can dismiss it without waiting.
     */
    private void sendTicketTo(final mSupporterType supporterType) {
        progressDialog.show();
        progressDialog.setCancelable(true);
        MainNetwork.set_ticket_to_technical(getBaseContext(),
                response -> showResultDialog(response),
                error -> showNetworkError(error),
                ticketId, supporterType);
    }

    /**
     * Passes two button callbacks to the JSON dialog helper. The first deletes the local ticket
     * and finishes, and the second only dismisses the progress dialog. Exceptions from the helper
     * are swallowed.
     */
    private void showResultDialog(String response) {
        try {
            Public_Function.ShowJsonDialog(TicketMessageActivity.this, response,
                    (dialog, which) ->
                            deleteTicket(dialog, which),
                    (dialog, which) ->
                            dismissProgress(dialog, which));
        } catch (Exception ex) {
        }
    }

    private void deleteTicket(DialogInterface dialog, int which) {
        // Removes the ticket row locally and notifies the ticket URI so observers of the ticket
        // table can reload.
        getContentResolver().delete(BahamContentProvider.CONTENT_URI_Ticket, "_id=?", new String[]{ticketId});
        getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Ticket, null);
        finish();
    }

    private void dismissProgress(DialogInterface dialog, int which) {
        progressDialog.dismiss();
    }

    /**
     * Transport failures of the reassign request end here. The progress dialog is dismissed and a
     * generic HTTP error toast is shown.
     */
    private void showNetworkError(VolleyError error) {
        progressDialog.dismiss();
        mToast.ShowHttpError(TicketMessageActivity.this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A ticket with status 5 gets no items from this menu at all. Any other status gets the
        // tickets menu with Close made visible.
        if (ticketStatus != 5) {
            MenuInflater m = getMenuInflater();
            m.inflate(R.menu.tickets, menu);
            menu.findItem(R.id.action_AddTicket).setTitle(R.string.SendAnswer);

            menu.findItem(R.id.action_CloseTicket).setVisible(true);
            // Only ticket supervisors see routing items, and each supporter type gets the two
            // other types. For example, Normal sees Technical and Supervisor.
            if (Public_Data.ISTicketSupervisor) {
                mSupporterType type = Public_Function.getSupporterType(getBaseContext());
                switch (type) {
                    case Supervisor:
                        menu.findItem(R.id.action_SendToNormal).setVisible(true);
                        menu.findItem(R.id.action_SendToTechnical).setVisible(true);
                        break;
                    case Normal:
                        menu.findItem(R.id.action_SendToTechnical).setVisible(true);
                        menu.findItem(R.id.action_SendToSupervisor).setVisible(true);
                        break;
                    case Technical:
                        menu.findItem(R.id.action_SendToSupervisor).setVisible(true);
                        menu.findItem(R.id.action_SendToNormal).setVisible(true);
                        break;
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
}
