/*
 * Reuses BadFriendActivity's list screen for profile visitors; each page request sets the header
 * text and fetches that page, with the search query passed through.
 */
package ir.melvono.baham;

import android.widget.TextView;

import ir.melvono.baham.network.MainNetwork;

public class ProfileReport extends BadFriendActivity {
    @Override
    protected void onCreateActivity() {
        toolbarTitle = getString(R.string.SeeReport);
    }

    @Override
    protected void sendRequest(int page, String search_query) {
        ((TextView) findViewById(R.id.txtContentTitle)).setText(R.string.Lasst200Nafar);
        MainNetwork.Get_Profile_Visitors(this, listener, errorListener, "following", String.valueOf(page), search_query);
    }
}
