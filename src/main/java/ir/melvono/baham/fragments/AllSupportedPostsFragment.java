/*
 * Loads the sponsored post list by setting the fragment type to Supported and sending its name
 * with the current offset, search text and tag to the server.
 */
package ir.melvono.baham.fragments;

import ir.melvono.baham.enums.MyFragmentsType;
import ir.melvono.baham.network.MainNetwork;

/** All sponsored posts (ActivityWithFragment "Supported"). */
public class AllSupportedPostsFragment extends MessageList_Fragment {

    @Override
    protected void call_get_message(String input_search, String tagID) {
        mFragmentType = MyFragmentsType.Supported;
        MainNetwork.Get_Messages(getActivity(), responseListener, errorListener, mFragmentType.name(), getOffset(), input_search, tagID);
    }
}
