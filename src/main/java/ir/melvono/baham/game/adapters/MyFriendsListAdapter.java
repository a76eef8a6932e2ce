/*
 * Fills one grid cell for each user in the list passed in. The list is held as given and must not
 * be null. The level is passed through convertEngNumToFa before it is shown. The picture is drawn
 * as a circle, loaded from the user's picture URL when one is set, and otherwise from the bundled
 * default.
 */
package ir.melvono.baham.game.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import ir.melvono.baham.R;
import ir.melvono.baham.game.models.QuizUser;
import ir.melvono.baham.share.Public_Function;

import java.util.ArrayList;

/** The friends to play with: picture, name and level in a grid cell. */
public class MyFriendsListAdapter extends RecyclerView.Adapter<MyFriendsListAdapter.Holder> {
    private final ArrayList<QuizUser> users;

    public MyFriendsListAdapter(ArrayList<QuizUser> users) {
        this.users = users;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.quiz_friend_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        QuizUser u = users.get(position);
        holder.name.setText(u.getUser_username());
        // The int level is turned into a string first because convertEngNumToFa takes text.
        holder.level.setText(Public_Function.convertEngNumToFa(String.valueOf(u.getLevel())));
        // Set on every bind; the rounding is applied through the view's hierarchy.
        holder.picture.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        // A null or empty URL falls back to user_photo. Because both branches set an image, a
        // recycled cell never keeps another user's picture.
        if (u.getProfile_Picture() != null && !u.getProfile_Picture().isEmpty())
            holder.picture.setImageURI(u.getProfile_Picture());
        else
            holder.picture.setActualImageResource(R.drawable.user_photo);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name, level;
        SimpleDraweeView picture;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.txtUserName);
            level = (TextView) view.findViewById(R.id.txtLevel);
            picture = (SimpleDraweeView) view.findViewById(R.id.imgPlayer);
        }
    }
}
