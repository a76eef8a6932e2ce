package ir.melvono.baham.groups;

import android.content.Intent;

import java.util.ArrayList;

import ir.melvono.baham.channel.InviteManagersToChannelActivity;
import ir.melvono.baham.classes.LikerList;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

/**
 * The channels' manager picker for a group: the "ChannelID" (String) extra holds the group id,
 * and the chosen friends become the group's managers. RESULT_OK with "Data" = them.
 */
public class InviteManagersToGroupActivity extends InviteManagersToChannelActivity {

    @Override
    protected void SendList(final ArrayList<LikerList> Selected, String userId) {
        String groupId = getIntent().getStringExtra("ChannelID");
        // userId starts with a comma, which is dropped here
        MainNetwork.SetGroupManager(this, response -> {
            pd.dismiss();
            Public_Function.ShowJsonDialog(this, response, (dialog, which) -> {
                setResult(RESULT_OK, new Intent().putExtra("Data", Selected));
                finish();
            }, null);
        }, errorListener, groupId, userId.substring(1));
    }
}
