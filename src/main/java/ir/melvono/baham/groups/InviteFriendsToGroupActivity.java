package ir.melvono.baham.groups;

import android.content.Intent;

import java.util.ArrayList;

import ir.melvono.baham.InviteFriendsToChannelActivity;
import ir.melvono.baham.classes.LikerList;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

/**
 * The friend picker of the channels, adding the chosen friends to the group of the "GroupID"
 * (String) extra. RESULT_OK with "Data" = the added friends.
 */
public class InviteFriendsToGroupActivity extends InviteFriendsToChannelActivity {

    @Override
    protected void SendList(ArrayList<LikerList> list, String users) {
        String groupId = getIntent().getStringExtra("GroupID");
        // users starts with a comma, which is dropped here
        MainNetwork.InviteToGroup(this, response -> {
            pd.dismiss();
            Public_Function.ShowJsonDialog(this, response, (dialog, which) -> {
                setResult(RESULT_OK, new Intent().putExtra("Data", list));
                finish();
            }, null);
        }, errorListener, groupId, users.substring(1));
    }
}
