package ir.melvono.baham.fragments;

import ir.melvono.baham.enums.MyFragmentsType;
import ir.melvono.baham.network.MainNetwork;

/**
 * Supervisor: the posts waiting for approval (ActivityWithFragment "PostManage"). Each row shows
 * approve / reject (MessageType -2); an answered post leaves the list. The screen may be left only
 * when every listed post is answered ({@link #isFree()}).
 */
public class PostManage_Fragment extends MessageList_Fragment {

    @Override
    protected void call_get_message(String input_search, String tagID) {
        mFragmentType = MyFragmentsType.Manage;
        MainNetwork.Get_Messages(getActivity(), responseListener, errorListener, mFragmentType.name(), getOffset(), input_search, tagID);
    }

    @Override
    protected int getMessageType() {
        return -2;
    }

    /** The waiting posts have status 0. */
    @Override
    protected String getSelection() {
        return "PostType=?";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{String.valueOf(getPostType())};
    }

    /** True when no listed post waits for an answer. */
    public boolean isFree() {
        return adapter == null || adapter.getItemCount() == 0;
    }
}
