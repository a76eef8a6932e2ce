/*
 * Shows one category's channels, loaded page by page. onCreate loads the first page, and the
 * scroll listener asks for the next one when the user scrolls down to the last row. loadPage sets
 * loading and sends the current row count as the offset. onPage appends the rows and decides
 * hasMore. The loading and hasMore flags keep the listener from sending overlapping or useless
 * requests.
 */
package ir.melvono.baham.channel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ir.melvono.baham.R;
import ir.melvono.baham.channel.classes.Chanel;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

/**
 * The channels of one category: extras "CatID" (a String; "-1" = the newest channels, for
 * supervisors) and "Title". Pages of 25 load as the list is scrolled to its end.
 */
public class ChanelsListActivity extends AppCompatActivity {
    /**
     * A full page of 25 is taken to mean that more rows may follow.
     */
    static final int PAGE = 25;
    String catId;
    final List<Chanel> channels = new ArrayList<>();
    ChanelListAdapter adapter;
    View progressBar;
    boolean loading, hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chanels_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        catId = getIntent().getStringExtra("CatID");
        setTitle(getIntent().getStringExtra("Title"));
        progressBar = findViewById(R.id.PB);
        RecyclerView list = findViewById(R.id.lv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        adapter = new ChanelListAdapter(this, channels);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count. For example, with 25 rows loaded and index 24
                // visible, the next request uses offset 25.
                if (dy > 0 && hasMore && !loading && layoutManager.findLastVisibleItemPosition() >= channels.size() - 1)
                    loadPage();
            }
        });
        loadPage();
    }

    void loadPage() {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        MainNetwork.Get_ChannelsByCat(this, this::onPage, error -> {
            loading = false;
            progressBar.setVisibility(View.GONE);
            mToast.ShowHttpError(this);
        }, catId, String.valueOf(channels.size()));
    }

    private void onPage(String response) {
        if (isFinishing())
            return;
        loading = false;
        progressBar.setVisibility(View.GONE);
        List<Chanel> page;
        try {
            page = new Gson().fromJson(response, new TypeToken<List<Chanel>>() {
            }.getType());
        } catch (Exception e) {
            // Not a list: the server's refusal, shown as its dialog.
            hasMore = false;
            // The second listener closes the activity once the refusal dialog is answered.
            Public_Function.ShowJsonDialog(this, response, null, (dialog, which) -> finish());
            return;
        }
        // A short page such as 10 rows ends the paging; a final page of exactly 25 costs one more
        // request, which returns an empty list.
        hasMore = page.size() == PAGE;
        int start = channels.size();
        channels.addAll(page);
        // Only the new range is announced, so the rows already shown are not rebound.
        adapter.notifyItemRangeInserted(start, page.size());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        // Every menu item is reported as handled, not only Up.
        return true;
    }
}
