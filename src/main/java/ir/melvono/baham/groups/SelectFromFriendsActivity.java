package ir.melvono.baham.groups;

import android.content.Intent;

import java.util.ArrayList;

import ir.melvono.baham.InviteFriendsToChannelActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.classes.LikerList;

/**
 * The first step of a new group: pick the friends who will be its members, then
 * CreateGroupActivity (with "Data" = them) makes the group. Its result is handed back.
 */
public class SelectFromFriendsActivity extends InviteFriendsToChannelActivity {
    private static final int CREATE_GROUP = 1;

    @Override
    protected void onCreateActivity() {
        super.onCreateActivity();
        toolbarTitle = getString(R.string.SelectGroupMembers);
    }

    @Override
    protected void SendList(ArrayList<LikerList> list, String users) {
        pd.dismiss();
        startActivityForResult(new Intent(this, CreateGroupActivity.class).putExtra("Data", list), CREATE_GROUP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CREATE_GROUP && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
