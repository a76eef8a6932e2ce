/*
 * Reuses the channel managers screen for groups: the group-specific network calls, invite target
 * and description replace the inherited ones, and the inherited ChannelID holds the group id.
 */
package ir.melvono.baham.groups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ir.melvono.baham.R;
import ir.melvono.baham.channel.ChanelManagersList;
import ir.melvono.baham.network.MainNetwork;

public class GroupManagersList extends ChanelManagersList {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDescription(getString(R.string.GroupAdminDesc));
	}

	@Override
	protected void sendRequest() {
		MainNetwork.GetGroupManagers(getBaseContext(), Managers_Listener, _ErrorListener, String.valueOf(ChannelID));
	}

	@Override
	protected void deleteManager(int position) {
		// position indexes the inherited Managers_List, and that entry's user id is sent with the
		// group id.
		MainNetwork.DeleteGroupManager(getBaseContext(), RemoveManagerListener, _ErrorListener, String.valueOf(ChannelID), String.valueOf(Managers_List.get(position).getUser_id()));
	}

	@Override
	public void InviteManager() {
		startActivityForResult(new Intent(this, InviteManagersToGroupActivity.class)
				.putExtra("ChannelID", String.valueOf(ChannelID)), INVITE_MANAGERS);
	}

	@Override
	public void onBackPressed() {
		// The caller always receives RESULT_OK on back, whether or not the managers changed.
		setResult(Activity.RESULT_OK, new Intent());
		super.onBackPressed();
	}
}
