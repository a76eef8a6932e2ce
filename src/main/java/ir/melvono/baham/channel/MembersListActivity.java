/*
 * Lists a channel's members through BaseSearchActivity's paging and search, converting the int
 * "ID" extra to a string. Each page number and search text goes to GetChannelMembers with the
 * inherited listeners.
 */
package ir.melvono.baham.channel;

import android.os.Bundle;

import ir.melvono.baham.BaseSearchActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.network.MainNetwork;

public class MembersListActivity extends BaseSearchActivity {
    String channelId;

    @Override
    protected void onCreateActivity() {
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            channelId = String.valueOf(extras.getInt("ID"));
        toolbarTitle=getString(R.string.MembersList);
    }

    @Override
    protected void sendRequest(int pageNumber, String msg) {
        MainNetwork.GetChannelMembers(this, listener, errorListener, channelId, String.valueOf(pageNumber), msg);
    }
}
