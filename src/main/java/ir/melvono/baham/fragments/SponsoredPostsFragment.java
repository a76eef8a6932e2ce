/*
 * Shows sponsored posts in the shared MessageList_Fragment list by overriding its fetch call to
 * set the type to Sponsored and request posts with the search text.
 */
package ir.melvono.baham.fragments;

import ir.melvono.baham.enums.MyFragmentsType;
import ir.melvono.baham.network.MainNetwork;

public class SponsoredPostsFragment extends MessageList_Fragment {

    @Override
    protected void call_get_message(String input_search, String tagID) {
        mFragmentType = MyFragmentsType.Sponsored;
        MainNetwork.GetSupportedPosts(getActivity(), responseListener, errorListener, input_search);
    }
}
