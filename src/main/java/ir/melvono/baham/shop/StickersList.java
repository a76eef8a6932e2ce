/*
 * Shows the stickers of one category in a grid, fetched for the category ID passed in by the
 * caller. onCreate starts a sticker request and a coin request and turns on the refresh spinner;
 * pull-to-refresh repeats only the sticker request. The sticker reply replaces the static Stickers
 * list and installs a new StrikerShopAdapter, and a grid tap opens StickerDetail for
 * Stickers.get(position). Pull-to-refresh is enabled only while the app bar is fully expanded,
 * tracked by an offset listener attached between onResume and onPause.
 */
package ir.melvono.baham.shop;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.Sticker;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

import java.util.ArrayList;
import java.util.List;

public class StickersList  extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Static and shared by all instances; grid positions index into it, so it has to match the
     * adapter currently on screen.
     */
    public static List<Sticker> Stickers = new ArrayList<>();
    Toolbar toolbar;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private AppBarLayout appBar;
    /**
     * Stays "0" when the activity starts without extras; with extras it takes CatID as given,
     * which is null if that key is missing.
     */
    String catId ="0";
    Response.Listener<String> jsonListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            ShowJsonDialog(response);
        }
        public void ShowJsonDialog(String response)
        {
            // Hands the raw reply to Public_Function.ShowJsonDialog with this activity as context
            // and no further arguments.
            Public_Function.ShowJsonDialog(StickersList.this,response,null,null);
        }


    };
    // The error listener on response of sever
    Response.ErrorListener jsonErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };
    /**
     * Ends both the spinner and the pull-to-refresh indicator first, so they stop even when
     * parsing fails. The old list is emptied and the current adapter notified before the reply is
     * parsed; a new adapter is set only when at least one sticker comes back, so an empty reply
     * leaves the previous adapter attached.
     */
    Response.Listener<String> stickersListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (isFinishing())
                return;
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            try {
                Gson postsGson = new GsonBuilder().create();
                Stickers.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                Stickers = postsGson.fromJson(response, new TypeToken<List<Sticker>>() {
                }.getType());
                if (Stickers.size() >= 1) {
                    adapter = new StrikerShopAdapter(Stickers);
                    adapter.notifyDataSetChanged();
                    recyclerView.setAdapter(adapter);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };
    Response.ErrorListener stickersErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Like the success path, it ends both loading indicators before the toast, so a failed
            // refresh does not leave the spinner running.
            if (isFinishing())
                return;
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            mToast.ShowToast(StickersList.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
        }
    };
    /**
     * Same parsing as the shop screen: "120,30" sets the balance to 120 and saves 30 as
     * free_coins, while a non-numeric first value is caught and ignored.
     */
    Response.Listener<String> coinsListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (isFinishing())
                return;
            try {
                String[] spl = response.split(",");
                // throws if the first value is not a number
                Integer.valueOf(spl[0].trim());
                Public_Function.SetCoin(getBaseContext(),spl[0].trim());
                if(spl.length >1)
                    ShareData.saveData(getBaseContext(),"free_coins",spl[1].trim());} catch (Exception e) {
            }

        }
    };
    Response.ErrorListener coinsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Unlike the shop screen, a failed coin request here shows the HTTP error toast.
            if (isFinishing())
                return;
            mToast.ShowToast(StickersList.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_shop);
        toolbar = findViewById(R.id.toolbar);
        appBar =  findViewById(R.id.Appbar);
        if (toolbar != null) {

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        // The title is set only when extras exist; without them the action bar keeps its default
        // title.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            catId = extras.getString("CatID");
            String Title = extras.getString("Title");
            getSupportActionBar().setTitle(Title);
        }

        recyclerView = findViewById(R.id.my_recycler_view);
        progressBar =  findViewById(R.id.progressBar);
        recyclerView.setHasFixedSize(true);
        // Sent before swipeRefresh is looked up even though the listeners use it; Volley delivers
        // replies later on the main thread, after onCreate has returned.
        MainNetwork.getStikerList(getBaseContext(), stickersListener, stickersErrorListener,catId);
        MainNetwork.GetMyCoins(getBaseContext(), coinsListener, coinsErrorListener);

        swipeRefresh = findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.ActionBarColor,
                R.color.Blue);

        SwipeRefreshLayout.OnRefreshListener refreshlistener = new SwipeRefreshLayout.OnRefreshListener() {

            public void onRefresh() {
                // A refresh refetches only the sticker list, not the coin balance.
                MainNetwork.getStikerList(StickersList.this.getBaseContext(), stickersListener, stickersErrorListener,catId);
                swipeRefresh.setRefreshing(true);
            }


        };
        swipeRefresh.setOnRefreshListener(refreshlistener);
        // Shows the refresh indicator for the first load; both sticker listeners turn it off.
        swipeRefresh.setRefreshing(true);
        // The column count is a resource value, so it can differ between configurations such as
        // screen sizes.
        int Columns = getResources().getInteger(R.integer.StickerShop_Columns);
        layoutManager = new GridLayoutManager(this, Columns);
        recyclerView.setLayoutManager(layoutManager);
        // Each tap reads Stickers.get(position) at tap time, so it follows the list from the
        // latest reply.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getBaseContext(), (view, position) -> openStickerDetail( view,position)));
    }

    private void openStickerDetail(View view, int pos) {
        Intent intent = new Intent(getBaseContext(), StickerDetail.class);
        intent.putExtra("sticker", Stickers.get(pos));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On leaving, copies the stored LSID into MyLSID with a default of "0", the same step
        // StickerShop takes when it opens.
        ShareData.saveData(getBaseContext(),"MyLSID", ShareData.getData(getBaseContext(),"LSID","0"));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rereads the column count so it matches the new configuration's resources.
        int Columns = getResources().getInteger(R.integer.StickerShop_Columns);
        layoutManager = new GridLayoutManager(this, Columns);
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // pull-to-refresh only while the app bar is fully expanded
        if(i==0){
            swipeRefresh.setEnabled(true);
        } else
            swipeRefresh.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The offset listener is attached only while the activity is in the foreground and removed
        // in onPause; keeping the two calls paired avoids adding it twice.
        appBar.addOnOffsetChangedListener(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        appBar.removeOnOffsetChangedListener(this);
    }
}
