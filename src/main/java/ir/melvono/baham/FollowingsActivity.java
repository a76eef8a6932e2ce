/*
 * Reuses FollowersActivity's paging, header and fields for the users someone follows, using type
 * "following" and its own title. Row taps follow the same owner check, but here delete calls
 * MainNetwork.Remove_Request. On any reply, the row is removed and the count decremented, with no
 * JSON dialog, no local chat deletion and no help prompt. Changed is still set, so the parent's
 * onDestroy reports RESULT_OK.
 */
package ir.melvono.baham;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;

import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.tools.pr;

public class FollowingsActivity extends FollowersActivity {

    @Override
    protected void onCreateActivity() {
        // The parent reads the extras and sets its title, and that title is then overwritten.
        super.onCreateActivity();
        toolbarTitle = getString(R.string.Followings);
    }

    @Override
    protected String getTypeID() {
        return "following";
    }

    /**
     * Overridden because the parent's onItemOptionSelected is private, so this copy is needed to
     * route delete to this class's own blockUser.
     */
    @Override
    public void onItemClicked(RecyclerView recyclerView, final int position, View v) {

        if (ShareData.getData(this, "MyID", "-1").trim().equals(User_ID)) {
            CharSequence[] list = {getString(R.string.ViewProfile), getString(R.string.delete)};
            selectedPosition = position;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(list, (dialog, item) -> onItemOptionSelected(position, dialog, item));
            builder.show();
        } else
            OpenProfile(position);
    }

    private void onItemOptionSelected(int position, DialogInterface dialog, int item) {
        switch (item) {
            case 0:
                OpenProfile(position);
                break;
            case 1:
                AlertDialog TwoChoiceDialog = new AlertDialog.Builder(this).create();
                TwoChoiceDialog.setMessage(getResources().getString(R.string.No_MyFriend));
                TwoChoiceDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getResources().getString(R.string.No), (dialog1, which) -> ignoreDialog(dialog1, which));
                TwoChoiceDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getResources().getString(R.string.OK), (dialog12, which) -> blockUser(position, dialog12, which));
                TwoChoiceDialog.show();
                break;
        }
    }

    private void blockUser(int position, DialogInterface dialog, int which) {
        pd.show();

        MainNetwork.Remove_Request(getBaseContext(), s -> onBlockResponse(s),
                e -> onRemoveError(e), String.valueOf(usersList.get(position).user_id));
    }

    /**
     * Any reply is treated as success: the response is only printed, and the row at
     * selectedPosition is removed. Here followersCount counts followings.
     */
    private void onBlockResponse(String s) {
        pd.dismiss();

        pr.Print(s);

        usersList.remove(selectedPosition);
        adapter.notifyItemRemoved(selectedPosition);
        Changed = true;
        followersCount--;
        AfterFillView();
    }

    /**
     * On a network error only the dialog is closed and an error toast shown; the list and count
     * stay unchanged.
     */
    private void onRemoveError(VolleyError e) {
        pd.dismiss();
        mToast.ShowHttpError(this);
    }

    private static void ignoreDialog(DialogInterface dialog, int which) {

    }
}
