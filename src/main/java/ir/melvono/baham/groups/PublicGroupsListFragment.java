/*
 * Loads the public group categories from the server and flattens them into one list. In that list,
 * each non-empty category's title string is followed by its groups, and the list is shown in a
 * RecyclerView. The adapter picks a title or a group row by the element's type. The shared rows
 * list is the adapter's only data: load() rebuilds it and notifies the adapter. load() is called
 * on the first view creation and on each pull-down refresh. Tapping a group row starts the group
 * profile screen with the group's fields as extras.
 */
package ir.melvono.baham.groups;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.Group;
import ir.melvono.baham.classes.Groups;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;

/**
 * The public groups by category (top and supported groups, then the newest). A tap opens the
 * group's profile, where the user may join it. Pull down to reload.
 */
public class PublicGroupsListFragment extends Fragment {
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TextView txtEmpty;
    /** Category titles (String) and groups (Group), in order. */
    final List<Object> rows = new ArrayList<>();
    PublicGroupsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_public_groups, container, false);
        recyclerView = view.findViewById(R.id.my_recycler_view);
        txtEmpty = view.findViewById(R.id.txtEmpty);
        swipeRefresh = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PublicGroupsAdapter();
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(this::load);
        // Shows the spinner for the first load by hand; load() never turns it on, and only its two
        // callbacks turn it off.
        swipeRefresh.setRefreshing(true);
        load();
        return view;
    }

    private void load() {
        MainNetwork.GetPublicGroups(getActivity(), response -> {
            // The reply can arrive after the fragment is detached, when getActivity() is null and
            // the views are gone, so the reply is then dropped.
            if (!isAdded()) return;
            swipeRefresh.setRefreshing(false);
            try {
                // A reply that is not a JSON list of categories makes Gson throw before rows is
                // touched, and the catch shows the reply as a server message dialog instead.
                List<Groups> categories = new Gson().fromJson(response, new TypeToken<List<Groups>>() {
                }.getType());
                // Cleared only once a reply has parsed, so the old list stays on screen while a
                // refresh is running.
                rows.clear();
                for (Groups category : categories) {
                    // Categories without groups are skipped so no title row stands alone; e.g.
                    // categories A with 2 groups, B with 0 and C with 1 give rows A, g, g, C, g.
                    if (category.getGroups().isEmpty()) continue;
                    rows.add(category.getTitle());
                    rows.addAll(category.getGroups());
                }
                adapter.notifyDataSetChanged();
                // The empty text shows only when no category came or every category was empty.
                txtEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            } catch (Exception ex) {
                Public_Function.ShowJsonDialog(getActivity(), response, null, null);
            }
        }, error -> {
            if (!isAdded()) return;
            swipeRefresh.setRefreshing(false);
            // On a network failure the rows keep their old content and only a toast is shown.
            mToast.ShowHttpError(getActivity());
        });
    }

    private void openProfile(Group group) {
        Intent intent = new Intent(getActivity(), GroupProfileActivity.class);
        intent.putExtra("ID", group.getGid());
        intent.putExtra("GroupName", group.getGname());
        intent.putExtra("GroupLogo", group.getGpic());
        intent.putExtra("OwnerID", group.getGownerid());
        // Counted as a member when either the server's flag is set or the group id is in
        // Public_Data.MyGroupIDs.
        intent.putExtra("Member", group.isMember() || Public_Data.MyGroupIDs.contains(group.getGid()));
        intent.putExtra("Parent", "PublicGroupsList");
        startActivity(intent);
    }

    class PublicGroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        static final int TITLE = 0, GROUP = 1;

        @Override
        public int getItemViewType(int position) {
            // Decided by the element's runtime type, so rows must hold only Strings and Groups;
            // onBindViewHolder casts by the same test.
            return rows.get(position) instanceof String ? TITLE : GROUP;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(viewType == TITLE ? R.layout.row_group_category : R.layout.row_public_group, parent, false);
            // An empty anonymous holder: the views are looked up with findViewById on every bind
            // rather than cached.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View view = holder.itemView;
            if (rows.get(position) instanceof String) {
                ((TextView) view.findViewById(R.id.txtTitle)).setText((String) rows.get(position));
                return;
            }
            final Group group = (Group) rows.get(position);
            ((TextView) view.findViewById(R.id.txtName)).setText(group.getGname());
            ((TextView) view.findViewById(R.id.txtDescription)).setText(group.getGdesc());
            ((TextView) view.findViewById(R.id.txtMembersCount)).setText(String.format("%s %s",
                    Public_Function.convertEngNumToFa(String.valueOf(group.getGmcount())), getString(R.string.nafar)));
            ImageView image = view.findViewById(R.id.imgImage);
            // The default picture is set first so a recycled row never keeps the previous group's
            // logo, whether the new one is loading or the group has none.
            image.setImageResource(R.drawable.gbg);
            if (!group.getGpic().isEmpty())
                Public_Function.LoadWithUniversal(getActivity(), group.getGpic().contains("http") ? group.getGpic() : Public_Data.GroupPicURL + group.getGpic(), image);
            // The listener is replaced on every bind so a recycled row opens the group now bound
            // to it.
            view.setOnClickListener(v -> openProfile(group));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
