/*
 * Fetches the reported profiles from the server and shows them in a refreshable list that reuses
 * the post list layout. The load function sends the request and onUsers parses the reply into the
 * users list the adapter shares. Tapping a row opens that user's profile.
 */
package ir.melvono.baham.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.adapters.R_SimpleListAdapter;
import ir.melvono.baham.classes.LikerList;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.tools.ItemClickSupport;

/** Supervisor: the reported profiles (ActivityWithFragment "ReportedProfile"); a tap opens the profile. */
public class ReportedProfileFragment extends Fragment {
    /**
     * The adapter holds this same list, so it is only cleared and refilled, never replaced.
     */
    private final List<LikerList> users = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyText;
    private R_SimpleListAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.list);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        emptyText = view.findViewById(R.id.txt_empty);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new R_SimpleListAdapter(getActivity(), users);
        list.setAdapter(adapter);
        // The position indexes users directly, which matches the adapter because both share one
        // list.
        ItemClickSupport.addTo(list).setOnItemClickListener((recyclerView, position, v) -> {
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            intent.putExtra("userid", String.valueOf(users.get(position).getUser_id()));
            intent.putExtra("User_Name", users.get(position).getUser_username());
            startActivity(intent);
        });
        // Pulling to refresh runs the same load again, always from offset 0.
        swipeRefreshLayout.setOnRefreshListener(this::load);
        load();
    }

    private void load() {
        swipeRefreshLayout.setRefreshing(true);
        // The last argument asks for offset 0, so only the first page is requested. On an error
        // only the spinner stops, and the current list stays.
        MainNetwork.Get_Reported_Profiles(getActivity(), this::onUsers, error -> {
            if (isAdded()) swipeRefreshLayout.setRefreshing(false);
        }, 0);
    }

    /**
     * A reply that arrives after the fragment is detached is dropped, because the views and the
     * activity may be gone.
     */
    private void onUsers(String response) {
        if (!isAdded()) return;
        swipeRefreshLayout.setRefreshing(false);
        try {
            // If Gson returns null, clear has already run and addAll throws into the catch, so the
            // list ends up empty. A parse error leaves the old list as it was.
            List<LikerList> list = new Gson().fromJson(response, new TypeToken<List<LikerList>>() {
            }.getType());
            users.clear();
            users.addAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty text follows whatever the list holds after parsing, including a list that kept
        // its old rows.
        emptyText.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }
}
