/*
 * Lists the users the current user has blocked and lets a tap unblock one after confirmation.
 * Paging, search and reply handling come from BaseSearchActivity, and this class supplies the
 * title, the block-list request and the tap behaviour. An unblock runs in order: a confirm dialog,
 * then the UnBlock_For_Chat request with the progress dialog shown, then the server reply shown
 * through ShowJsonDialog. Only when that dialog's callback fires is the row removed from usersList
 * and the adapter.
 */
package ir.melvono.baham;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;

import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

public class BlockUsersActivity extends BaseSearchActivity {



    @Override
    protected void onCreateActivity() {
        toolbarTitle = getString(R.string.block_List);
    }

    @Override
    protected void sendRequest(int offset, String q) {
        // Passes the inherited listener, so replies go through the base class's stale-reply check
        // and paging.
        MainNetwork.Get_Block_List(this,listener, errorListener,offset,q);
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {

        AlertDialog adb = new AlertDialog.Builder(this).create();
        adb.setTitle(getResources().getString(R.string.app_name));
        adb.setMessage(getResources().getString(R.string.unBlock_For_Chat));

        adb.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.No_Friend_NO),
                (dialog, which) -> dismissDialog(dialog, which));
        adb.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.No_Friend_Yes),
                (dialog, which) -> unblockUser(position, dialog, which));
        adb.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void unblockUser(int position, DialogInterface dialog, int which) {
        pd.show();
        // The row position is captured at tap time and reused after the round trip to remove that
        // row.
        MainNetwork.UnBlock_For_Chat(this, (response) ->
                onUnblockResponse(position, response), error -> onUnblockError(error), String.valueOf(usersList.get(position).user_id));
    }

    private void onUnblockResponse(int position,String response) {
        if (!isFinishing()) {
            try {
                pd.dismiss();
                Public_Function.ShowJsonDialog(this, response
                        , (dialog, which) -> removeBlockedUserItem(position,dialog, which), null);

            } catch (Exception e) {
            }
        }
    }

    private void removeBlockedUserItem(int position, DialogInterface dialog, int which) {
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
