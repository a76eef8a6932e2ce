/*
 * Shows a list of medals in three layouts picked by view type: score (MID 1), shape and graphical.
 * In editable mode, tapping a removable medal opens a Delete popup; confirming sends DeleteMedal
 * with the medal id, and the reply appears as a JSON dialog whose confirming button sends a local
 * RefreshProfile broadcast. In non-editable mode, tapping any medal image opens
 * MedalsListActivity. The context must be an Activity, since it is cast for the progress dialog,
 * the JSON dialog and the toast.
 */
package ir.melvono.baham.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.classes.medals;
import ir.melvono.baham.enums.BroadcastAction;
import ir.melvono.baham.medal.MedalsListActivity;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

import java.util.List;

public class MedalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Held by reference; add appends to it without any notify call, so the caller must refresh the
     * view.
     */
    private List<medals> medalList;
    private Context context;
    private ProgressDialog progressDialog;
    private Typeface typeface;
    private boolean editable;

    public MedalAdapter(Context context, List<medals> medalList, boolean editable) {
        this.medalList = medalList;
        this.editable = editable;
        this.context = context;
        // Loaded once from assets and used only for the value text of graphical medals.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "Jersey.ttf");
        // One progress dialog is shared by every delete request.
        this.progressDialog = Public_Function.DefinePD((Activity) context);
    }

    public void add(List<medals> res) {
        medalList.addAll(res);
    }

    public int getCount() {
        return medalList.size();
    }

    public medals getItem(int position) {
        return  medalList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it changes if the list is reordered.
        return position;
    }

    @Override
    public int getItemCount() {
        return medalList.size();
    }

    @Override
    public int getItemViewType(int position) {
        medals m = medalList.get(position);
        // MID 1 is checked before the type, so that medal always uses the score layout; other
        // shape medals get 1, and everything else gets 2.
        if (m.getMID() == 1) //score
            return 0;
        else if (m.getMType().equals(medals.MedalType.shape))
            return 1;
        else return 2; //graphical
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Types 0 and 1 share MedalViewHolder with different layouts; any other type falls to the
        // graphical holder.
        switch (type) {
            case 0:
                View itemView = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.score_medal, viewGroup, false);
                return new MedalViewHolder(itemView);
            case 1:
                itemView = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.shape_medal, viewGroup, false);
                return new MedalViewHolder(itemView);
            default:
                itemView = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.graphical_medal, viewGroup, false);
                return new GraphicalMedalViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The type is recomputed from the list, which matches the type used when the holder was
        // created.
        switch (getItemViewType(i)) {
            case 0: //score
                MedalViewHolder medalViewHolder = (MedalViewHolder) viewHolder;
                bindDeleteClick(medalViewHolder.medalImage, i);

                // Score and shape medals bind the same fields; only their layouts differ.
                medalViewHolder.medalImage.setImageURI(medalList.get(i).getMBackgroud());
                medalViewHolder.valueText.setText(Public_Function.convertEngNumToFa(medalList.get(i).getMValue()));
                medalViewHolder.nameText.setText(medalList.get(i).getMName());
                break;
            case 1: //shape
                medalViewHolder = (MedalViewHolder) viewHolder;
                bindDeleteClick(medalViewHolder.medalImage, i);

                medalViewHolder.medalImage.setImageURI(medalList.get(i).getMBackgroud());
                medalViewHolder.valueText.setText(Public_Function.convertEngNumToFa(medalList.get(i).getMValue()));
                medalViewHolder.nameText.setText(medalList.get(i).getMName());
                break;
            case 2: // graphical
                GraphicalMedalViewHolder medalViewHolderG = (GraphicalMedalViewHolder) viewHolder;
                // An empty value hides the text; a value of "3" shows "X3" in the asset font.
                if (medalList.get(i).getMValue().length() > 0) {
                    medalViewHolderG.valueText.setTypeface(typeface);
                    medalViewHolderG.valueText.setVisibility(View.VISIBLE);
                    medalViewHolderG.valueText.setText(String.format("X%s", medalList.get(i).getMValue()));
                } else medalViewHolderG.valueText.setVisibility(View.INVISIBLE);
                medalViewHolderG.medalImage.setImageURI(medalList.get(i).getMPic());
                bindDeleteClick(medalViewHolderG.medalImage, i);
                break;
        }
    }

    private void bindDeleteClick(SimpleDraweeView medalImage, int i) {
        // Removable medals in editable mode get the tag and this listener; other medals in
        // editable mode lose their listener; in read-only mode every medal keeps this listener,
        // which opens the list.
        if (medalList.get(i).isRemovable() && editable) {
            medalImage.setClickable(true);
            medalImage.setTag(medalList.get(i));
            medalImage.setOnClickListener(this);
        } else
            medalImage.setOnClickListener(editable ? null : this);
    }

    @Override
    public void onClick(View v) {
        if (editable) {
            // Relies on the tag set in bindDeleteClick, which is set only for removable medals in
            // editable mode.
            medals m = (medals) v.getTag();
            PopupMenu popup = new PopupMenu(context, v);
            popup.getMenuInflater().inflate(R.menu.medal_popup, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> onMenuItemSelected(m, item));
            popup.show();
        } else context.startActivity(new Intent(context, MedalsListActivity.class));
    }

    private boolean onMenuItemSelected(medals m, MenuItem item) {
        if (item.getItemId() == R.id.Delete) {
            final AlertDialog alert = new AlertDialog.Builder(context).create();
            alert.setMessage(context.getString(R.string.AreYouWantDeleteThisMedal));
            // Not cancelable, so the user must press yes or no.
            alert.setCancelable(false);
            alert.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.yes), (dialog, which) -> deleteMedal(m, dialog, which));
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.no), (dialog, which) -> dismissAlert(dialog, which));
            alert.show();
        }
        return true;
    }

    private void deleteMedal(medals m, DialogInterface dialog, int which) {
        progressDialog.show();
        // The medal id is sent as a string; both callbacks dismiss the shared progress dialog.
        MainNetwork.DeleteMedal(context, (res) -> onDeleteResponse(res), (error) -> onDeleteError(error), String.valueOf(m.getMID()));
    }

    private void onDeleteResponse(String res) {
        // Any exception from the dismiss, the cast or the dialog is swallowed.
        try {
            progressDialog.dismiss();
            Public_Function.ShowJsonDialog((Activity) context, res, (dialog, which) -> onRefreshConfirmed(dialog, which), (dialog, which) -> doNothing(dialog, which));
        } catch (Exception e) {
        }
    }

    private void onRefreshConfirmed(DialogInterface dialog, int which) {
        // Broadcast locally so receivers for RefreshProfile can reload after the deletion.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BroadcastAction.RefreshProfile.toString()));
    }

    private void onDeleteError(VolleyError error) {
        progressDialog.dismiss();
        // Shown for any Volley error.
        mToast.ShowToast((Activity) context, android.R.drawable.ic_dialog_alert, context.getString(R.string.http_error));
    }

    private static void dismissAlert(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * No-op listener for the JSON dialog's second button.
     */
    private static void doNothing(DialogInterface dialog, int which) {
    }


    /**
     * All three layouts are read with the same ids, so each must define txtValue, img_Medal and
     * txtName, or the matching field is null; graphical binding uses only valueText and
     * medalImage.
     */
    class MedalViewHolder extends RecyclerView.ViewHolder {

        TextView valueText;
        SimpleDraweeView medalImage;
        TextView nameText;

        private MedalViewHolder(View view) {
            super(view);
            valueText = view.findViewById(R.id.txtValue);
            medalImage = view.findViewById(R.id.img_Medal);
            nameText = view.findViewById(R.id.txtName);
        }
    }

    /**
     * Adds nothing, but as its own class it matches the cast in the graphical branch of
     * onBindViewHolder.
     */
    private class GraphicalMedalViewHolder extends MedalViewHolder {
        private GraphicalMedalViewHolder(View view) {
            super(view);
        }

    }

}
