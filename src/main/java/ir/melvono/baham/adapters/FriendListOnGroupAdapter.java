/*
 * Draws each friend of a list the caller owns as a row with a name, a picture, an optional check
 * box and an optional remove button, and reuses recycled rows. The check box writes straight into
 * each LikerList's selected flag, so the caller reads the choices back from the same list. The
 * remove button deletes the friend from that shared list and redraws, so the caller's list shrinks
 * too.
 */
package ir.melvono.baham.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.LikerList;
import ir.melvono.baham.share.Public_Function;

/**
 * Friends in a ListView (the members of a new group). selectable shows a check box bound to
 * LikerList.Selected; removable shows a button that takes the friend out of the list.
 */
public class FriendListOnGroupAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<LikerList> friends;
    private final boolean selectable, removable;

    public FriendListOnGroupAdapter(Context context, ArrayList<LikerList> friends, boolean selectable, boolean removable) {
        this.context = context;
        // The list is stored as the caller's reference, so removals here change the caller's list,
        // and changes the caller makes need notifyDataSetChanged before they show.
        this.friends = friends;
        this.selectable = selectable;
        this.removable = removable;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public LikerList getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The user id is used as the row id, so row ids stay distinct only while each user appears
        // once.
        return friends.get(position).getUser_id();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.row_friend_on_group, parent, false);
        final LikerList friend = getItem(position);
        ((TextView) view.findViewById(R.id.txtName)).setText(friend.getUser_username());
        ImageView picture = view.findViewById(R.id.imgUser);
        // The placeholder is set first so a recycled row never keeps the previous friend's
        // picture; a null or empty picture path leaves the placeholder in place.
        picture.setImageResource(R.drawable.ic_group_member);
        if (friend.getProfile_Picture() != null && !friend.getProfile_Picture().isEmpty())
            Public_Function.LoadWithUniversal(context, friend.getProfile_Picture(), picture);
        CheckBox check = view.findViewById(R.id.chkSelect);
        check.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // The old listener is cleared before setChecked because a recycled row still holds the
        // previous friend's listener, and setChecked would otherwise write this friend's state
        // onto that friend.
        check.setOnCheckedChangeListener(null);
        check.setChecked(friend.isSelected());
        check.setOnCheckedChangeListener((button, checked) -> friend.setSelected(checked));
        View remove = view.findViewById(R.id.imgRemove);
        remove.setVisibility(removable ? View.VISIBLE : View.GONE);
        remove.setOnClickListener(v -> {
            // The captured object is removed rather than the position, so a position made stale by
            // an earlier removal cannot take out the wrong row.
            friends.remove(friend);
            notifyDataSetChanged();
        });
        return view;
    }
}
