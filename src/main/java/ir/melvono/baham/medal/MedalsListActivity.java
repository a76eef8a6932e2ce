/*
 * Shows every medal in a grid that can be swiped to refresh, and opens MedalDetailActivity for the
 * tapped medal. onCreate sends two requests at once: one for the medal list and one for the user's
 * coin balance. Each has its own reply and error listeners. The parsed medals live in a public
 * static list, which the adapter displays and the click handler indexes by position, so both
 * always use the same list. Swipe-to-refresh only works while the app bar is fully expanded, which
 * the offset listener enforces between onResume and onPause.
 */
package ir.melvono.baham.medal;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.Medal;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.shop.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MedalsListActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {
    /**
     * This list is static and public, so it outlives the activity and is shared by every instance.
     * It is only replaced by a non-empty reply.
     */
    public static List<Medal> Medals=new ArrayList<>();
    Toolbar toolbar;
    ProgressBar progressBar;
    SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    Response.Listener<String> medalsListener=new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            handleMedals(s);
        }

        private void handleMedals(String jsonStr) {
            // A reply for a closing screen is ignored. Otherwise both loading indicators are
            // cleared before parsing, so they stop even when parsing fails.
            if (isFinishing())return;
            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            try {
                Gson gson = new GsonBuilder().create();
                List<Medal> parsed = gson.fromJson(jsonStr, new TypeToken<List<Medal>>() {
                }.getType());
                // A null or empty reply keeps the previous list and adapter, so a failed refresh
                // does not blank the grid.
                if (parsed != null && parsed.size()>=1) {
                    Medals = parsed;
                    MedalsListAdapter adapter = new MedalsListAdapter(Medals);
                    adapter.notifyDataSetChanged();
                    recyclerView.setAdapter(adapter);
                }

            }

            catch (Exception e)
            {
                // Parse errors are only printed; unlike a network error, no toast is shown.
                e.printStackTrace();
            }

        }
    };
    Response.ErrorListener medalsErrorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

            if (!isFinishing()) {
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                mToast.ShowToast(MedalsListActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
            }
        }
    };
    Response.Listener<String> coinsListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleCoinsResponse(response);
        }


    };
    /**
     * Only network failures of the coin request show a toast. A malformed coin reply is dropped
     * silently in handleCoinsResponse.
     */
    Response.ErrorListener coinsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showNetworkError(error);
        }
    };


    private AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_shop);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.Appbar);

        if (toolbar != null) {
            toolbar.setTitle(R.string.MedalsList);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        recyclerView.setHasFixedSize(true);
        // Both requests are sent before refreshLayout is assigned. Volley delivers replies on the
        // main thread, so no listener runs before onCreate has finished.
        MainNetwork.GetMedalsList(getBaseContext(),medalsListener,medalsErrorListener);
        MainNetwork.GetMyCoins(getBaseContext(), coinsListener, coinsErrorListener);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.ActionBarColor, R.color.Blue);
        refreshLayout.setOnRefreshListener(() -> {
            reloadMedals();
        });
        // The spinner starts on because the first load is already in flight.
        refreshLayout.setRefreshing(true);

        final int columns = getResources().getInteger(R.integer.StickerShop_Columns);
        layoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getBaseContext(), (view, position) -> {
                    openMedalDetail(view,position);

                })
        );

    }

    /**
     * Only the medal list is reloaded on a swipe; the coin balance is not requested again.
     */
    private void reloadMedals() {
        MainNetwork.GetMedalsList(getBaseContext(),medalsListener,medalsErrorListener);
        refreshLayout.setRefreshing(true);
    }

    /**
     * Position indexes the static list, which matches the grid because the adapter was built from
     * that same list.
     */
    private void openMedalDetail(View view,int position) {
        startActivity(new Intent(getBaseContext(), MedalDetailActivity.class)
                        .putExtra("Data",Medals.get(position))
        );


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.link_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_share:
                // Copies a fixed link to the full medal list.
                copyToClipboard("http://medalshop.example/medals/main/");
                break;

        }


        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyToClipboard(String msg) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(getBaseContext().CLIPBOARD_SERVICE);
            clipboard.setText(msg);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(getBaseContext().CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("label", msg);
            clipboard.setPrimaryClip(clip);
        }
        mToast.ShowToast(this, android.R.drawable.ic_dialog_info, getString(R.string.Copyed));

    }

    /**
     * The reply is read as a coin count optionally followed by a comma and a free-coin count. For
     * "120, 5", 120 is stored as the balance and 5 under "free_coins". For "abc", parsing fails
     * and nothing is stored.
     */
    private void handleCoinsResponse(String response) {
        if (isFinishing()) return;
        try {
            String[] split = response.split(",");

            // throws if the coin count is not a number
            Integer.valueOf(split[0].trim());
            Public_Function.SetCoin(getBaseContext(),split[0].trim());
            if (split.length>1)
                ShareData.saveData(getBaseContext(),"free_coins",split[1].trim());
        } catch (Exception e) {
        }
    }

    private void showNetworkError(VolleyError error) {
        if (isFinishing()) return;
        mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On exit, the current "LSID" value, or "0" if unset, is copied into "MyLSID".
        ShareData.saveData(getBaseContext(),"MyLSID",ShareData.getData(getBaseContext(),"LSID","0"));
    }

    /**
     * Builds a GridLayoutManager with the column count for the new configuration and keeps it in
     * the field, then lets the superclass handle the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        final int columns = getResources().getInteger(R.integer.StickerShop_Columns);
        layoutManager = new GridLayoutManager(this, columns);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // An offset of 0 means the app bar is fully expanded. Any collapse disables
        // pull-to-refresh so it does not fight the scroll.
        if (i == 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the listener is attached only while the
        // screen is in the foreground and never twice.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appBarLayout.removeOnOffsetChangedListener(this);
    }
}
