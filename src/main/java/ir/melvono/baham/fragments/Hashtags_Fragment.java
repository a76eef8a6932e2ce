/*
 * Shows hashtags in a RecyclerView that reuses the message-list layout. load turns on the refresh
 * spinner and asks the server. onTags replaces the tags list and redraws, and both the anonymous
 * adapter and the click handler read that list by position. load runs once when the view is
 * created and again on each swipe to refresh.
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

import ir.melvono.baham.HashTagMessagesActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.classes.HashTag;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.tools.ItemClickSupport;

/** The hashtags in use with their post counts (ActivityWithFragment "Hashtags"); a tap opens the tag's posts. */
public class Hashtags_Fragment extends Fragment {
    /**
     * Read by both the adapter and the click handler, so a tapped position resolves to the row
     * drawn from the same list.
     */
    private final List<HashTag> tags = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyText;
    private RecyclerView.Adapter<TagHolder> adapter;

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
        adapter = new RecyclerView.Adapter<TagHolder>() {
            @NonNull
            @Override
            public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new TagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hashtag_row, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull TagHolder holder, int position) {
                // The '#' is only for display; the tap below passes the bare title as the "tag"
                // extra.
                holder.title.setText("#" + tags.get(position).getHtitle());
                holder.count.setText(tags.get(position).getHmcount());
            }

            @Override
            public int getItemCount() {
                return tags.size();
            }
        };
        list.setAdapter(adapter);
        ItemClickSupport.addTo(list).setOnItemClickListener((recyclerView, position, v) ->
                startActivity(new Intent(getActivity(), HashTagMessagesActivity.class).putExtra("tag", tags.get(position).getHtitle())));
        swipeRefreshLayout.setOnRefreshListener(this::load);
        load();
    }

    private void load() {
        // Both the success path and the error path turn the spinner off again.
        swipeRefreshLayout.setRefreshing(true);
        MainNetwork.Get_HashTags(getActivity(), this::onTags, error -> {
            // The callbacks may land after the fragment is detached, when its views must not be
            // touched.
            if (isAdded()) swipeRefreshLayout.setRefreshing(false);
        }, "");
    }

    private void onTags(String response) {
        if (!isAdded()) return;
        swipeRefreshLayout.setRefreshing(false);
        try {
            // A reply Gson cannot parse throws before clear() and keeps the old tags; a null
            // result throws in addAll() after clear(), leaving the list empty.
            List<HashTag> list = new Gson().fromJson(response, new TypeToken<List<HashTag>>() {
            }.getType());
            tags.clear();
            tags.addAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty text is set from whatever the list holds after the try, so it also reflects a
        // failed parse.
        emptyText.setVisibility(tags.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds the two text views of hashtag_row so that binding does not look them up again.
     */
    static class TagHolder extends RecyclerView.ViewHolder {
        final TextView title, count;

        TagHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_tag_title);
            count = itemView.findViewById(R.id.txt_tag_count);
        }
    }
}
