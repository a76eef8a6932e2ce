/*
 * Reuses the following list screen as a picker for up to four friends. Users passed in under
 * "Data" are marked selected as each page of results loads, and a tap toggles an item. The done
 * button sends the id and username of every selected user to the server as a JSON array. Once the
 * returned dialog is confirmed, the screen closes with RESULT_OK.
 */
package ir.melvono.baham;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.melvono.baham.classes.LikerList;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.enums.ToastType;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendsListActivity extends FollowingsActivity {
    ArrayList<LikerList> preselectedUsers = new ArrayList<>();

    @Override
    protected void onCreateActivity() {
        // Users passed by the caller; their ids are matched against every page loaded.
        preselectedUsers = (ArrayList<LikerList>) getIntent().getSerializableExtra("Data");

        toolbarTitle = getString(R.string.Friend_List);
        // The list is always loaded for the current user's own id, with "0" as the stored
        // fallback.
        User_ID = ShareData.getData(this, "MyID", "0");
        View done = findViewById(R.id.img_done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(this::submitSelection);
    }

    private void submitSelection(View view) {
        JSONArray json = new JSONArray();
        for (int i = 0; i < usersList.size(); i++) {
            LikerList u = usersList.get(i);
            // Only checked users are sent; a user whose fields fail to serialize is skipped, and
            // the rest are still sent.
            if (!u.isSelected()) continue;
            JSONObject jsobj = new JSONObject();
            try {
                jsobj.put("user_id", u.getUser_id());
                jsobj.put("user_username", u.getUser_username());
                json.put(jsobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Up to four entries, including none, go to the server; for example, selecting 5 users
        // shows an alert and sends nothing.
        if (json.length() <= 4) {
            pd.show();
            MainNetwork.SetFriends(this, this::onBlockResponse, errorListener, json.toString());
        } else mToast.ShowToast(this, ToastType.Alert, getString(R.string.NoMore4Firends));

    }

    private void onBlockResponse(String response) {
        // Hides the progress dialog, then shows the server's response, and confirming it ends the
        // screen.
        pd.dismiss();
        Public_Function.ShowJsonDialog(this, response, this::onBlockSuccess, null);
    }

    private void onBlockSuccess(DialogInterface dialog, int which) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void sendRequest(int page, String ref) {
        MainNetwork.Get_Users_Friend(this, listener, errorListener, User_ID, getTypeID(), String.valueOf(page), ref);
    }

    @Override
    public void onItemClicked(RecyclerView parent, int position, View view) {
        // Toggles the tapped user and redraws the whole list so its checkmark updates.
        usersList.get(position).setSelected(!usersList.get(position).isSelected());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected Collection<? extends LikerList> editListBeforeAdd(List<LikerList> items) {
        // Compares every preselected user with every newly loaded item by id. Matches are marked
        // selected, and other items keep their current flag.
        for (int i = 0; i < preselectedUsers.size(); i++) {
            for (int j = 0; j < items.size(); j++) {
                if (preselectedUsers.get(i).getUser_id() == items.get(j).getUser_id())
                    items.get(j).setSelected(true);
            }
        }
        return items;
    }

    @Override
    protected void AfterFillView() {

    }

}
