/*
 * Shows the managers of one channel in a list and lets the user remove one or invite more.
 * onCreate reads the channel id, shows the progress dialog and calls sendRequest.
 * Managers_Listener parses the reply into Managers_List, which ManagersAdapter reads for every
 * row. A row's remove icon goes through confirmRemove, which records removingPosition before
 * deleteManager runs, so RemoveManagerListener knows which row to drop; _ErrorListener clears that
 * mark. A RESULT_OK from the invite screen reloads the whole list.
 */
package ir.melvono.baham.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.LikerList;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

/**
 * The managers of a channel (extra "ID" int): lists them, removes one (after a confirmation) and
 * opens the manager picker. GroupManagersList reuses it for groups through the protected hooks
 * sendRequest, deleteManager and InviteManager.
 */
public class ChanelManagersList extends AppCompatActivity {
    /**
     * Request code for the invite screen, matched in onActivityResult so that only that screen's
     * result triggers a reload.
     */
    public static final int INVITE_MANAGERS = 1291;

    /**
     * The channel's id, sent as a string in every request; it is 0 when the "ID" extra is missing.
     */
    protected int ChannelID;
    /**
     * Shared by the adapter and all three listeners: it is replaced whole on each load and shrinks
     * by one on a confirmed removal.
     */
    protected List<LikerList> Managers_List = new ArrayList<>();
    ManagersAdapter adapter;
    TextView txtDescription, txtEmpty;
    ProgressDialog pd;
    /** The row whose removal is waiting for the server's answer. */
    int removingPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chanel_managers_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.Managers);
        ChannelID = getIntent().getIntExtra("ID", 0);
        pd = Public_Function.DefinePD(this);
        txtDescription = findViewById(R.id.txtDescription);
        txtEmpty = findViewById(R.id.txtEmpty);
        ListView list = findViewById(R.id.lstManagers);
        adapter = new ManagersAdapter();
        list.setAdapter(adapter);
        findViewById(R.id.btnInviteManager).setOnClickListener(v -> InviteManager());
        setDescription(getString(R.string.ChanelAdminDesc));
        // The progress dialog is shown before the request, and every listener dismisses it when
        // the reply or the error arrives.
        pd.show();
        sendRequest();
    }

    protected void setDescription(String text) {
        txtDescription.setText(text);
    }

    protected void sendRequest() {
        MainNetwork.GetChanelManagers(getBaseContext(), Managers_Listener, _ErrorListener, String.valueOf(ChannelID));
    }

    protected void deleteManager(int position) {
        // The position is an index into Managers_List at the moment of the call, and the user id
        // of that row is what gets sent.
        MainNetwork.DeleteChanelManager(getBaseContext(), RemoveManagerListener, _ErrorListener, String.valueOf(ChannelID), String.valueOf(Managers_List.get(position).getUser_id()));
    }

    public void InviteManager() {
        startActivityForResult(new Intent(this, InviteManagersToChannelActivity.class)
                .putExtra("ChannelID", String.valueOf(ChannelID)), INVITE_MANAGERS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the picker reloads the list; a cancelled picker leaves it as it
        // is.
        if (requestCode == INVITE_MANAGERS && resultCode == Activity.RESULT_OK) {
            pd.show();
            sendRequest();
        }
    }

    /** The managers as a JSON list of users. */
    protected Response.Listener<String> Managers_Listener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // A reply that arrives after the activity starts closing is dropped, so no dialog or
            // view of a finishing screen is touched.
            if (isFinishing()) return;
            pd.dismiss();
            try {
                List<LikerList> managers = new Gson().fromJson(response, new TypeToken<List<LikerList>>() {
                }.getType());
                // Clearing first makes a reload replace the rows instead of appending to them; a
                // null parse result leaves the list empty.
                Managers_List.clear();
                if (managers != null) Managers_List.addAll(managers);
                adapter.notifyDataSetChanged();
                txtEmpty.setVisibility(Managers_List.isEmpty() ? View.VISIBLE : View.GONE);
            } catch (Exception ex) {
                // Not a list: the server's envelope (e.g. not allowed) is shown.
                Public_Function.ShowJsonDialog(ChanelManagersList.this, response, null, null);
            }
        }
    };

    protected Response.ErrorListener _ErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (isFinishing()) return;
            pd.dismiss();
            // Clearing the mark means a failed removal leaves no pending row behind for a later
            // reply to remove.
            removingPosition = -1;
            mToast.ShowHttpError(ChanelManagersList.this);
        }
    };

    /** The server's answer to a removal; on success the row goes away. */
    protected Response.Listener<String> RemoveManagerListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (isFinishing()) return;
            pd.dismiss();
            // The position is copied and the field reset before the dialog opens, so the callback
            // uses this copy even if another removal starts meanwhile.
            final int position = removingPosition;
            removingPosition = -1;
            Public_Function.ShowJsonDialog(ChanelManagersList.this, response, (dialog, which) -> {
                // The list may have been reloaded while the dialog was open; for example, position
                // 3 after a reload down to 2 rows is skipped rather than throwing.
                if (position >= 0 && position < Managers_List.size()) {
                    Managers_List.remove(position);
                    adapter.notifyDataSetChanged();
                    txtEmpty.setVisibility(Managers_List.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }, null);
        }
    };

    private void confirmRemove(final int position) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.RemoveManager);
        dialog.setMessage(getString(R.string.RemoveManagerQuestion, Managers_List.get(position).getUser_username()));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), (d, which) -> {
            // The row is marked before the request goes out, so the marked position is already set
            // whenever the reply comes back.
            removingPosition = position;
            pd.show();
            deleteManager(position);
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), (d, which) -> d.dismiss());
        dialog.show();
    }

    class ManagersAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return Managers_List.size();
        }

        @Override
        public LikerList getItem(int position) {
            return Managers_List.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Each row's item id is the manager's user id.
            return Managers_List.get(position).getUser_id();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null)
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chanel_manager, parent, false);
            LikerList manager = getItem(position);
            ((TextView) view.findViewById(R.id.txtName)).setText(manager.getUser_username());
            ImageView image = view.findViewById(R.id.imgUser);
            // The default icon is set first so a recycled row never keeps the previous user's
            // picture, and users without a picture get the icon.
            image.setImageResource(R.drawable.ic_group_member);
            if (manager.getProfile_Picture() != null && !manager.getProfile_Picture().isEmpty())
                Public_Function.LoadWithUniversal(ChanelManagersList.this, manager.getProfile_Picture(), image);
            // The listener is set again on every bind, so a recycled view always removes the row
            // at its current position.
            view.findViewById(R.id.imgRemove).setOnClickListener(v -> confirmRemove(position));
            return view;
        }
    }
}
