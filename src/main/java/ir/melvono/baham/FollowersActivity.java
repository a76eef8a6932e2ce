/*
 * Lists a user's followers through BaseSearchActivity's paging and lets the owner of the list
 * remove one. onCreateActivity reads the "User_ID" and "Count" extras, and sendRequest asks
 * MainNetwork.Get_Users_Friend for each page using the type from getTypeID, which subclasses
 * override. When the stored "MyID" equals User_ID, tapping a row offers view-profile or delete.
 * Delete asks for confirmation, calls Block_For_Chat, and after the server's JSON dialog removes
 * the local chat, the row and one from the count. Changed records any removal so that onDestroy
 * returns RESULT_OK.
 */
package ir.melvono.baham;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Response;

import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

public class FollowersActivity extends BaseSearchActivity {

    protected String User_ID = "";
    protected boolean Changed = false;
    /**
     * selectedPosition is saved when the options dialog opens because onBlockSuccess, which runs
     * from the server reply, has no position argument.
     */
    int followersCount, selectedPosition;

    @Override
    protected void onCreateActivity() {
        Bundle bundle = getIntent().getExtras();
        User_ID = bundle.getString("User_ID");
        followersCount = bundle.getInt("Count");
        toolbarTitle = getString(R.string.Followers);
    }

    @Override
    protected void AfterFillView() {
        // A positive count is shown as Persian-digit text followed by the word for user, so 12
        // followers shows the converted "12" and the label. A count of 0, for example after the
        // last removal, clears the header.
        if (followersCount > 0)
            headerView.setText(String.format("%s %s", Public_Function.convertEngNumToFa
                    (String.valueOf(followersCount)), getString(R.string.user)));
        else
            headerView.setText("");
    }

    protected String getTypeID() {
        return "follower";
    }

    @Override
    protected void sendRequest(int pageSize, String CurrentPage) {
        MainNetwork.Get_Users_Friend(this, listener, errorListener, User_ID,
                getTypeID(), String.valueOf(pageSize), CurrentPage);
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, final int position, View v) {
        // Only the owner of the list, whose trimmed "MyID" (default "-1") matches User_ID, gets
        // the options menu; anyone else opens the profile directly.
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
        // Item indexes follow the list built in onItemClicked: 0 is view profile and 1 is delete.
        switch (item) {
            case 0:
                OpenProfile(position);
                break;
            case 1:
                AlertDialog TwoChoiceDialog = new AlertDialog.Builder(this).create();
                TwoChoiceDialog.setTitle(getResources().getString(R.string.Delete));
                TwoChoiceDialog.setMessage(getResources().getString(R.string.RemoveFromMyAddList));
                TwoChoiceDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.No), (dialog1, which) -> ignoreDialog(dialog1, which));
                TwoChoiceDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.OK), (dialog12, which) -> blockUser(position, dialog12, which));
                TwoChoiceDialog.show();
                break;
        }
    }

    private void blockUser(int position, DialogInterface dialog, int which) {
        pd.show();
        // The row is read through the captured position here, while onBlockSuccess reads
        // selectedPosition; both refer to the same row because the dialogs are modal.
        MainNetwork.Block_For_Chat(this, blockListener, errorListener,
                String.valueOf(usersList.get(position).user_id));
    }

    Response.Listener<String> blockListener = s -> onBlockResponse(s);

    private void onBlockResponse(String s) {
        pd.dismiss();
        Public_Function.ShowJsonDialog(this, s, (dialog, which) -> onBlockSuccess
                (dialog, which), null);
    }

    private void onBlockSuccess(DialogInterface dialog, int which) {
        mToast.ShowToast(this, android.R.drawable.ic_dialog_info,
                getResources().getString(R.string.success_block));
        // The blocked user's conversation (MessageOwnerID is the chat's other user).
        getContentResolver().delete(BahamContentProvider.CONTENT_URI_PrivateMessage, "MessageOwnerID=?",
                new String[]{String.valueOf(usersList.get(selectedPosition).user_id)});
        getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_PrivateMessageList, null);
        // "blockmsg" defaults to "0", so the help dialog appears after each removal until the user
        // taps its OK button, which stores "1".
        String HelpValue = ShareData.getData(this, "blockmsg", "0");
        usersList.remove(selectedPosition);
        adapter.notifyItemRemoved(selectedPosition);
        Changed = true;
        // Decrementing the count and then rerunning AfterFillView refreshes the header, for
        // example from 3 to 2.
        followersCount--;
        AfterFillView();
        if (HelpValue.equals("0")) {
            AlertDialog Alert = new AlertDialog.Builder(this).create();
            Alert.setMessage(getResources().getString(R.string.HelpText));
            Alert.setTitle(getResources().getString(R.string.Help));
            Alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.Ok), (dialog1, which1) ->
                    onHelpDismissed(dialog1, which1));
            Alert.show();
        }
    }

    private void onHelpDismissed(DialogInterface dialog, int which) {
        ShareData.saveData(this, "blockmsg", "1");
        dialog.dismiss();
    }

    private static void ignoreDialog(DialogInterface dialog, int which) {

    }

    @Override
    protected void onDestroy() {
        // RESULT_OK is set only when at least one user was removed during this screen's life.
        if (Changed)
            setResult(RESULT_OK);
        super.onDestroy();
    }

}
