/*
 * Search screen built on BaseSearchActivity that lists the server's "no friends" entries. It sets
 * the toolbar title, the caption text and a layout that has a caption area, and passes the paging
 * start and search text on to the request.
 */
package ir.melvono.baham;

import android.widget.TextView;

import ir.melvono.baham.network.MainNetwork;

public class BadFriendActivity extends BaseSearchActivity {
    @Override
    protected void onCreateActivity() {
        toolbarTitle = getString(R.string.BadFriends);
    }

    @Override
    protected void sendRequest(int start, String search) {
        // The caption is set again on every request, including each new page or search.
        TextView txt = findViewById(R.id.txtContentTitle);
        txt.setText(R.string.BadFriendsDesc);
        // The start offset travels to the server as a string along with the search text.
        MainNetwork.Get_No_Friends(this, listener, errorListener, String.valueOf(start), search);
    }

    @Override
    protected int getView() {
        return R.layout.activity_base_search_with_caption;
    }
}
