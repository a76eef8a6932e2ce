/*
 * Lists the users who liked one message, sending the "ID" extra with the page offset and search
 * text on each request.
 */
package ir.melvono.baham;

import ir.melvono.baham.network.MainNetwork;

public class LikerListActivity extends BaseSearchActivity {

    private String messageId;

    @Override
    protected void onCreateActivity() {
        toolbarTitle=getString(R.string.liker_list);
        messageId = getIntent().getExtras().getString("ID");
    }

    @Override
    protected void sendRequest(int offset, String search) {
        MainNetwork.Get_Message_Likers(LikerListActivity.this,listener,errorListener,messageId,String.valueOf(offset),search);
    }

}
