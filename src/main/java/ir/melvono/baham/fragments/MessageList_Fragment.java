package ir.melvono.baham.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import ir.melvono.baham.R;
import ir.melvono.baham.adapters.R_NewMessageAdapter;
import ir.melvono.baham.classes.Messages;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.enums.MyFragmentsType;
import ir.melvono.baham.network.MainNetwork;

/**
 * A list of posts: the feed (MyFragmentsType.New) and the base of every other post list. A
 * subclass picks its list by overriding {@link #call_get_message}, which sets mFragmentType and
 * sends the request with responseListener / errorListener. The posts of a reply are kept in the
 * local New_Joke table under PostType 100 + the list type's ordinal, in the server's order
 * (mlocaltime), and shown from there by R_NewMessageAdapter. Pull to refresh reloads the first
 * page; scrolling to the end asks for the next page of 25.
 */
public class MessageList_Fragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    static final int PAGE = 25;

    protected MyFragmentsType mFragmentType = MyFragmentsType.New;
    protected RecyclerView recyclerView;
    protected R_NewMessageAdapter adapter;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected TextView emptyText;
    private int offset = 0;
    private boolean loading, lastPage;

    protected Response.Listener<String> responseListener = response -> onMessages(response);
    protected Response.ErrorListener errorListener = error -> onMessagesError();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.list);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        emptyText = view.findViewById(R.id.txt_empty);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(this::refresh);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy > 0 && !loading && !lastPage
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 3)
                    loadMore();
            }
        });
        // The first request sets the list type, so the adapter and the loader come after it.
        refresh();
        adapter = new R_NewMessageAdapter(getActivity(), null, mFragmentType);
        recyclerView.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    /** Asks for the first page again. */
    public void refresh() {
        offset = 0;
        lastPage = false;
        loading = true;
        swipeRefreshLayout.setRefreshing(true);
        call_get_message("", "");
    }

    private void loadMore() {
        offset += PAGE;
        loading = true;
        swipeRefreshLayout.setRefreshing(true);
        call_get_message("", "");
    }

    /** The offset of the page being asked for (0, 25, 50, ...). */
    protected int getOffset() {
        return offset;
    }

    /** Sends the request for this list's page at getOffset(); the reply goes to responseListener. */
    protected void call_get_message(String input_search, String tagID) {
        MainNetwork.Get_Messages(getActivity(), responseListener, errorListener, mFragmentType.name(), offset, input_search, tagID);
    }

    /** The PostType under which this list keeps its posts. */
    protected int getPostType() {
        return 100 + mFragmentType.ordinal();
    }

    /** The MessageType stored with the posts: -2 shows the approve/reject buttons. */
    protected int getMessageType() {
        return 0;
    }

    private void onMessages(String response) {
        if (!isAdded()) return;
        loading = false;
        swipeRefreshLayout.setRefreshing(false);
        final Context ctx = getActivity().getApplicationContext();
        final int first = offset;
        final int postType = getPostType(), messageType = getMessageType();
        List<Messages> messages;
        try {
            Gson gson = new GsonBuilder().create();
            messages = gson.fromJson(response, new TypeToken<List<Messages>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (messages == null) return;
        if (messages.size() < PAGE) lastPage = true;
        emptyText.setVisibility(first == 0 && messages.isEmpty() ? View.VISIBLE : View.GONE);
        store(ctx, messages, first, postType, messageType);
    }

    /** Keeps a page of posts under postType (a first page replaces the list's posts); also used by ProfileActivity. */
    public static void store(Context ctx, List<Messages> messages, int first, int postType, int messageType) {
        if (first == 0)
            ctx.getContentResolver().delete(BahamContentProvider.CONTENT_URI_Comments2, "PostType=?", new String[]{String.valueOf(postType)});
        for (int i = 0; i < messages.size(); i++) {
            Messages m = messages.get(i);
            ContentValues values = new ContentValues();
            values.put("MessageText", m.MText);
            values.put("MessageTime", m.MTime);
            values.put("MessageOwnerID", m.MOwnerID);
            values.put("MessageOwnerName", m.MOwnerName);
            values.put("MessageOwnerPic", m.MOwnerPic);
            values.put("MessageLikeCount", m.MLikeCount);
            values.put("MessageCommentCount", m.MCommentsCount);
            values.put("medialist", m.medialist);
            values.put("mlocaltime", first + i);
            values.put("PostType", postType);
            values.put("mfeature", m.feature);
            values.put("ViewRepport", m.viewed);
            values.put("MessagePic", m.MVideo != null && m.MVideo.length() > 5 ? m.videopic : m.MPic);
            values.put("MessageStatus", m.MStatus);
            values.put("MessageType", messageType);
            values.put("MessageVideo", m.MVideo == null ? "" : m.MVideo);
            // A post kept by another list moves to this one.
            String[] id = {String.valueOf(m.MID)};
            if (ctx.getContentResolver().update(BahamContentProvider.CONTENT_URI_Messages, values, "_id=?", id) == 0) {
                values.put("_id", m.MID);
                ctx.getContentResolver().insert(BahamContentProvider.CONTENT_URI_Messages, values);
            }
        }
        ctx.getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Messages, null);
    }

    private void onMessagesError() {
        if (!isAdded()) return;
        loading = false;
        swipeRefreshLayout.setRefreshing(false);
        if (offset > 0) offset -= PAGE;
    }

    /** Shown posts of this list; a list whose posts wait for approval shows them all. */
    protected String getSelection() {
        return "MessageStatus=? AND PostType=?";
    }

    protected String[] getSelectionArgs() {
        return new String[]{"1", String.valueOf(getPostType())};
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = new String[]{"New_Joke._id",
                "MessageText",
                "MessageTime",
                "MessageOwnerID",
                "MessageOwnerName",
                "MessageOwnerPic",
                "MessageLikeCount",
                "MessageCommentCount",
                "MessagePic",
                "mylike",
                "MessageVideo",
                "MessageType",
                "medialist",
                "mfeature",
                "ViewRepport",
                "MessageStatus",
                "PID"
        };
        return new CursorLoader(getActivity(), BahamContentProvider.CONTENT_URI_Messages, projection,
                getSelection(), getSelectionArgs(), "New_Joke.mlocaltime");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
