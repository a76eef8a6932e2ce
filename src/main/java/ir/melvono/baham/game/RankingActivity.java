/*
 * Shows a paged list of ranked quiz users, reusing MyQuestionsActivity's list screen and paging
 * with its own title, adapter and request. sendRequest fetches one page from
 * MainNetwork.getRanking. onRankingLoaded parses the reply into QuizUser items, appends them and
 * allows the next page. Tapping a row opens that user's profile, and onClick closes the screen.
 */
package ir.melvono.baham.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.game.adapters.UserRankAdapter;
import ir.melvono.baham.game.models.QuizUser;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.tools.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public class RankingActivity extends MyQuestionsActivity implements ItemClickSupport.OnItemClickListener {
    /**
     * Collects every loaded page; the adapter shares this list, so appended users appear once the
     * adapter is notified.
     */
    public List<QuizUser> usersList = new ArrayList<>();
    public Response.Listener<String> listener = this::onRankingLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.Ranking);
        // The ranking screen hides the help icon shown by the base layout.
        findViewById(R.id.imgQuestion).setVisibility(View.GONE);
    }

    @Override
    protected void setAdapter() {
        adapter = new UserRankAdapter(this, usersList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void sendRequest(int page) {
        MainNetwork.getRanking(this, listener, errorListener, page);
    }

    private void onRankingLoaded(String response) {
        if (!isFinishing())
            try {
                if (pd.isShowing())
                    pd.dismiss();
                Gson gson = new GsonBuilder().create();
                List<QuizUser> list = gson.fromJson(response, new TypeToken<List<QuizUser>>() {}.getType());
                progressBar.setVisibility(View.GONE);
                if (list.size() > 0) {
                    noResultView.setVisibility(View.GONE);
                    // The base-class offset advances by 25 for each non-empty page.
                    offset += 25;
                    usersList.addAll(list);
                    // Only the new range is announced; with 25 users already shown and 10
                    // arriving, the range starts at 25 and holds 10 items.
                    adapter.notifyItemRangeInserted(usersList.size() - list.size(), list.size());
                    // More pages are allowed only after a non-empty page, and the no-result view
                    // appears only when nothing has ever been loaded.
                    canLoadMore = true;
                } else if (usersList.isEmpty()) {
                    noResultView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
                mToast.ShowQuizHttpError(this);
            }
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        QuizUser user = usersList.get(position);
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("userid", String.valueOf(user.getUser_id()));
        intent.putExtra("User_Name", user.getUser_username());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Every click handled here closes the screen, replacing the base class's onClick.
        finish();
    }
}
