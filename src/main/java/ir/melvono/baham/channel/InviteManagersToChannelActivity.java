/*
 * Reuses the friend-picker screen to add channel managers, overriding only the title and the
 * submission step. SendList sends the chosen users for the "ChannelID" extra to SetChanelManager,
 * dropping userId's first character. The reply appears as a JSON dialog: the positive action
 * returns the selected list as "Data" and closes, the other only closes.
 */
package ir.melvono.baham.channel;

import android.content.DialogInterface;
import android.content.Intent;

import ir.melvono.baham.InviteFriendsToChannelActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.classes.LikerList;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

import java.util.ArrayList;

public class InviteManagersToChannelActivity extends InviteFriendsToChannelActivity {

    @Override
    protected void onCreateActivity() {
        super.onCreateActivity();
        toolbarTitle = getString(R.string.AddManager);
    }

    @Override
    protected void SendList(final ArrayList<LikerList> Selected, String userId) {
        String channelId = getIntent().getStringExtra("ChannelID");
        MainNetwork.SetChanelManager(this, response -> onInviteSent(Selected, response), errorListener, channelId, userId.substring(1));
    }

    private void onInviteSent(final ArrayList<LikerList> Selected, String response) {
        // Hides the inherited progress dialog before showing the server reply.
        pd.dismiss();
        Public_Function.ShowJsonDialog(this, response, (dialog, which) -> onManagersAdded(Selected, dialog, which), (dialog, which) -> onBlockSuccess(dialog, which));
    }

    private void onManagersAdded(ArrayList<LikerList> Selected, DialogInterface dialog, int which) {
        setResult(RESULT_OK, new Intent().putExtra("Data", Selected));
        finish();
    }

    private void onBlockSuccess(DialogInterface dialog, int which) {
        finish();
    }

}
