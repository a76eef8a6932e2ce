/*
 * Generic host activity that shows one screen chosen by the "Fragment" intent extra and titles the
 * toolbar from "Title". The name is mapped to an index and the index to a new fragment, which
 * replaces the content of content_main. The "Video" and "PostManage" screens also register a
 * download-complete receiver. It opens VideoPlayer with Public_Data.VideoUrl when the finished
 * download is the one whose id is held in Public_Data.DownloadID. For "PostManage", the back key
 * is blocked until the fragment reports it is free, and the home button does not finish the
 * activity. onDestroy unregisters the receiver for every screen and ignores the failure on screens
 * that never registered it.
 */
package ir.melvono.baham;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import ir.melvono.baham.channel.MyChannels_List_Fragment;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contact.ConnectToYourContactsFragment;
import ir.melvono.baham.fragments.AllSupportedPostsFragment;
import ir.melvono.baham.fragments.Hashtags_Fragment;
import ir.melvono.baham.fragments.LikedMessage_Fragment;
import ir.melvono.baham.fragments.MedalPostsFragment;
import ir.melvono.baham.fragments.MovieMessage_Fragment;
import ir.melvono.baham.fragments.PostManage_Fragment;
import ir.melvono.baham.fragments.Private_Messages_List_Fragment;
import ir.melvono.baham.fragments.ReportedCommentsFragment;
import ir.melvono.baham.fragments.ReportedMessage_Fragment;
import ir.melvono.baham.fragments.ReportedProfileFragment;
import ir.melvono.baham.fragments.SpecialsFragment;
import ir.melvono.baham.groups.Group_List_Fragment;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.slieder.LoginSlide;

public class ActivityWithFragment extends AppCompatActivity {
    public Toolbar toolbar;
    /**
     * Kept in a field so onBackPressed can ask the PostManage fragment whether leaving is allowed.
     */
    Fragment currentFragment = null;
    /**
     * Built for every screen but registered only for indices 2 and 4.
     */
    private BroadcastReceiver downloadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        // Stays -1 when the name matches no case; with no extras the name is the empty string,
        // which matches none.
        int index = -1;
        String title = "";
        String fragmentName = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("Title");
            fragmentName = extras.getString("Fragment");
        }
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Must run before the switch, because cases 2 and 4 register the receiver it creates.
        initDownloadReceiver();
        // Two-step mapping, for example "PostManage" gives index 4, which creates
        // PostManage_Fragment and registers the download receiver.
        switch (fragmentName) {
            case "Hashtags":
                index = 0;
                break;
            case "Report":
                index = 1;
                break;
            case "Video":
                index = 2;
                break;
            case "Liked":
                index = 3;
                break;
            case "PostManage":
                index = 4;
                break;
            case "Login":
                index = 5;
                break;
            case "Supported":
                index = 6;
                break;
            case "ReportedProfile":
                index = 7;
                break;
            case "ReportedComments":
                index = 8;
                break;
            case "MedalPosts":
                index = 9;
                break;
            case "Group_List_Fragment":
                index = 10;
                break;
            case "MyChannels_List_Fragment":
                index = 11;
                break;
            case "Specials":
                index = 12;
                break;
            case "Contacts":
                index = 13;
                break;
            case "PVList":
                index = 14;
                break;
        }
        switch (index) {
            case 0:
                currentFragment = new Hashtags_Fragment();
                break;
            case 1:
                currentFragment = new ReportedMessage_Fragment();
                break;
            case 2:
                currentFragment = new MovieMessage_Fragment();
                // Listens system-wide for DownloadManager completions so the video can open once
                // its file is ready.
                registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                break;
            case 3:
                currentFragment = new LikedMessage_Fragment();
                break;
            case 4:
                currentFragment = new PostManage_Fragment();
                registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                break;
            case 5:
                currentFragment = new LoginSlide();
                break;
            case 6:
                currentFragment = new AllSupportedPostsFragment();
                break;
            case 7:
                currentFragment = new ReportedProfileFragment();
                break;
            case 8:
                currentFragment = new ReportedCommentsFragment();
                break;
            case 9:
                currentFragment = new MedalPostsFragment();
                break;
            case 10:
                currentFragment = new Group_List_Fragment();
                break;
            case 11:
                currentFragment = new MyChannels_List_Fragment();
                break;
            case 12:
                currentFragment = new SpecialsFragment();
                break;
            case 13:
                currentFragment = new ConnectToYourContactsFragment();
                break;
            case 14:
                currentFragment = new Private_Messages_List_Fragment();
                break;
        }
        getSupportFragmentManager().beginTransaction().replace(
                R.id.content_main, currentFragment).commit();
    }

    private void initDownloadReceiver() {
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Bundle extras = intent.getExtras();
                DownloadManager.Query q = new DownloadManager.Query();
                // status and id stay 0 when the query returns no row, and 0 is not
                // STATUS_SUCCESSFUL, so nothing is opened.
                int status = 0;
                long id = 0;
                q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                Cursor c = dm.query(q);
                if (c.moveToFirst()) {
                    // status of download
                    status = c.getInt(c
                            .getColumnIndex(DownloadManager.COLUMN_STATUS));
                    id = c.getLong(c
                            .getColumnIndex(DownloadManager.COLUMN_ID));
                }
                c.close();
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    //Download success
                    if (Public_Data.DownloadID == id) {
                        Intent intent1 = new Intent(getBaseContext(), VideoPlayer.class);
                        intent1.putExtra("url", Public_Data.VideoUrl);
                        startActivity(intent1);
                    }
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // On the PostManage screen the home button skips finish, and the event goes on to
                // the superclass only.
                if (!getIntent().getExtras().getString("Fragment").equals("PostManage"))
                    finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getExtras().getString("Fragment").equals("PostManage")) {
            // The cast holds because the name "PostManage" always creates a PostManage_Fragment;
            // this reads the "Fragment" extra again, so the extras must still be present.
            PostManage_Fragment fragment = (PostManage_Fragment) currentFragment;
            if (fragment.isFree())
                super.onBackPressed();
            else
                mToast.ShowToast(this, android.R.drawable.ic_dialog_alert,
                        getString(R.string.PleaseConfirmPostsFirst));
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which happens on every screen but Video and PostManage and is swallowed here.
            unregisterReceiver(downloadReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }
}
