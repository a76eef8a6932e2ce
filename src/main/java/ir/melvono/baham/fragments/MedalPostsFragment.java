/*
 * Lists the medal posts, with the Medal type and the current page offset, through the shared post
 * list.
 */
package ir.melvono.baham.fragments;

import ir.melvono.baham.enums.MyFragmentsType;
import ir.melvono.baham.network.MainNetwork;

/** The medal posts (ActivityWithFragment "MedalPosts"). */
public class MedalPostsFragment extends MessageList_Fragment {

    @Override
    protected void call_get_message(String input_search, String tagID) {
        // This is set before the request so that the adapter and getPostType use 100 plus Medal's
        // ordinal for this list.
        mFragmentType = MyFragmentsType.Medal;
        MainNetwork.Get_Messages(getActivity(), responseListener, errorListener, mFragmentType.name(), getOffset(), input_search, tagID);
    }
}
