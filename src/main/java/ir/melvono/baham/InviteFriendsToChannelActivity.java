/*
 * Lets the user pick friends from their friend list and invite them to a channel. The done button
 * gathers the selected entries and sends their ids to the server, with the channel id taken from
 * the intent. The server's reply is shown as a JSON dialog, whose first action returns the chosen
 * friends to the caller as the result.
 */
package ir.melvono.baham;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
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
import java.util.Locale;

public class InviteFriendsToChannelActivity extends MyFriendsListActivity {

    @Override
    @SuppressLint("DefaultLocale")
    protected void onCreateActivity(){
        toolbarTitle=getString(R.string.AddFreiend);
        // Falls back to "0" when no id is stored; sendRequest sends this id with each page
        // request.
        User_ID = ShareData.getData(this,"MyID","0");
        View imgDone=findViewById(R.id.img_done);
        imgDone.setVisibility(View.VISIBLE);
        imgDone.setOnClickListener(v -> submitSelection(v));
    }

    private void submitSelection(View view) {
        ArrayList<LikerList> friendsSelected = new ArrayList<>();
        String IDs = "";
        for (LikerList friend : usersList)
            if(friend.isSelected()) {
                // Locale.US keeps %d in ASCII digits whatever the device language; for example,
                // ids 5 and 12 build ",5,12".
                IDs = String.format(Locale.US, "%s,%d",IDs, friend.getUser_id());
                friendsSelected.add(friend);
            }
        // With nothing selected, IDs stays empty, so no request is sent and an alert toast asks
        // for at least one friend.
        if(IDs.length() > 0){
            pd.show();
            SendList(friendsSelected,IDs);
        }else
            mToast.ShowToast(this, ToastType.Alert,getString(R.string.SelectMoreOneFriends));
    }

    protected void SendList(ArrayList<LikerList> list, String users){
        String ChannelID = getIntent().getStringExtra("ChannelID");
        // users starts with a comma, which is dropped here
        MainNetwork.InviteToChanel(InviteFriendsToChannelActivity.this, data -> onInviteSent(list, data), errorListener , ChannelID
                ,users.substring(1));
    }

    private void onInviteSent(ArrayList list, String data) {
        pd.dismiss();
        Public_Function.ShowJsonDialog(InviteFriendsToChannelActivity.this, data,
                (di, i) -> returnSelectedFriends(list, di, i),
                (di, i) -> onBlockSuccess(di, i));
    }

    private void returnSelectedFriends(ArrayList list, DialogInterface dialog, int which) {
        // The selected friends go back to the caller in the "Data" extra with RESULT_OK.
        setResult(RESULT_OK, new Intent().putExtra("Data", list));
        finish();
    }

    private void onBlockSuccess(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    protected void sendRequest(int offset, String search) {
        MainNetwork.Get_My_Real_Friends(InviteFriendsToChannelActivity.this,listener,errorListener,User_ID,  "", String.valueOf(offset), search);
    }

    @Override
    protected Collection<? extends LikerList> editListBeforeAdd(List<LikerList> likerLists) {
        return likerLists;
    }


}
