/*
 * Reuses the MyFriendsListActivity list so the user can pick one of their own friends.
 * onCreateActivity sets the title and takes the stored "MyID" as User_ID, and sendRequest fetches
 * that user's friends. Tapping a row returns that entry as the "Data" extra with RESULT_OK and
 * closes the screen.
 */
package ir.melvono.baham;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.melvono.baham.classes.LikerList;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.ShareData;

import java.util.Collection;
import java.util.List;

public class SimpleSelectFollowingActivity extends MyFriendsListActivity {

    @Override
    protected void onCreateActivity() {
        toolbarTitle = getString(R.string.Please_Select);
        User_ID = ShareData.getData(getBaseContext(), "MyID", "");
    }

    @Override
    protected void sendRequest(int Type_Friend, String sortBy) {
        MainNetwork.Get_Users_Friend(this, listener, errorListener, User_ID, getTypeID(), String.valueOf(Type_Friend), sortBy);
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        setResult(RESULT_OK, new Intent().putExtra("Data", usersList.get(position)));
        finish();
    }

    @Override
    protected Collection<? extends LikerList> editListBeforeAdd(List<LikerList> likerlist) {
        return likerlist;
    }
}
