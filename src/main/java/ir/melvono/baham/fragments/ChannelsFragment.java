/*
 * Shows the channels screen. onCreateView inflates the layout, sets the title and bar colours, and
 * builds two tabs over a ViewPager whose adapter serves a my-channels list and a public list. The
 * adapter constructor creates both page fragments into this class's fields, so they exist only
 * after setupTabs has run. Menu items open the channel help screen for a result, search with
 * AreaType.Channels, or a newest-channels list. onActivityResult either rebuilds the whole
 * fragment or notifies a content URI.
 */
package ir.melvono.baham.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.channel.ChanelsListActivity;
import ir.melvono.baham.channel.MyChannels_List_Fragment;
import ir.melvono.baham.channel.NewChanelHelpActivity;
import ir.melvono.baham.channel.PublicChannelsListFragment;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.enums.AreaType;
import ir.melvono.baham.search.SearchActivity;
import ir.melvono.baham.share.Public_Data;

public class ChannelsFragment extends Fragment
{

    /**
     * Assigned in setupTabs and set to null in onDestroy.
     */
    public ViewPager viewPager;
    /**
     * Created by PagerAdapter's constructor, not here; it is null before setupTabs and after
     * onDestroy.
     */
    Fragment myChannelsFragment;
    Fragment publicChannelsFragment;
    PagerAdapter pagerAdapter;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.layout_main_channels, container, false);
        getActivity().setTitle(getString(R.string.Channels));
        setupTabs(view);
        ((MainActivity) getActivity()).SetTopBarColor(R.color.ChannelColor, R.color.ChannelColorStatus);
        // Without this call, the two menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.chanel_list_menu, menu);
        // Only sets the newest-channels item visible when either developer flag is set; otherwise
        // it keeps the visibility the menu resource gives it.
        if(Public_Data.IsDeveloper || Public_Data.ISDeveloper2) {
            menu.findItem(R.id.menu_NewChannels).setVisible(true);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.action_Add:
                // Request code 2000 routes the reply to onActivityResult, which rebuilds this
                // fragment whatever the result code.
                startActivityForResult(new Intent(getActivity(), NewChanelHelpActivity.class), 2000);
                break;
            case R.id.action_search:
                // The enum travels as a Serializable extra under the key "From".
                startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("From", AreaType.Channels));
                break;
            case R.id.menu_NewChannels:
                Intent intent = new Intent(getActivity(), ChanelsListActivity.class);
                // CatID is sent as the string "-1", not as an int.
                intent.putExtra("CatID", String.valueOf(-1));
                intent.putExtra("Title", "جدید ترین ها");
                startActivity(intent);
                break;
        }
        // Returns true even for unmatched ids, so the event counts as consumed.
        return true;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 2000:
                ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new ChannelsFragment()).commit();
                break;
            // No call in this class starts request 1318; only on RESULT_OK are observers of the
            // channel-message URI notified of a change.
            case 1318:
                if (resultCode == Activity.RESULT_OK)
                    getActivity().getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_ChanelMessage2, null);
                break;
        }
    }

    private void setupTabs(View view)
    {
        final TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        // Two tabs are added, so getTabCount is 2 and the adapter's pages match getItem's cases 0
        // and 1.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.MyChannels));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.PublicChanels));


        viewPager = view.findViewById(R.id.pager);
        // The child manager nests the page fragments under this one and ties them to its
        // lifecycle.
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // Keeps tabs and pages in step both ways: swiping moves the tab indicator, and the
        // listener below moves the page on a tab tap.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabLayout.getTabAt(0).select();
    }


    /**
     * Builds both pages once in its constructor and stores them in the outer fields, so getItem
     * hands back the same instances each time.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        int pageCount;

        public PagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            pageCount = tabCount;
            myChannelsFragment = new MyChannels_List_Fragment();
            publicChannelsFragment = new PublicChannelsListFragment();
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return myChannelsFragment;
                case 1:
                    return publicChannelsFragment;
                default:
                    // Any position other than 0 or 1 gets an empty Fragment rather than null.
                    return new Fragment();
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    /**
     * The child fragments are destroyed by the child fragment manager and their references are
     * dropped here. The image memory cache is then cleared.
     */
    @Override
    public void onDestroy() {
        pagerAdapter = null;
        viewPager.removeAllViews();
        viewPager.destroyDrawingCache();
        viewPager = null;
        myChannelsFragment=null;
        publicChannelsFragment=null;
        // Clears the shared ImageLoader singleton's memory cache, which affects images from every
        // screen, not just this one.
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }
}
