/*
 * Loads the public categories from Get_PublicChannels and flattens them into one row list, each
 * category object followed by the channels from its getGroups. SectionsAdapter picks the view type
 * from each row's class and binds titles and channels differently. load serves both the first load
 * and pull-to-refresh. onDestroyView nulls the views so that a reply arriving later is ignored.
 */
package ir.melvono.baham.channel;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import ir.melvono.baham.R;
import ir.melvono.baham.channel.classes.Chanel;
import ir.melvono.baham.channel.classes.Channels;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

/**
 * The public channels tab: the server's categories, each a title (a tap shows all of its channels
 * in ChanelsListActivity) followed by its first channels (a tap opens the channel's profile).
 */
public class PublicChannelsListFragment extends Fragment {
    /** The rows: a Channels is a category title, a Chanel is a channel. */
    final List<Object> rows = new ArrayList<>();
    RecyclerView list;
    SwipeRefreshLayout refreshLayout;
    TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channels_list, container, false);
        list = view.findViewById(R.id.lv);
        refreshLayout = view.findViewById(R.id.swipeRefresh);
        emptyText = view.findViewById(R.id.txtEmpty);
        emptyText.setText(R.string.NoPublicChannels);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new SectionsAdapter());
        refreshLayout.setOnRefreshListener(this::load);
        load();
        return view;
    }

    void load() {
        refreshLayout.setRefreshing(true);
        // A failed request only stops the spinner; the rows already shown are kept.
        MainNetwork.Get_PublicChannels(getActivity(), this::onLists, error -> {
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
        });
    }

    private void onLists(String response) {
        // A reply that arrives after the view was destroyed, or with no activity, is ignored.
        if (getActivity() == null || list == null)
            return;
        refreshLayout.setRefreshing(false);
        List<Channels> categories;
        try {
            categories = new Gson().fromJson(response, new TypeToken<List<Channels>>() {
            }.getType());
        } catch (Exception e) {
            // A reply that is not a list counts as no categories, so the rows are cleared and the
            // empty text shows.
            categories = new ArrayList<>();
        }
        rows.clear();
        // For example, two categories with 3 and 2 channels give 7 rows: a title, 3 channels, a
        // title and 2 channels.
        for (Channels category : categories) {
            rows.add(category);
            rows.addAll(category.getGroups());
        }
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        list.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        list = null;
        refreshLayout = null;
        super.onDestroyView();
    }

    class SectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // View type 0 is a category title and 1 is a channel.
            return rows.get(position) instanceof Channels ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 0)
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_chanel_category, parent, false)) {
                };
            // Channel rows reuse ChanelListAdapter's holder and layout, so they look the same as
            // in the other channel lists.
            return new ChanelListAdapter.ViewHolder(inflater.inflate(R.layout.card_chanel_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            if (row instanceof Channels) {
                Channels category = (Channels) row;
                ((TextView) holder.itemView.findViewById(R.id.txtTitle)).setText(category.getTitle());
                holder.itemView.setOnClickListener(v -> {
                    Intent intent = new Intent(getActivity(), ChanelsListActivity.class);
                    // The id is passed as a string because ChanelsListActivity reads "CatID" with
                    // getStringExtra.
                    intent.putExtra("CatID", String.valueOf(category.getID()));
                    intent.putExtra("Title", category.getTitle());
                    startActivity(intent);
                });
            } else {
                Chanel chanel = (Chanel) row;
                ChanelListAdapter.ViewHolder item = (ChanelListAdapter.ViewHolder) holder;
                item.name.setText(chanel.getCname());
                item.members.setText(getString(R.string.ChanelMembersCount, Public_Function.ConvertNumToK(chanel.getMembers())));
                ChanelListAdapter.showLogo(getActivity(), chanel.getCpic(), item.logo);
                holder.itemView.setOnClickListener(v -> ChanelListAdapter.openProfile(getActivity(), chanel));
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
