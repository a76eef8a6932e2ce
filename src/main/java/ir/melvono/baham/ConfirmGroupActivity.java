/*
 * Admin screen that loads one of three moderation lists: pending group names, group reports or
 * channel reports. The list is chosen by the RequestType passed under "Type". SendRequest picks
 * the endpoint for that type, and each list reply goes to groupNamesListener, which rebuilds the
 * adapter from the parsed GroupNames. Swiping a row removes it locally and sends the matching
 * status request. A tap opens a reason dialog for group names or the group or channel profile for
 * reports, and status replies go to doneListener. Pull-to-refresh reloads the list and is enabled
 * only while the app bar is fully expanded.
 */
package ir.melvono.baham;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.adapters.AdminManageAdapter;
import ir.melvono.baham.channel.ChannelProfileActivity;
import ir.melvono.baham.classes.GroupNames;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.enums.RequestType;
import ir.melvono.baham.groups.GroupProfileActivity;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.tools.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public class ConfirmGroupActivity extends AppCompatActivity  implements AppBarLayout.OnOffsetChangedListener{


    private RecyclerView recyclerView;
    Toolbar toolbar;
    private AdminManageAdapter adapter;
    ProgressBar progressBar;
    /**
     * Static, so it is shared by every instance of this activity; each list reply replaces it
     * wholesale.
     */
    private static List<GroupNames> groupNames = new ArrayList<>();
    private AppBarLayout appBar;
    SwipeRefreshLayout swipeRefresh;
    ProgressDialog progressDialog;
    /**
     * Set from the launching intent's "Type" extra. SendRequest, the tap handler and the swipe
     * handler all branch on it, and with no extras it stays null.
     */
    RequestType requestType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker_shop);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBar = findViewById(R.id.Appbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.ConfirmGroups));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        progressDialog=Public_Function.DefinePD(this);
        // The optional Title extra overrides the toolbar title set above.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String Title = bundle.getString("Title");
            getSupportActionBar().setTitle(Title);
            requestType= (RequestType) bundle.get("Type");
        }
        recyclerView = findViewById(R.id.my_recycler_view);
        progressBar = findViewById(R.id.progressBar);
        appBar = findViewById(R.id.Appbar);
        swipeRefresh = findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.ActionBarColor, R.color.Blue);
        // A pull reloads the current list type, and the spinner is cleared in groupNamesListener
        // or errorListener.
        swipeRefresh.setOnRefreshListener(() -> {
            SendRequest();
            swipeRefresh.setRefreshing(true);
        });

        swipeRefresh.setRefreshing(true);
        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setHasFixedSize(true);
        // The reply is delivered later, so the layout manager set just below is in place before
        // the adapter is attached.
        SendRequest();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(
                (recyclerView, position, v) -> {
                    switch (requestType){
                        case GroupName:
                            // In group-name mode a tap first asks for a reason from the DeleteFor
                            // array, then for confirmation.
                            String[] items = getResources().getStringArray(R.array.DeleteFor);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.DeleteFor);
                            builder.setItems(items, (dialog, which) -> {
                                AlertDialog adb = new AlertDialog.Builder(this).create();
                                adb.setMessage(String.format(getString(R.string.NotConfirmingBecause), items[which]));
                                adb.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
                                        (dialog12, which1) -> {
                                            // The status sent is the chosen reason index plus 2,
                                            // so the first reason sends 2 and the second sends 3,
                                            // while a swipe sends 1. The row is removed locally
                                            // right away, without waiting for the reply.
                                            MainNetwork.SetGroupNameStatus(getBaseContext(), doneListener, errorListener, String.valueOf(adapter.getItemId(position)), which + 2);
                                            adapter.remove(position);
                                            adapter.notifyItemRemoved(position);
                                        });

                                adb.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),(dialog1,which1)->
                                        dismissDialog(dialog1,which1));
                                adb.show();
                            });
                            builder.create().show();
                            break;
                        case GroupReport:
                            Intent intent = new Intent(getBaseContext(), GroupProfileActivity.class);
                            // Gid and Gownerid are strings converted with Integer.valueOf, which
                            // throws on non-numeric text.
                            intent.putExtra("ID", Integer.valueOf(groupNames.get(position).getGid()));
                            intent.putExtra("GroupName", groupNames.get(position).getName());
                            intent.putExtra("GroupLogo", groupNames.get(position).getGPic());
                            intent.putExtra("OwnerID", Integer.valueOf(groupNames.get(position).getGownerid()));
                            intent.putExtra("Parent", "ConfAdapter");
                            intent.putExtra("Member", false);
                            startActivity(intent);
                            break;
                        case ChannelReport:
                            // Same as the group case, but it opens the channel profile with
                            // channel-specific extra names.
                            Intent intent1=new Intent(getBaseContext(), ChannelProfileActivity.class);
                            intent1.putExtra("ID", Integer.valueOf(groupNames.get(position).getGid()));
                            intent1.putExtra("ChanelName", groupNames.get(position).getName());
                            intent1.putExtra("ChanelLogo", groupNames.get(position).getGPic());
                            intent1.putExtra("OwnerID", Integer.valueOf(groupNames.get(position).getGownerid()));
                            intent1.putExtra("Parent", "ConfirmGroupActivity");
                            intent1.putExtra("Member", false);
                            startActivity(intent1);
                            break;
                    }

                }
        );

        // Long press is wired only for group names. It opens the group profile, which a tap in
        // that mode does not.
        if(requestType== RequestType.GroupName)
        ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(
                (recyclerView, position, v) -> {
                    Intent intent = new Intent(getBaseContext(), GroupProfileActivity.class);
                    intent.putExtra("ID", Integer.valueOf(groupNames.get(position).getGid()));
                    intent.putExtra("GroupName", groupNames.get(position).getName());
                    intent.putExtra("GroupLogo", groupNames.get(position).getGPic());
                    intent.putExtra("OwnerID", Integer.valueOf(groupNames.get(position).getGownerid()));
                    intent.putExtra("Parent", "ConfAdapter");
                    intent.putExtra("Member", false);
                    startActivity(intent);
                    return true;
                }
        );

    }


    /**
     * Closes the confirmation dialog without sending anything.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Used for all three list types. The adapter is rebuilt whenever the result parses.
     */
    Response.Listener<String> groupNamesListener = new Response.Listener<String>() {
        public void onResponse(String response) {
            handleResponse(response);
        }

        public void handleResponse(String response) {
            // Ignored once finishing. Otherwise the loading indicators are cleared before parsing,
            // so they stop even if parsing fails.
            if (!isFinishing()) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                Gson gson;
                try {
                    gson = new GsonBuilder().create();
                    List<GroupNames> parsed = gson.fromJson(response, new TypeToken<List<GroupNames>>() {
                    }.getType());
                    // Gson returns null for an empty body, so that case becomes an empty list and
                    // the adapter still gets a list.
                    if (parsed == null)
                        parsed = new ArrayList<>();
                    // The old list is emptied, then the field points at the freshly parsed list
                    // that backs the new adapter.
                    groupNames.clear();
                    groupNames = parsed;
                    adapter = new AdminManageAdapter(groupNames);
                    adapter.notifyDataSetChanged();
                    recyclerView.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Shared by list loads and status requests; both stop the refresh indicators and show the
     * http_error toast.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (!isFinishing()) {
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                mToast.ShowToast(ConfirmGroupActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
            }
        }
    };

    Response.Listener<String> doneListener = new Response.Listener<String>() {
        public void onResponse(String response) {
            handleResponse(response);
        }

        public void handleResponse(String response) {
            if (!isFinishing()) {
                try {
                    // Confirms a status change with the RequestIsDone toast. The row was already
                    // removed when the action was taken.
                    progressDialog.dismiss();
                    mToast.ShowToast(ConfirmGroupActivity.this, android.R.drawable.ic_dialog_info,getString(R.string.RequestIsDone));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    ItemTouchHelper.Callback swipeCallback = new ItemTouchHelper.Callback() {
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Ids are read before remove, since afterwards the same position refers to the next
            // row.
            int position = viewHolder.getAdapterPosition();
            String id = String.valueOf(adapter.getItemId(position));
            String realId = adapter.getRealId(position);
            adapter.remove(position);
            adapter.notifyItemRemoved(position);
            // Rebinds the rows from the removed position onward so their holders report updated
            // positions.
            adapter.notifyItemRangeChanged(position, adapter.getItemCount());
            switch (requestType){
                case GroupName:
                    // Group names get status 1 on a swipe in either direction.
                    MainNetwork.SetGroupNameStatus(getBaseContext(), doneListener, errorListener, id, 1);
                    break;
                case GroupReport:
                    MainNetwork.SetGroupReportStatus(getBaseContext(),doneListener,errorListener,id);
                    break;
                case ChannelReport:
                    // Channel reports are identified by getRealId, while the other two types use
                    // getItemId.
                    MainNetwork.SetChannelReportStatus(getBaseContext(),doneListener,errorListener,realId);
                    break;
            }
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Left and right swipes are enabled with no drag directions, so onMove is never
            // called. RIGHT and LEFT are separate bits, so adding them equals OR-ing them.
            return makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.RIGHT + ItemTouchHelper.LEFT);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return true;
        }

    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Pull-to-refresh is allowed only at app bar offset 0, when the bar is fully expanded.
        if (i == 0)
            swipeRefresh.setEnabled(true);
        else
            swipeRefresh.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added on resume and removed on pause, so offset updates arrive only while the activity
        // is in the foreground.
        appBar.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appBar.removeOnOffsetChangedListener(this);
    }

    private void SendRequest(){
        // All three types deliver their list to groupNamesListener, which parses each as
        // GroupNames.
        switch (requestType) {
            case GroupName:
                MainNetwork.GetGroupNames(getBaseContext(), groupNamesListener, errorListener);
                break;
            case GroupReport:
                MainNetwork.GetGroupsReport(getBaseContext(), groupNamesListener, errorListener);
                break;
            case ChannelReport:
                MainNetwork.GetChannelReport(getBaseContext(),groupNamesListener,errorListener);
                break;
        }
    }
}
