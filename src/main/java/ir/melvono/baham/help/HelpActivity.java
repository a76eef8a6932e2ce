/*
 * Fetches a list of help topics from the network and shows them as a two-column grid; tapping a
 * topic opens HelpDetail. The same request is sent when the screen is created and on each
 * pull-to-refresh. The response listener parses the JSON into the static HelpsList and builds a
 * new HelpAdapter over that list, so the click handler and the adapter index the same list.
 * Pull-to-refresh is enabled only while the app bar is fully expanded. The offset listener that
 * decides this is registered only between onResume and onPause.
 */
package ir.melvono.baham.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.help;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.shop.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    Toolbar toolbar;
    private AppBarLayout appBarLayout;
    /**
     * Static, so it outlives the activity. On each successful parse the field is pointed at the
     * freshly parsed list rather than filled in place.
     */
    public static List<help> HelpsList = new ArrayList<>();
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker_shop);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout=(AppBarLayout)findViewById(R.id.Appbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.help_title));
        }


        // Sent before the views below are looked up. The listeners use swipeRefreshLayout and
        // recyclerView, so they rely on the response not being delivered before onCreate returns.
        MainNetwork.GetHelpList(getBaseContext(), helpListListener, errorListener);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.ActionBarColor, R.color.Blue);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MainNetwork.GetHelpList(getBaseContext(), helpListListener, errorListener);
                // The request is asynchronous, so the spinner stays until one of the two listeners
                // turns it off.
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        // Shows the spinner for the initial request sent above, since onRefresh is not called for
        // it.
        swipeRefreshLayout.setRefreshing(true);

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so scrolling and the item click
                // listener still receive it.
                return false;
            }
        });


        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // Code to do when a view displayed in a RecyclerView is clicked.
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getBaseContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(getBaseContext(), HelpDetail.class);
                        // The position is an index into HelpsList. It matches the grid only
                        // because the adapter was built from this same list object.
                        intent.putExtra("ID", HelpsList.get(position).getID());
                        intent.putExtra("Name", HelpsList.get(position).getName());
                        intent.putExtra("Color", HelpsList.get(position).getColor());
                        intent.putExtra("Color2", HelpsList.get(position).getColor2());
                        intent.putExtra("EnName", HelpsList.get(position).getEnName());
                        startActivity(intent);
                    }
                })
        );

    }

    Response.Listener<String> helpListListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        void handleResponse(String response) {
            // Skips all view updates once the activity is closing, since the response can arrive
            // after the user has left.
            if (!isFinishing()) {
                swipeRefreshLayout.setRefreshing(false);
                try {
                    Gson gson = new GsonBuilder().create();
                    List<help> parsed = gson.fromJson(response, new TypeToken<List<help>>() {
                    }.getType());
                    // An empty or malformed body makes fromJson return null or throw, and the
                    // previous list and adapter are kept together. An empty result is shown as empty.
                    if (parsed != null) {
                        // Empties the previous list object, which the old adapter also holds,
                        // before the field is switched to the parsed list.
                        HelpsList.clear();
                        HelpsList = parsed;
                        // A new adapter is built on every successful response instead of updating
                        // the old one.
                        adapter = new HelpAdapter(HelpsList);
                        adapter.notifyDataSetChanged();
                        recyclerView.setAdapter(adapter);
                    }
                } catch (Exception ex) {
                    // A parse failure is only logged. The spinner is already off and the grid
                    // keeps whatever it showed before.
                    ex.printStackTrace();
                }
            }
        }

    };
    /**
     * On a network failure the list is left unchanged. The spinner stops and an error toast is
     * shown.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (!isFinishing()) {
                swipeRefreshLayout.setRefreshing(false);
                mToast.ShowToast(HelpActivity.this, android.R.drawable.ic_dialog_alert,
                        getResources().getString(R.string.http_error));
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The toolbar's up arrow closes this screen, because setDisplayHomeAsUpEnabled was set in
        // onCreate.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Copies the stored "LSID" value into "MyLSID", writing "0" when "LSID" has never been
        // saved.
        ShareData.saveData(getBaseContext(), "MyLSID", ShareData.getData(getBaseContext(),"LSID","0"));
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of 0 means the app bar is fully expanded. Any collapse disables the swipe
        // gesture until the bar is expanded again.
        if (verticalOffset == 0) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onPause so the activity is not registered with the app bar
        // while it is not in the foreground.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appBarLayout.removeOnOffsetChangedListener(this);
    }
}
