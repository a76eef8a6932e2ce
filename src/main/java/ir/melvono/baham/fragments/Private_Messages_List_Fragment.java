/*
 * A CursorLoader reads the private message list URI into rows of per-sender aggregates, sorted by
 * latest order. onLoadFinished turns each row into a PvUser inside the users list that the adapter
 * shares. It then toggles the empty view and gives the host a copy of the list through
 * DataIsReady. Becoming the visible tab also reports PVActiveTab.PV to the host.
 */
package ir.melvono.baham.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ir.melvono.baham.PrivateMessage_Activity;
import ir.melvono.baham.R;
import ir.melvono.baham.adapters.R_pvUsersSearchAdapter;
import ir.melvono.baham.classes.PvUser;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.enums.PVActiveTab;
import ir.melvono.baham.interfaces.DataIsReady;
import ir.melvono.baham.tools.ItemClickSupport;

/**
 * The chat list: one row per conversation from the local store, newest first, with the last
 * message and the number of unseen incoming messages (Status 1). A tap opens the conversation.
 * The list is handed to the host for its search.
 */
public class Private_Messages_List_Fragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * This is the host callback. It may be null, and every use checks for that, so results are
     * sent only after SetDataReady is called.
     */
    private DataIsReady dataIsReady;
    /**
     * The adapter reads this same list, so it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private final ArrayList<PvUser> users = new ArrayList<>();
    private R_pvUsersSearchAdapter adapter;
    private View emptyView;

    public void SetDataReady(DataIsReady dataIsReady) {
        this.dataIsReady = dataIsReady;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pv_messages_list, container, false);
        RecyclerView list = root.findViewById(R.id.pv_list);
        emptyView = root.findViewById(R.id.txtNoChats);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new R_pvUsersSearchAdapter(getActivity(), users);
        list.setAdapter(adapter);
        // The position indexes the adapter's items, which are the users rebuilt by the last load.
        ItemClickSupport.addTo(list).setOnItemClickListener((recyclerView, position, v) -> {
            PvUser u = adapter.getItem(position);
            Intent intent = new Intent(getActivity(), PrivateMessage_Activity.class);
            intent.putExtra("userid", String.valueOf(u.getUser_id()));
            intent.putExtra("User_Name", u.getUser_username());
            intent.putExtra("ProfilePic", u.getProfile_Picture());
            startActivity(intent);
        });
        // Loader id 17 keys this list's loader in the fragment's LoaderManager. The loader is
        // created with the view and delivers to onLoadFinished.
        getLoaderManager().initLoader(17, null, this);
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This fires only when the fragment becomes visible and a host callback is set. A hint
        // that arrives before SetDataReady is lost.
        if (isVisibleToUser && dataIsReady != null) dataIsReady.onVisibleTab(PVActiveTab.PV);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Column indexes matter because onLoadFinished reads them by position. Index 5 is
        // LastOrder, which is used only for sorting, and index 6 is Unread, the count of rows with
        // Status 1.
        String[] projection = {"MessageOwnerID", "MessageOwnerName", "MessageOwnerPic", "MessageText", "MessagePic",
                "MAX(JokeOrder) AS LastOrder", "SUM(CASE WHEN Status=1 THEN 1 ELSE 0 END) AS Unread"};
        return new CursorLoader(getActivity(), BahamContentProvider.CONTENT_URI_PrivateMessageList, projection, null, null, "LastOrder DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor c) {
        // The list is rebuilt in full on every load. A null cursor leaves it empty, which shows
        // the no-chats view.
        users.clear();
        if (c != null)
            for (c.moveToPosition(-1); c.moveToNext(); )
                users.add(new PvUser(c.getLong(0), c.getString(1), c.getString(2), c.getInt(6), c.getString(3), c.getString(4)));
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        // The host gets a copy, so filtering it for search does not change the list the adapter
        // shows.
        if (dataIsReady != null) dataIsReady.onResult(new ArrayList<>(users), PVActiveTab.PV);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // After a reset the old cursor's rows are dropped, and the adapter is told so that it
        // stops showing them.
        users.clear();
        adapter.notifyDataSetChanged();
    }
}
