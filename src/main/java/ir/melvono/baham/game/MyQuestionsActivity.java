/*
 * Shows the user's own questions in a paged list that loads more as the user scrolls down.
 * onCreate sets up the views and the adapter over the shared usersList, then requests the first
 * page at offset 0. Each response appends its rows to usersList, tells the adapter which range was
 * inserted and advances offset by 25. The scroll listener requests the next page only when the
 * last row is visible and canLoadMore is true. canLoadMore works as a gate: it is cleared before
 * each scroll-triggered request and set again only by a non-empty page.
 */
package ir.melvono.baham.game;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.game.adapters.MyQuestionsAdapter;
import ir.melvono.baham.game.models.QuestionForConfirm;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.tools.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public class MyQuestionsActivity extends AppCompatActivity implements ItemClickSupport.OnItemClickListener {

    RecyclerView recyclerView;
    View noResultView;
    View progressBar;
    public RecyclerView.Adapter adapter;
    public ProgressDialog pd;
    /**
     * Offset of the next page to request; it grows by 25 for each non-empty page, however many
     * rows that page held.
     */
    int offset = 0;
    boolean canLoadMore = false;
    /**
     * Backing list shared with the adapter; this class only appends to it, so the adapter keeps
     * seeing the same list object.
     */
    public List<QuestionForConfirm> usersList = new ArrayList<>();

    public Response.Listener<String> listener = new Response.Listener<String>() {
        @Override
        public void onResponse(String result) {
            handleResponse(result);
        }

        public void handleResponse(String result) {
            // Responses arriving after the activity starts finishing are ignored, so the views of
            // a closing screen are not touched.
            if (!isFinishing()) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }

                    Gson gson = new GsonBuilder().create();
                    List<QuestionForConfirm> users = gson.fromJson(result, new TypeToken<List<QuestionForConfirm>>() {
                    }.getType());
                    progressBar.setVisibility(View.GONE);
                    // An empty page leaves canLoadMore false, which ends paging. The no-result
                    // view shows only when no rows are listed.
                    if (users.size() > 0) {
                        noResultView.setVisibility(View.GONE);
                        offset += 25;

                        usersList.addAll(users);

                        // Insertion starts after the old rows: with 25 rows already listed and 25
                        // new ones, the size is 50 and the range is positions 25 to 49.
                        adapter.notifyItemRangeInserted(
                                usersList.size() - users.size(),
                                users.size()
                        );
                        canLoadMore = true;

                    } else if (usersList.isEmpty()) {
                        noResultView.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    // canLoadMore is already false here, since it starts false and each
                    // scroll-triggered request clears it, so scrolling does not retry a page that
                    // failed to parse.
                    progressBar.setVisibility(View.GONE);
                    mToast.ShowQuizHttpError(MyQuestionsActivity.this);
                }
            }
        }

    };

    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError e) {
            // Same finishing guard as the success path; canLoadMore stays false here too, so a
            // failed page is not requested again by scrolling.
            if (!isFinishing()) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                progressBar.setVisibility(View.GONE);
                mToast.ShowQuizHttpError(MyQuestionsActivity.this);
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_questions);
        initViews();
        sendRequest(offset);

    }


    private void initViews() {

        pd = Public_Function.DefinePD(this);
        noResultView = findViewById(R.id.NoResult);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int pastVisiblesItems, visibleItemCount, totalItemCount;

                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // The last condition stops paging after a short page: with pages of 25 and 10
                    // rows, offset is 50 but only 35 items are listed, so no further request is
                    // made.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount
                            && canLoadMore
                            && adapter.getItemCount() >= offset) {
                        // Cleared before sending, so further scroll events cannot fire duplicate
                        // requests while this one is pending.
                        canLoadMore = false;

                        progressBar.setVisibility(View.VISIBLE);
                        sendRequest(offset);
                    }
                }
            }
        });
        setAdapter();

    }

    protected void setAdapter() {
        adapter = new MyQuestionsAdapter(this, usersList);
        recyclerView.setAdapter(adapter);

    }

    /**
     * The offset parameter shadows the field; both callers pass the field's current value.
     */
    protected void sendRequest(int offset) {
        MainNetwork.Quiz_Get_MyQuestions(this, listener, errorListener, offset);
    }

    /**
     * Closes the screen for whichever view it is given.
     */
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int i, View view) {

    }
}
