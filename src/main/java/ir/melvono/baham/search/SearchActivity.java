/*
 * Searches groups or channels page by page: onSearchAction resets the shared query, offset and
 * results and raises searchId, then Request asks MainNetwork.Search for the page at offset.
 * OnResults parses the reply, appends it and re-arms canLoadMore, so the scroll listener can call
 * Request for the next page when the list's end is shown. Each Request captures searchId, and
 * replies of an older search are dropped. Tapping a row passes its Result to Open, which starts
 * the matching profile screen.
 */
package ir.melvono.baham.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.dialogs.LoginOrRegister;
import ir.melvono.baham.enums.AreaType;
import ir.melvono.baham.enums.ToastType;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.tools.ItemClickSupport;

/**
 * Searches public groups or channels by name (extra "From" = AreaType.Groups or Channels; a query
 * of 3 or more characters, 25 results a page while scrolling). A result opens the group's or the
 * channel's profile with the extras the other screens give it.
 */
public class SearchActivity extends AppCompatActivity {
    /** One result: a group or a channel. */
    static class Result {
        /**
         * Gson fills these by field name from each JSON object of the reply.
         */
        int id, ownerid, members;
        String name = "", pic = "";
    }

    AreaType from = AreaType.Groups;
    final List<Result> results = new ArrayList<>();
    RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    String query = "";
    /**
     * The server's start index for the next page; each non-empty page adds 25, so after two pages
     * it is 50.
     */
    int offset = 0;
    /**
     * Raised on each new search, so a reply whose captured id differs belongs to an older query
     * and is ignored.
     */
    int searchId = 0;
    /**
     * Cleared while a page is loading and left false after an empty page, so scrolling sends at
     * most one request at a time and stops at the end.
     */
    boolean canLoadMore = false;
    View noResultView, progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Without the extra, the search stays on groups.
        if (getIntent().getSerializableExtra("From") != null)
            from = (AreaType) getIntent().getSerializableExtra("From");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(from == AreaType.Channels ? R.string.search_channels : R.string.search_groups);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        noResultView = findViewById(R.id.NoResult);
        progressBar = findViewById(R.id.progressBar);

        RecyclerView list = findViewById(R.id.my_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(SearchActivity.this).inflate(R.layout.search_result_row, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Result r = results.get(position);
                ((TextView) holder.itemView.findViewById(R.id.txt_result_name)).setText(r.name);
                ((TextView) holder.itemView.findViewById(R.id.txt_result_members)).setText(
                        getString(R.string.members_count, Public_Function.convertEngNumToFa(String.valueOf(r.members))));
            }

            @Override
            public int getItemCount() {
                return results.size();
            }
        };
        list.setAdapter(adapter);
        ItemClickSupport.addTo(list).setOnItemClickListener((recyclerView, position, v) -> Open(results.get(position)));
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Only a downward scroll counts, and only once the last row is visible: with 25
                // results, last visible index 24 triggers the next page.
                if (dy > 0 && canLoadMore && lm.findLastVisibleItemPosition() >= results.size() - 1) {
                    // Cleared before the request so later scroll events do not send the same page
                    // again.
                    canLoadMore = false;
                    Request();
                }
            }
        });

        FloatingSearchView searchView = findViewById(R.id.floating_search_view);
        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
            }

            @Override
            public void onSearchAction(String text) {
                // Length is checked after trimming: "ab  " is rejected.
                if (text.trim().length() < 3) {
                    mToast.ShowToast(SearchActivity.this, ToastType.Alert, getString(R.string.TextIsShort));
                    return;
                }
                query = text.trim();
                searchId++;
                // A new query starts over from the first page with an empty list.
                offset = 0;
                results.clear();
                adapter.notifyDataSetChanged();
                Request();
            }
        });
    }

    void Request() {
        progressBar.setVisibility(View.VISIBLE);
        // The id at send time; comparing it in the callbacks drops replies that arrive after a
        // newer search began.
        final int requestId = searchId;
        MainNetwork.Search(this, response -> {
            // A stale reply is dropped without hiding the spinner, since a newer request still
            // owns it.
            if (requestId == searchId) OnResults(response);
        }, error -> {
            if (requestId != searchId) return;
            progressBar.setVisibility(View.GONE);
            if (!isFinishing()) mToast.ShowHttpError(this);
        }, String.valueOf(from.getValue()), query, String.valueOf(offset));
    }

    void OnResults(String response) {
        if (isFinishing()) return;
        progressBar.setVisibility(View.GONE);
        List<Result> page;
        try {
            page = new Gson().fromJson(response, new TypeToken<List<Result>>() {
            }.getType());
        } catch (Exception e) {
            // An unreadable reply is treated like an empty page.
            page = null;
        }
        // A null or empty page leaves canLoadMore false and offset unchanged, which ends paging
        // for this query.
        if (page != null && page.size() > 0) {
            offset += 25;
            results.addAll(page);
            // The new rows start at the old size: 25 existing plus 25 new inserts 25 rows from
            // index 25.
            adapter.notifyItemRangeInserted(results.size() - page.size(), page.size());
            canLoadMore = true;
        }
        // The empty view depends on all results so far, so an empty later page keeps earlier rows
        // shown.
        noResultView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Opens the group's or channel's profile (their screens belong to the groups and channels areas). */
    void Open(Result r) {
        // A stored "uname" shorter than two characters counts as not signed in, so the
        // login-or-register dialog opens instead.
        if (ShareData.getData(this, "uname", "").length() < 2) {
            new LoginOrRegister().show(getSupportFragmentManager(), "LoginOrRegister");
            return;
        }
        Intent intent = new Intent();
        // The profile screens read these extra keys, spelled as they are here.
        intent.putExtra("ID", r.id);
        intent.putExtra("OwnerID", r.ownerid);
        intent.putExtra("Parent", "SearchActivity");
        if (from == AreaType.Channels) {
            intent.setClass(this, ir.melvono.baham.channel.ChannelProfileActivity.class);
            intent.putExtra("ChanelName", r.name);
            intent.putExtra("ChanelLogo", r.pic);
        } else {
            intent.setClass(this, ir.melvono.baham.groups.GroupProfileActivity.class);
            intent.putExtra("GroupName", r.name);
            intent.putExtra("GroupLogo", r.pic);
            // The group profile opens as for someone who is not a member.
            intent.putExtra("Member", false);
        }
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
