package ir.melvono.baham.fragments;

import ir.melvono.baham.enums.MyFragmentsType;
import ir.melvono.baham.network.MainNetwork;

/** Supervisor: the reported posts (ActivityWithFragment "Report"); approve keeps a post, reject hides it. */
public class ReportedMessage_Fragment extends MessageList_Fragment {

    @Override
    protected void call_get_message(String input_search, String tagID) {
        mFragmentType = MyFragmentsType.Report;
        MainNetwork.Get_Messages(getActivity(), responseListener, errorListener, mFragmentType.name(), getOffset(), input_search, tagID);
    }

    @Override
    protected int getMessageType() {
        return -2;
    }
}
