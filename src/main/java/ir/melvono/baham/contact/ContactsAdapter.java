/*
 * Feeds a RecyclerView with a contact list that mixes three row kinds: app users with an avatar
 * and a friend button, phone contacts with an SMS invite button, and a header row that shares an
 * invite text. getItemViewType decides the row kind, and both onCreateViewHolder and
 * onBindViewHolder follow it. The friend button sends an add or remove request through MainNetwork
 * and shows the shared progress dialog until a callback arrives; on success it flips the contact's
 * FStatus and restyles the button. The invite and share texts both append a store link chosen once
 * in the constructor.
 */
package ir.melvono.baham.contact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.classes.Contact;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * This is the caller's list itself, not a copy; add appends to it, and binding reads rows from
     * it by position.
     */
    private List<Contact> contacts;
    /**
     * Shown before each friend request and dismissed by every result and error callback.
     */
    private ProgressDialog progressDialog;
    private DisplayImageOptions imageOptions;
    /**
     * When true, opening a profile also finishes the hosting activity, so context must then be an
     * Activity.
     */
    private boolean finishOnOpen;
    private String market = "Bazaar";
    private String storeUrl = "";

    public ContactsAdapter(Context context, List<Contact> contacts, ProgressDialog progressDialog, boolean finishOnOpen) {
        this.context = context;
        this.contacts = contacts;
        this.progressDialog = progressDialog;
        this.finishOnOpen = finishOnOpen;
        // Avatars show user_photo while loading, for an empty URI and on failure; they are cached
        // in memory and on disk, decoded as RGB_565 and drawn with rounded corners of radius 180.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_photo)
                .showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(180))
                .build();
        // market keeps its initial value and is not reassigned in this class, so the first case
        // supplies storeUrl; the default case falls back to a fourth store link resource.
        switch (market) {
            case "Bazaar":
                storeUrl = context.getResources().getString(R.string.BazaarAppUrl);
                break;
            case "Myket":
                storeUrl = context.getResources().getString(R.string.MyketAppUrl);
                break;
            case "AvvalMarket":
                storeUrl = context.getResources().getString(R.string.AvvalMarketAppUrl);
                break;

            default:
                storeUrl = context.getResources().getString(R.string.PlayStoreAppUrl);
                break;
        }
    }

    public void add(List<Contact> contacts) {
        this.contacts.addAll(contacts);
    }

    public int getCount() {
        return contacts.size();
    }

    public Contact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Pixeli is checked first, so an app user whose mobile is "0" still gets the user row (1);
     * otherwise a mobile of "0" marks the header (-1), and any other contact is a plain contact
     * row (0).
     */
    @Override
    public int getItemViewType(int position) {
        return contacts.get(position).isPixeli() ? 1 : contacts.get(position).getUser_mobile().equals("0") ? -1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, parent, false));
            case 1:
                return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item, parent, false));
            // Covers -1 and any other type with the invite header layout.
            default:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_friends, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
                contactViewHolder.nameView.setText(contacts.get(position).getName());
                contactViewHolder.numberView.setText(contacts.get(position).getUser_mobile());
                contactViewHolder.actionButton.setOnClickListener(v -> inviteBySms(position, v));
                break;
            case 1:
                UserViewHolder userViewHolder = (UserViewHolder) holder;
                userViewHolder.usernameView.setText(contacts.get(position).getUser_username());
                ImageLoader.getInstance().displayImage(contacts.get(position).getProfile_Picture(), userViewHolder.avatarView, imageOptions);
                userViewHolder.fullNameView.setText(contacts.get(position).getName());
                // The user id is stored as the button tag so toggleFriendRequest can send it
                // without looking up the contact again.
                userViewHolder.actionButton.setTag(contacts.get(position).getUser_id());
                updateFriendButton(contacts.get(position).getFStatus(), userViewHolder.actionButton);
                userViewHolder.actionButton.setOnClickListener(v -> toggleFriendRequest(position, v));
                userViewHolder.avatarView.setOnClickListener(v -> openProfile(position, v));
                break;
            case -1:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.inviteView.setOnClickListener(v -> shareApp(v));
                break;
        }
    }

    private void shareApp(View view) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        // Uses the same message as the SMS invite (the SMSBody string, a newline, then the store
        // link), sent as plain text to any app that accepts it.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.SMSBody) + "\n" + storeUrl);
        sharingIntent.setType("text/plain");
        context.startActivity(sharingIntent);
    }

    private void inviteBySms(int position, View v) {
        // The sms: URI carries the contact's number, so the messaging app opens addressed to it,
        // with the invite text passed in sms_body.
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + contacts.get(position).getUser_mobile()));
        smsIntent.putExtra("sms_body", context.getString(R.string.SMSBody) + "\n" + storeUrl);
        context.startActivity(smsIntent);
    }

    /**
     * An FStatus below 1 sends an add request and 1 or above sends a remove request; the target id
     * is the tag set in onBindViewHolder, converted to a string.
     */
    private void toggleFriendRequest(final int position, final View v) {
        progressDialog.show();
        if (contacts.get(position).getFStatus() < 1)
            MainNetwork.Add_Request(context, (response) -> onAddRequestResult(position, v, response), (error) -> onAddRequestError(error), String.valueOf(v.getTag()));
        else
            MainNetwork.Remove_Request(context, (response) -> onRemoveRequestResult(position, v, response), (error) -> onRemoveRequestError(error), String.valueOf(v.getTag()));
    }

    private void onAddRequestResult(int position, View v, String response) {
        progressDialog.dismiss();
        if (!Public_Function.ShowJsonDialogISError(response)) {
            // The result counts as success only when ShowJsonDialogISError returns false. The
            // status then flips between 0 and 1: 0 becomes 1, and 1 or 2 become 0.
            contacts.get(position).setFStatus(contacts.get(position).getFStatus() >= 1 ? 0 : 1);
            updateFriendButton(contacts.get(position).getFStatus(), v);
        }
    }

    /**
     * A failed request only closes the dialog, leaving FStatus and the button as they were.
     */
    private void onAddRequestError(VolleyError error) {
        progressDialog.dismiss();
    }

    private void onRemoveRequestResult(int position, View v, String response) {
        progressDialog.dismiss();
        if (!Public_Function.ShowJsonDialogISError(response)) {
            // Same flip as onAddRequestResult; for example, a status of 1 becomes 0 and the button
            // turns red with the add label.
            contacts.get(position).setFStatus(contacts.get(position).getFStatus() >= 1 ? 0 : 1);
            updateFriendButton(contacts.get(position).getFStatus(), v);
        }
    }

    private void onRemoveRequestError(VolleyError error) {
        progressDialog.dismiss();
    }

    /**
     * Passes the user id as the "userid" extra and the username as "User_Name"; finishing requires
     * an Activity context, otherwise the cast throws.
     */
    private void openProfile(int position, View view) {
        Intent intent = new Intent(context, ProfileActivity.class)
                .putExtra("userid", contacts.get(position).getUser_id())
                .putExtra("User_Name", contacts.get(position).getUser_username());
        context.startActivity(intent);
        if (finishOnOpen)
            ((Activity) context).finish();
    }

    /**
     * v is the action button itself, and its btnText child is looked up inside it. A status below
     * 1 shows a red button with the add label; anything else shows a white button with the
     * title_section1 text.
     */
    private void updateFriendButton(int status, View v) {
        TextView t = v.findViewById(R.id.btnText);
        if (status < 1) {
            v.setBackgroundColor(context.getResources().getColor(R.color.MaterialRed));
            t.setText(context.getString(R.string.add));
            t.setTextColor(context.getResources().getColor(R.color.White));
        } else {
            v.setBackgroundColor(context.getResources().getColor(R.color.White));
            t.setTextColor(context.getResources().getColor(R.color.GoogleTextColor));
            t.setText(context.getString(R.string.title_section1));
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        TextView usernameView, fullNameView;
        ImageView avatarView;
        View actionButton;

        private UserViewHolder(View itemView) {
            super(itemView);
            usernameView = itemView.findViewById(R.id.txtName);
            // The user_item layout reuses its txtNumber view to show the full name.
            fullNameView = itemView.findViewById(R.id.txtNumber);
            avatarView = itemView.findViewById(R.id.Image);
            actionButton = itemView.findViewById(R.id.btn);
        }
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, numberView;
        View actionButton;

        private ContactViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txtName);
            numberView = itemView.findViewById(R.id.txtNumber);
            actionButton = itemView.findViewById(R.id.btn);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        View inviteView;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            inviteView = itemView.findViewById(R.id.lnInviteFriends);
        }
    }
}
