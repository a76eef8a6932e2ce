/*
 * Filters a list of private-chat users, passed in through the launching intent, entirely on the
 * device, and opens a private message screen for the tapped user. setAdapter copies the "Data"
 * extra into allUsers and mirrors it into filteredUsers, which the adapter shows. Each query
 * change rebuilds filteredUsers in place and redraws. sendRequest fetches nothing and only clears
 * the base class's loading state.
 */
package ir.melvono.baham;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.melvono.baham.adapters.R_pvUsersSearchAdapter;
import ir.melvono.baham.classes.PvUser;

import java.util.ArrayList;

public class PVSearchActivity extends BaseSearchActivity {


    /**
     * Full, unfiltered list from the intent; every query change reads it and nothing here modifies
     * it.
     */
    private ArrayList<PvUser> allUsers;
    /**
     * The adapter holds this exact list, so it must be changed in place and never reassigned.
     */
    private ArrayList<PvUser> filteredUsers = new ArrayList<>();

    @Override
    protected void sendRequest(int page, String search_query) {
        // Nothing is fetched here, so scroll paging is turned off and the loading indicators are
        // hidden.
        ScrollEnable = false;
        if (pd.isShowing())
            pd.dismiss();
        progressBar.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreateActivity() {
        toolbarTitle = getString(R.string.n_Search);
    }


    @Override
    protected void setAdapter() {
        allUsers = (ArrayList<PvUser>) getIntent().getExtras().getSerializable("Data");
        filteredUsers.addAll(allUsers);
        adapter = new R_pvUsersSearchAdapter(this, filteredUsers);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void AfterFillView() {
        searchView.setOnQueryChangeListener((oldQuery, newQuery) -> onSearchQueryChanged(oldQuery, newQuery));

    }

    /**
     * Case-insensitive substring match on the username; an empty query keeps everyone, and "ali"
     * matches "Mali_22".
     */
    private void onSearchQueryChanged(String oldQuery, String newQuery) {
        filteredUsers.clear();

        for (PvUser user : allUsers) {
            if (user.getUser_username().toLowerCase().contains(newQuery.toLowerCase())) {
                filteredUsers.add(user);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // Read through the adapter, so position indexes the filtered list, not allUsers.
        PvUser item = ((R_pvUsersSearchAdapter) adapter).getItem(position);
        Intent intent = new Intent(this, PrivateMessage_Activity.class);
        intent.putExtra("userid", String.valueOf(item.getUser_id()));
        intent.putExtra("User_Name", item.getUser_username());
        intent.putExtra("ProfilePic", item.getProfile_Picture());
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
