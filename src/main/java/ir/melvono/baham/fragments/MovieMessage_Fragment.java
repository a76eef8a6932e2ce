package ir.melvono.baham.fragments;

import ir.melvono.baham.enums.MyFragmentsType;
import ir.melvono.baham.network.MainNetwork;

/** The video posts (ActivityWithFragment "Video"); the host plays a downloaded video. */
public class MovieMessage_Fragment extends MessageList_Fragment {

    @Override
    protected void call_get_message(String input_search, String tagID) {
        mFragmentType = MyFragmentsType.Clip;
        MainNetwork.Get_Messages(getActivity(), responseListener, errorListener, mFragmentType.name(), getOffset(), input_search, tagID);
    }
}
