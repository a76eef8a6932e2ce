package ir.melvono.baham.fragments;

import ir.melvono.baham.enums.MyFragmentsType;
import ir.melvono.baham.network.MainNetwork;

/**
 * Supervisor: the posts with reported comments (ActivityWithFragment "ReportedComments"). The
 * server puts the "bad comments" pseudo-post (id -10) first; MessageActivity shows all reported
 * comments under it.
 */
public class ReportedCommentsFragment extends MessageList_Fragment {

    @Override
    protected void call_get_message(String input_search, String tagID) {
        mFragmentType = MyFragmentsType.Report;
        MainNetwork.Get_Messages(getActivity(), responseListener, errorListener, "ReportedComments", getOffset(), input_search, tagID);
    }

    /** Kept apart from the reported posts' list. */
    @Override
    protected int getPostType() {
        return 99;
    }
}
