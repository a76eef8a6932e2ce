/*
 * Shows a paged, searchable list of users and opens a profile on tap, while subclasses do the
 * actual fetch through sendRequest. onCreate inflates the layout from getView, wires views and
 * listeners in FillView, then asks for the first page with offset 0 and an empty query. Subclass
 * requests are expected to pass the shared listener and errorListener fields. Replies reach
 * pageListener, which appends rows, advances offset by 25 and re-enables paging. A submitted
 * search or an emptied query restarts from offset 0 and installs a new listener, so replies to
 * older requests are dropped.
 */
package ir.melvono.baham;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.adapters.R_SimpleListAdapter;
import ir.melvono.baham.classes.LikerList;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.enums.ToastType;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.tools.ItemClickSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BaseSearchActivity extends AppCompatActivity implements
        ItemClickSupport.OnItemClickListener {

    /**
     * Applied to the toolbar in FillView after onCreateActivity has run, so subclasses set it
     * there.
     */
    protected String toolbarTitle = "";
    /**
     * When true, submitted searches are ignored here entirely.
     */
    protected boolean localSearch = false;
    public RecyclerView.Adapter adapter;
    /**
     * Offset of the next page. It grows by 25 per non-empty reply, whatever that reply's size, and
     * a new search or refresh resets it to 0.
     */
    int offset = 0;
    /**
     * Gates infinite scroll. It becomes true only after a non-empty page arrives and false when a
     * page request starts, so one scroll burst sends at most one request.
     */
    boolean canLoadMore = false;
    String searchQuery = "";
    protected boolean ScrollEnable=true;
    public List<LikerList> usersList=new ArrayList<>();
    FloatingSearchView searchView;
    Toolbar toolbar;
    View noResultView,progressBar;
    TextView headerView;
    RecyclerView recyclerView;
    public ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getView());
        FillView();

        sendRequest(offset, searchQuery);
    }

    protected void FillView() {
        // Runs first so subclass setup such as toolbarTitle is in place before the toolbar text is
        // set.
        onCreateActivity();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((TextView) findViewById(R.id.txtTitle)).setText(toolbarTitle);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        pd = Public_Function.DefinePD(this);

        searchView = findViewById(R.id.floating_search_view);
        noResultView = findViewById(R.id.NoResult);
        progressBar = findViewById(R.id.progressBar);
        headerView = findViewById(R.id.txtHeader);
        headerView.setVisibility(View.VISIBLE);


        recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);
        // Must follow the view lookups because the default adapter is attached to recyclerView.
        setAdapter();

        // setTextDirection needs API 17, so older devices keep the default text direction.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            searchView.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);

        searchView.setOnQueryChangeListener(this::onSearchQueryChanged);

        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
            }

            @Override
            public void onSearchAction(String query) {
                if(!localSearch){
                // Only queries with at least three characters after trimming start a search. For
                // example, "ab " trims to two characters and just shows the TextIsShort toast.
                if (query.trim().length() > 2) {
                    progressBar.setVisibility(View.VISIBLE);
                    usersList.clear();
                    adapter.notifyDataSetChanged();
                    searchQuery = query.trim();
                    offset = 0;
                    // The listener bound to the incremented searchId is installed before
                    // sendRequest so the new request carries it. Replies to earlier requests hold
                    // older ids and are dropped.
                    listener = forSearch(++searchId);
                    sendRequest(offset, searchQuery);
                    headerView.setVisibility(View.INVISIBLE);
                } else
                    mToast.ShowToast(BaseSearchActivity.this, ToastType.Alert, getString(R.string.TextIsShort));
                }
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls count. Paging triggers once the last visible row reaches
                // the last adapter item.
                if (ScrollEnable && dy > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount)
                        if (canLoadMore && usersList.size() >= offset) {
                            canLoadMore = false;
                            progressBar.setVisibility(View.VISIBLE);
                            sendRequest(offset, searchQuery);
                        }
                }
            }
        });

        AfterFillView();
    }

    protected void AfterFillView() {
    }

    private void onSearchQueryChanged(String oldQuery, String newQuery) {
        // Clearing the search box reloads the unfiltered list through RefreshList.
        if (newQuery.isEmpty()) {
            RefreshList();
        }
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        OpenProfile(position);
    }

    protected void OpenProfile(int position) {
        Intent intent = new Intent(this, ProfileActivity.class);
        // ProfileActivity receives the user id as a string under userid and the username under
        // User_Name.
        intent.putExtra("userid", String.valueOf(usersList.get(position).user_id));
        intent.putExtra("User_Name", usersList.get(position).user_username);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    protected int getView() {
        return R.layout.activity_base_search;
    }

    /**
     * Overrides must store their adapter in the adapter field, because searches and pageListener
     * notify it.
     */
    protected void setAdapter() {
        adapter = new R_SimpleListAdapter(this, usersList);
        recyclerView.setAdapter(adapter);
    }

    /************************************| Network |*******************************************/

    protected void onCreateActivity() {
    }

    /**
     * Empty by default. Subclasses issue the request and must pass listener and errorListener for
     * paging and stale-reply filtering to work.
     */
    protected void sendRequest(int offset,String q){

    }

    /**
     * Bumped by each search and refresh. Only the listener created with the current value forwards
     * replies.
     */
    int searchId = 0;
    /**
     * Shared response handler for every sendRequest. A reply counts only while no newer search or
     * refresh has started since its request.
     */
    public Response.Listener<String> listener = forSearch(0);

    private Response.Listener<String> forSearch(int id) {
        return response -> {
            if (id == searchId) pageListener.onResponse(response);
        };
    }

    /**
     * It expects a JSON array of LikerList. A parse failure is swallowed, leaving the list
     * unchanged.
     */
    private final Response.Listener<String> pageListener = new Response.Listener<String>() {
        public void onResponse(String response) {
            handleResponse(response);
        }

        public void handleResponse(String response) {
            // Replies arriving after the activity began finishing are ignored, so no views are
            // touched.
            if (!isFinishing()) {
                try {
                    if(pd.isShowing())
                    pd.dismiss();

                    Gson gson = new GsonBuilder().create();
                    List<LikerList> customersList = gson.fromJson(response, new TypeToken<List<LikerList>>() {
                    }.getType());

                    progressBar.setVisibility(View.GONE);
                    if (customersList.size() > 0) {
                        noResultView.setVisibility(View.GONE);
                        // Advances by a fixed 25 regardless of how many rows arrived. The scroll
                        // listener compares this offset with the list size.
                        offset += 25;

                        // Subclasses may filter the page here. The insert notification uses the
                        // size of the returned collection, not of the raw reply.
                        Collection<? extends LikerList> added = editListBeforeAdd(customersList);
                        usersList.addAll(added);
                        // The insert range starts after the rows that were already present. With
                        // 25 existing rows and 25 added ones, it notifies positions 25 to 49.
                        adapter.notifyItemRangeInserted(usersList.size() - added.size(), added.size());

                        canLoadMore = true;

                    } else if (usersList.size() == 0) {
                        noResultView.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * Not wrapped by forSearch, so a failure from an older request still hides the progress bar
     * and shows the HTTP error toast.
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (!isFinishing()) {
                if(pd.isShowing())
                    pd.dismiss();
                progressBar.setVisibility(View.GONE);
                mToast.ShowHttpError(BaseSearchActivity.this);
            }
        }
    };

    protected Collection<? extends LikerList> editListBeforeAdd(List<LikerList> customersList) {
        return customersList;
    }


    protected void RefreshList() {
        // The dialog stays up until pageListener or errorListener dismisses it.
        pd.show();
        offset = 0;
        searchQuery = "";
        usersList.clear();
        adapter.notifyDataSetChanged();
        // Same id bump as a search, so any in-flight search reply is dropped.
        listener = forSearch(++searchId);
        sendRequest(offset, searchQuery);
        headerView.setVisibility(View.VISIBLE);
    }

    /************************************| Click |*******************************************/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
