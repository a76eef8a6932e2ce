/*
 * Shows the groups screen. onCreateView inflates the layout, sets the title and bar colours
 * through MainActivity, and builds two tabs over a ViewPager whose adapter serves a group list and
 * a public group list. The adapter constructor creates both page fragments into this class's
 * fields, so they exist only once setupTabs has run. The create item shows GroupGuideDialog with
 * this fragment as its target, and search opens SearchActivity with AreaType.Groups.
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
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.enums.AreaType;
import ir.melvono.baham.groups.GroupGuideDialog;
import ir.melvono.baham.groups.Group_List_Fragment;
import ir.melvono.baham.groups.PublicGroupsListFragment;
import ir.melvono.baham.search.SearchActivity;

public class GroupsFragment extends Fragment {

    /**
     * Assigned in setupTabs and set to null in onDestroy.
     */
    public ViewPager viewPager;
    Fragment groupListFragment;
    Fragment publicGroupsFragment;
    PagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.layout_main_groups, container, false);
        getActivity().setTitle(getString(R.string.n_Groups));
        ((MainActivity) getActivity()).SetTopBarColor(R.color.GroupColor, R.color.GroupColorStatus);
        setupTabs(view);
        // Without this call, the menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.group_list_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_CreateGroup:
                GroupGuideDialog dialog = new GroupGuideDialog();
                // The target fragment and code 2000 are what the dialog can use to reach this
                // fragment's onActivityResult.
                dialog.setTargetFragment(this, 2000);
                // Shown on the activity's fragment manager, not the child one, under the tag
                // "NewGroup_Step1".
                dialog.show(getActivity().getSupportFragmentManager(), "NewGroup_Step1");
                break;
            case R.id.action_searchGroup:
                // The enum is passed as a Serializable extra under the key "From".
                startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("From", AreaType.Groups));
                break;
        }
        // Returns true even for unmatched ids, so the event counts as consumed.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Codes 2000 and 1155 share one branch by fall-through; each replaces this fragment
            // with a fresh instance and ignores resultCode.
            case 2000:
            case 1155:
                ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new GroupsFragment()).commit();
                break;
            case 1318:
                // Only on RESULT_OK are observers of the group-message URI notified of a change.
                if (resultCode == Activity.RESULT_OK)
                    getActivity().getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Group_GroupMSG, null);
                break;
        }
    }

    private void setupTabs(View view)
    {
        final TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.MyGroups));
        // The second tab reuses n_Groups, the same string used for the screen title.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.n_Groups));


        viewPager = view.findViewById(R.id.pager);
        // Two tabs give a page count of 2, which matches getItem's cases 0 and 1.
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // Swiping moves the tab indicator, and the listener below moves the page on a tab tap.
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
     * Builds both pages once in its constructor into the outer fields, so getItem returns the same
     * instances each time.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        int pageCount;

        PagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            pageCount = tabCount;
            groupListFragment = new Group_List_Fragment();
            publicGroupsFragment = new PublicGroupsListFragment();
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return groupListFragment;
                case 1:
                    return publicGroupsFragment;
                default:
                    // Positions other than 0 or 1 get an empty Fragment instead of null.
                    return new Fragment();
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    /**
     * The child fragment references are dropped; their lifecycle is left to the child fragment
     * manager. The image memory cache is then cleared.
     */
    @Override
    public void onDestroy() {
        pagerAdapter = null;
        viewPager.removeAllViews();
        viewPager.destroyDrawingCache();
        viewPager = null;
        groupListFragment = null;
        publicGroupsFragment = null;
        // Clears the shared ImageLoader singleton's memory cache for every screen, not just this
        // one.
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();


    }
}
