package ir.melvono.baham.channel;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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
import ir.melvono.baham.classes.mShareData;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.tools.ItemClickSupport;

/**
 * The "my channels" tab: the local channel rows with each one's last message and unread count
 * (messages stored with isreaded 1 by the background sync), both read by sub-selects so the
 * newest message is the one shown whatever row the provider's join picks. On start the list is brought in line
 * with the server's (Get_MyChannels): rows are added or updated, channels the user is no longer in
 * are removed with their messages, and Public_Data.MyChanelIDs is refilled. A tap opens the chat;
 * content shared into the app (the host's "SData" extra) is handed on to it.
 */
public class MyChannels_List_Fragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /** The last message's column of each channel (the newest visible one by Time, then by id). */
    static String last(String column, String alias) {
        return "(SELECT last." + column + " FROM ChannelMessage AS last WHERE last.ChanelID=Chanels._id AND last.mactive!=-1 ORDER BY last.Time DESC, last._id DESC LIMIT 1) AS " + alias;
    }

    static final String[] PROJECTION = {"Chanels._id AS _id", "Chanels.Name AS Name", "Chanels.PicURL AS PicURL",
            "Chanels.OwnerID AS COwnerID", last("Text", "Text"), last("GSticker", "GSticker"), last("Pic", "mpic"), last("Time", "Time"),
            "(SELECT COUNT(*) FROM ChannelMessage AS unread WHERE unread.ChanelID=Chanels._id AND unread.isreaded=1 AND unread.mactive!=-1) AS NRcount"};
    MyChannelsAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channels_list, container, false);
        RecyclerView list = view.findViewById(R.id.lv);
        refreshLayout = view.findViewById(R.id.swipeRefresh);
        emptyText = view.findViewById(R.id.txtEmpty);
        emptyText.setText(R.string.NoMyChannels);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MyChannelsAdapter(getActivity(), null);
        list.setAdapter(adapter);
        ItemClickSupport.addTo(list).setOnItemClickListener((recyclerView, position, v) -> openChannel(position));
        refreshLayout.setOnRefreshListener(this::syncWithServer);
        getLoaderManager().initLoader(0, null, this);
        syncWithServer();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading a channel changes its unread count and last message.
        getLoaderManager().restartLoader(0, null, this);
    }

    private void openChannel(int position) {
        Cursor c = adapter.getCursor();
        if (c == null || !c.moveToPosition(position))
            return;
        Intent intent = new Intent(getActivity(), Channel_MSG_Activity.class);
        intent.putExtra("ID", c.getInt(c.getColumnIndex("_id")));
        intent.putExtra("ChanelName", c.getString(c.getColumnIndex("Name")));
        intent.putExtra("ChanelLogo", c.getString(c.getColumnIndex("PicURL")));
        intent.putExtra("OwnerID", c.getInt(c.getColumnIndex("COwnerID")));
        intent.putExtra("isuser", false);
        mShareData shareData = (mShareData) getActivity().getIntent().getSerializableExtra("SData");
        if (shareData != null)
            intent.putExtra("SData", shareData);
        startActivity(intent);
    }

    void syncWithServer() {
        refreshLayout.setRefreshing(true);
        MainNetwork.Get_MyChannels(getActivity(), this::onMyChannels, error -> {
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
        });
    }

    private void onMyChannels(String response) {
        if (getActivity() == null)
            return;
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
        List<Chanel> channels;
        try {
            channels = new Gson().fromJson(response, new TypeToken<List<Chanel>>() {
            }.getType());
        } catch (Exception e) {
            // Not a list (a guest, or the server refused): the local list stays as it is.
            return;
        }
        List<Integer> ids = new ArrayList<>();
        for (Chanel chanel : channels) {
            ids.add(chanel.getCid());
            ContentValues cv = new ContentValues();
            cv.put("_id", chanel.getCid());
            cv.put("Name", chanel.getCname());
            cv.put("PicURL", chanel.getCpic());
            cv.put("OwnerID", chanel.getCownerid());
            getActivity().getContentResolver().insert(BahamContentProvider.CONTENT_URI_Chanel, cv);
        }
        Cursor local = getActivity().getContentResolver().query(BahamContentProvider.CONTENT_URI_Chanel, new String[]{"_id"}, null, null, null);
        if (local != null) {
            while (local.moveToNext()) {
                String id = local.getString(0);
                if (!ids.contains(local.getInt(0))) {
                    getActivity().getContentResolver().delete(BahamContentProvider.CONTENT_URI_Chanel, "_id=?", new String[]{id});
                    getActivity().getContentResolver().delete(BahamContentProvider.CONTENT_URI_ChanelMessage, "ChanelID=?", new String[]{id});
                }
            }
            local.close();
        }
        Public_Data.MyChanelIDs.clear();
        Public_Data.MyChanelIDs.addAll(ids);
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), BahamContentProvider.CONTENT_URI_ChanelMessage2, PROJECTION, null, null, "IFNULL(Time,0) DESC, Chanels._id DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        emptyText.setVisibility(data == null || data.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onDestroyView() {
        refreshLayout = null;
        super.onDestroyView();
    }
}
