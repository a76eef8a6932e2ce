/*
 * Shows the groups from the content provider through a CursorLoader, with each group's newest
 * message and its unread count computed by sub-selects. On creation it starts the loader and asks
 * the server for the user's groups. The reply is inserted into the Groups table, other groups'
 * rows are deleted, and the loader restarts. Each change to the list ends in restartLoader:
 * syncing, leaving a group, clearing messages, or coming back from a chat. The list and
 * Public_Data.MyGroupIDs are therefore rebuilt from the database, not edited in place.
 */
package ir.melvono.baham.groups;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ir.melvono.baham.R;
import ir.melvono.baham.adapters.GroupListAdapter;
import ir.melvono.baham.classes.Group;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.tools.ItemClickSupport;

/**
 * My groups: the local Groups rows with each group's last message and unread count (isreaded 1),
 * refreshed from the server's list of my groups. A tap opens the group's chat (passing on the
 * host's "SData" share extra); the context menu leaves a group or clears its messages.
 */
public class Group_List_Fragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Identifies this fragment's loader in the initLoader and restartLoader calls.
     */
    private static final int LOADER_ID = 2009;
    /**
     * Request code for the chat screen, matched in onActivityResult.
     */
    private static final int OPEN_GROUP = 1318;

    RecyclerView recyclerView;
    TextView txtEmpty;
    GroupListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list, container, false);
        recyclerView = view.findViewById(R.id.my_recycler_view);
        txtEmpty = view.findViewById(R.id.txtEmpty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no cursor; onLoadFinished supplies one.
        adapter = new GroupListAdapter(getActivity(), null);
        recyclerView.setAdapter(adapter);
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((parent, position, v) -> openGroup(position));
        // The local rows load while the server request is still out.
        getLoaderManager().initLoader(LOADER_ID, null, this);
        syncMyGroups();
        return view;
    }

    /** Replaces the local list of my groups with the server's (members only). */
    private void syncMyGroups() {
        // When the user is not logged in, nothing is requested and the local list is shown as it
        // is.
        if (!Public_Function.IsLogin(getActivity())) return;
        MainNetwork.GetMyGroups(getActivity(), response -> {
            // The reply may arrive after the fragment is detached, when getActivity would be null.
            if (!isAdded()) return;
            try {
                List<Group> groups = new Gson().fromJson(response, new TypeToken<List<Group>>() {
                }.getType());
                // A null parse result, which Gson gives for an empty reply, leaves the local rows
                // alone.
                if (groups == null) return;
                List<String> ids = new ArrayList<>();
                for (Group g : groups) {
                    ContentValues values = new ContentValues();
                    values.put("_id", g.getGid());
                    values.put("GroupName", g.getGname());
                    values.put("PicURL", g.getGpic());
                    values.put("OwnerID", g.getGownerid());
                    values.put("Public", g.getGpublic());
                    getActivity().getContentResolver().insert(BahamContentProvider.CONTENT_URI_Group, values);
                    ids.add(String.valueOf(g.getGid()));
                }
                // One ? for each kept id, so three ids give "?,?,?" and the ids go in as bound
                // arguments.
                String placeholders = TextUtils.join(",", java.util.Collections.nCopies(ids.size(), "?"));
                // With an empty server list, both selection and args are null, so no group is
                // kept.
                getActivity().getContentResolver().delete(BahamContentProvider.CONTENT_URI_Group,
                        ids.isEmpty() ? null : "_id NOT IN (" + placeholders + ")", ids.isEmpty() ? null : ids.toArray(new String[0]));
                // Messages of groups I no longer belong to go too.
                getActivity().getContentResolver().delete(BahamContentProvider.CONTENT_URI_Group_GroupMSG, null,
                        new String[]{ids.isEmpty() ? "0" : TextUtils.join(",", ids)});
                // Restarted so the new rows, and MyGroupIDs with them, are read again.
                getLoaderManager().restartLoader(LOADER_ID, null, this);
            } catch (Exception ex) {
                // Not a list (e.g. logged out on the server): the local list stays.
            }
        }, error -> {
        });
    }

    /**
     * Reads the tapped row from the adapter's current cursor. A missing cursor or a position the
     * cursor no longer has does nothing.
     */
    private void openGroup(int position) {
        Cursor cursor = adapter.getCursor();
        if (cursor == null || !cursor.moveToPosition(position)) return;
        Intent intent = new Intent(getActivity(), Group_MSG_Activity.class);
        intent.putExtra("ID", cursor.getInt(cursor.getColumnIndex("_id")));
        intent.putExtra("GroupName", cursor.getString(cursor.getColumnIndex("GroupName")));
        intent.putExtra("GroupLogo", cursor.getString(cursor.getColumnIndex("PicURL")));
        // Read under the qualified name "Groups.OwnerID", as it appears in the projection.
        intent.putExtra("OwnerID", cursor.getInt(cursor.getColumnIndex("Groups.OwnerID")));
        intent.putExtra("isuser", false);
        if (getActivity().getIntent().hasExtra("SData")) {
            intent.putExtra("SData", getActivity().getIntent().getSerializableExtra("SData"));
            // The shared content goes to one group only.
            getActivity().getIntent().removeExtra("SData");
        }
        // Started for a result so that onActivityResult can reload the list when the user comes
        // back.
        startActivityForResult(intent, OPEN_GROUP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Read or new messages change the last message and the unread counts.
        if (requestCode == OPEN_GROUP && isAdded())
            getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Acts only when this fragment is the one the user sees and the item is one of the two
        // group items; every other case goes to the default handling.
        if (!getUserVisibleHint() || adapter == null
                || (item.getItemId() != R.integer.Group_Leave_Group && item.getItemId() != R.integer.Group_Delete_Message))
            return super.onContextItemSelected(item);
        Cursor cursor = adapter.getCursor();
        // adapter.getPosition() is the row the menu was opened on. If that row is gone, the item
        // still counts as handled.
        if (cursor == null || !cursor.moveToPosition(adapter.getPosition())) return true;
        // Read before the request, since the cursor may have been swapped by the time the reply
        // comes.
        final String groupId = cursor.getString(cursor.getColumnIndex("_id"));
        if (item.getItemId() == R.integer.Group_Leave_Group) {
            MainNetwork.LeftFromGroup(getActivity(), response -> {
                if (!isAdded()) return;
                // On an error reply, the server's dialog is shown and nothing is deleted locally.
                if (Public_Function.ShowJsonDialogISError(response)) {
                    Public_Function.ShowJsonDialog(getActivity(), response, null, null);
                    return;
                }
                // Messages are deleted first, then the group row. The id leaves MyGroupIDs at
                // once, before the reload rebuilds it.
                getActivity().getContentResolver().delete(BahamContentProvider.CONTENT_URI_GroupMSG, "GroupID=?", new String[]{groupId});
                getActivity().getContentResolver().delete(BahamContentProvider.CONTENT_URI_Group, "_id=?", new String[]{groupId});
                // Integer.valueOf makes this remove(Object), which takes out the id itself rather
                // than the element at that index.
                Public_Data.MyGroupIDs.remove(Integer.valueOf(groupId));
                getLoaderManager().restartLoader(LOADER_ID, null, this);
            }, error -> ir.melvono.baham.classes.mToast.ShowHttpError(getActivity()), groupId, Public_Function.MyUserID(getActivity()));
        } else {
            // Clearing messages is local only; the group row stays.
            getActivity().getContentResolver().delete(BahamContentProvider.CONTENT_URI_GroupMSG, "GroupID=?", new String[]{groupId});
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The joined row of each group is not surely its newest message, so the last message's
        // columns are read by their own sub-selects.
        String last = " FROM GroupMessage AS last WHERE last.GroupID=Groups._id ORDER BY last.GmOrder DESC LIMIT 1)";
        // Each sub-select picks the group's message with the highest GmOrder. A group with no
        // messages gets null in those columns and 0 in NRcount.
        String[] projection = {"Groups._id AS _id", "GroupName", "PicURL", "Public", "Groups.OwnerID",
                "(SELECT last.Text" + last + " AS Text", "(SELECT last.OwnerName" + last + " AS OwnerName",
                "(SELECT last.Pic" + last + " AS mpic", "(SELECT last.GmOrder" + last + " AS LastOrder",
                "(SELECT count(*) FROM GroupMessage AS unread WHERE unread.GroupID=Groups._id AND unread.isreaded=1) AS NRcount"};
        // Sorted by LastOrder, highest first, so the group with the newest message is at the top.
        return new CursorLoader(getActivity(), BahamContentProvider.CONTENT_URI_Group_GroupMSG, projection, null, null, "LastOrder DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The joined groups decide who is a member in the chat screens.
        Public_Data.MyGroupIDs.clear();
        // Cleared and refilled on every load, so it matches exactly the rows now shown; a null
        // cursor leaves it empty.
        if (cursor != null)
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                Public_Data.MyGroupIDs.add(cursor.getInt(cursor.getColumnIndex("_id")));
        adapter.swapCursor(cursor);
        // The empty text shows for a null cursor as well as an empty one.
        txtEmpty.setVisibility(cursor == null || cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets, so the list no longer reads it.
        adapter.swapCursor(null);
    }
}
