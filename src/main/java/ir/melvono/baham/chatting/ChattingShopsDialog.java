/*
 * Shows a list dialog of chatting tools. The dialog is returned empty and filled when the server's
 * list arrives, with the offers and their row texts kept in two lists whose indexes match. A tap
 * hands the matching offer to buy, which shows a progress dialog, asks the server to buy it and
 * then shows the server's reply. That reply dialog's first listener reports RESULT_OK, with the
 * target request code, to the target fragment.
 */
package ir.melvono.baham.chatting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.ChattingValues;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

/**
 * The chatting tools on sale (ghost mode, more view), paid with coins. Picking one asks the
 * server to buy it; its reply is shown, and a purchase tells the target fragment RESULT_OK
 * (request code 1) so the list reloads.
 */
public class ChattingShopsDialog extends DialogFragment {
    /**
     * Index i here is row i of the adapter, so the click's which picks the offer directly; the two
     * lists are always cleared and filled together.
     */
    private final List<ChattingValues> values = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ChattingShop)
                .setAdapter(adapter, (d, which) -> buy(values.get(which)))
                .setNegativeButton(R.string.Cancel2, null)
                .create();
        // Parse and network failures both end in the HTTP error toast. It is shown only while the
        // fragment is still attached, since getActivity may be null once the dialog is closed.
        MainNetwork.Get_Chatting_Values(getActivity(), response -> {
            try {
                List<ChattingValues> list = new Gson().fromJson(response, new TypeToken<List<ChattingValues>>() {
                }.getType());
                values.clear();
                adapter.clear();
                for (ChattingValues v : list) {
                    values.add(v);
                    adapter.add(v.getDescription() + " – " + v.getMdays() + " " + getString(R.string.Days) + ", " + v.getMprice() + " " + getString(R.string.Coins));
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                if (isAdded()) mToast.ShowHttpError(getActivity());
            }
        }, error -> {
            if (isAdded()) mToast.ShowHttpError(getActivity());
        });
        return dialog;
    }

    private void buy(ChattingValues value) {
        // Activity, target and request code are read now because a list tap dismisses the
        // AlertDialog, and the callbacks may run after the fragment is detached.
        final Activity activity = getActivity();
        final android.support.v4.app.Fragment target = getTargetFragment();
        final int code = getTargetRequestCode();
        final ProgressDialog pd = Public_Function.DefinePD(activity);
        pd.show();
        MainNetwork.Buy_Chatting_Service(activity, response -> {
            pd.dismiss();
            Public_Function.ShowJsonDialog(activity, response, (d, w) -> {
                if (target != null) target.onActivityResult(code, Activity.RESULT_OK, null);
            }, null);
        }, error -> {
            pd.dismiss();
            mToast.ShowHttpError(activity);
        }, value.getId());
    }
}
