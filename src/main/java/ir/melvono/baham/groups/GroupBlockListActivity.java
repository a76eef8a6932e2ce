/*
 * Lists the users blocked in one group and lets the user unblock an entry, relying on the search
 * base class for the toolbar title, list, adapter, listeners and progress dialog. A tap opens a
 * yes/no dialog, and yes sends the unblock request for that row's user. Once the server reply is
 * acknowledged, the row is removed from the list and from the adapter.
 */
package ir.melvono.baham.groups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;

import ir.melvono.baham.BaseSearchActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

public class GroupBlockListActivity extends BaseSearchActivity {
    String groupId = "";

    @Override
    protected void onCreateActivity() {

        toolbarTitle = getString(R.string.block_List);
        // The group id arrives as a String under "GID" and is used for both the list query and
        // unblock requests.
        groupId = getIntent().getExtras().getString("GID");
    }

    @Override
    protected void sendRequest(int position, String searchText) {
        MainNetwork.GetGroupBlockList(this, listener, errorListener, groupId, position, searchText);
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.setMessage(getResources().getString(R.string.unBlock_For_Chat));
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.No_Friend_NO), (dialog, which) -> dismissDialog(dialog, which));
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.No_Friend_Yes), (dialog, which) -> unblockUser(position, dialog, which));
        alert.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void unblockUser(int position, DialogInterface dialog, int which) {
        pd.show();
        // The position captured at tap time selects both the user id that is sent and the row
        // removed after the reply.
        MainNetwork.UnBlockUserFromGroup(this, response -> onUnblockResponse(position, response), error -> onUnblockError(error), groupId, String.valueOf(usersList.get(position).user_id));
    }

    private void onUnblockResponse(int position, String response) {
        // Replies that arrive after the screen has started finishing are dropped, so no dialog is
        // shown on a closing activity.
        if (!isFinishing()) {
            try {
                pd.dismiss();
                Public_Function.ShowJsonDialog(this, response, (dialog, which) -> removeUserFromList(position, dialog, which), null);
            } catch (Exception ignored) {
            }
        }
    }

    private void removeUserFromList(int position, DialogInterface dialog, int which) {
        usersList.remove(position);
        adapter.notifyItemRemoved(position);
    }

    private void onUnblockError(VolleyError error) {
        if (!isFinishing()) {
            pd.dismiss();
            mToast.ShowHttpError(this);
        }
    }
}
