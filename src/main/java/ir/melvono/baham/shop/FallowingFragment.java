package ir.melvono.baham.shop;

import android.support.v4.app.Fragment;

/** The list of people I follow, to pick friends from; its host learns the picked users. */
public class FallowingFragment extends Fragment {
    /** Implemented by the host: users = the picked users' ids. */
    public interface FriendSelected {
        void UserSelected(String users);
    }
}
