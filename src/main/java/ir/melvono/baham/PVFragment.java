/*
 * Hosts two pages, contacts and the chat list, in a ViewPager linked to a TabLayout, with menu
 * items for the block list, chatting and search. The inner TabPagerAdapter creates the child
 * fragments and registers itself as their DataIsReady callback. Through onResult the children
 * store their data in results, slot 0 for PV and slot 1 for Contact. Through onVisibleTab they set
 * activeTab. The search item then opens the matching search activity with the stored list for the
 * active tab, or shows an alert toast when that list is empty.
 */
package ir.melvono.baham;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ir.melvono.baham.chatting.ChattingActivity;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contact.ConnectToYourContactsFragment;
import ir.melvono.baham.enums.PVActiveTab;
import ir.melvono.baham.enums.ToastType;
import ir.melvono.baham.fragments.Private_Messages_List_Fragment;
import ir.melvono.baham.interfaces.DataIsReady;
import ir.melvono.baham.share.AppHelp;
import ir.melvono.baham.tools.pr;

import java.util.ArrayList;

public class PVFragment extends Fragment {

    View rootView;
    /**
     * Stays null until a child calls onVisibleTab. The search switch needs it set, because
     * switching on a null enum throws.
     */
    private PVActiveTab activeTab;
    /**
     * Holds the latest data from each child: slot 0 for PV and slot 1 for Contact. A slot stays
     * null until that child reports.
     */
    private Object[] results = new Object[2];
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_pv_list,container,false);

        // change top bar color
        ((MainActivity)getActivity()).SetTopBarColor(R.color.colorPrimary,R.color.colorPrimaryDark);

        // has option menu
        setHasOptionsMenu(true);

        return rootView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(getString(R.string.PV));

        // set tab
        setupTabs(1);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.chat_list, menu);

        // The Chatting item is hidden when AppHelp reports that the chatting layout is shown, and
        // visible otherwise.
        if (new AppHelp(getActivity()).getShowChattingLayout()) menu.findItem(R.id.action_Chatting).setVisible(false);
        else menu.findItem(R.id.action_Chatting).setVisible(true);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_Block_list:
                startActivity(new Intent(getActivity(), BlockUsersActivity.class));
                break;
            case R.id.action_Chatting:
                startActivity(new Intent(getActivity(), ChattingActivity.class));
                break;
            case R.id.action_Search:
                switch (activeTab)
                {
                    case PV:

                        // A null list means that child has not reported yet, and nothing happens.
                        // An empty list shows a toast instead. The list is sent as a Serializable
                        // extra, so its elements must be serializable too.
                        ArrayList PVResults = (ArrayList) results[0];
                        if (PVResults != null) {
                            if (PVResults.size()>0)
                                startActivity(new Intent(getActivity(), PVSearchActivity.class).putExtra("Data",PVResults));
                            else mToast.ShowToast(getActivity(), ToastType.Alert,getString(R.string.NoDataForSeach));
                        }
                        break;
                    case Contact:

                        ArrayList ContactResults = (ArrayList) results[1];
                        if (ContactResults != null) {
                            if (ContactResults.size()>0)
                                startActivity(new Intent(getActivity(), ContactsSearchActivity.class).putExtra("Data",ContactResults));
                            else mToast.ShowToast(getActivity(), ToastType.Alert,getString(R.string.NoDataForSeach));
                        }
                        break;
                }

                break;

        }
        return super.onOptionsItemSelected(item);
    }

    private void setupTabs(int tab) {
        final TabLayout tabLayout = (TabLayout)rootView.findViewById(R.id.tabLayout);

        // Tab order must match getItem: position 0 is contacts and position 1 is the chat list.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.Contacts)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.chat_list)));

        final ViewPager viewPager = (ViewPager)rootView.findViewById(R.id.pager);
        // The page count comes from the tab count, which is 2 here.
        final PagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Linking works both ways. Swiping a page selects its tab through this listener, and
        // tapping a tab moves the pager through the listener below.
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

        // select the tab
        pr.Print(tab);
        // getTabAt returns null for an index outside 0 to 1, and then the select call below would
        // throw.
        TabLayout.Tab tab1 = tabLayout.getTabAt(tab);
        tab1.select();
        // With two pages and a limit of 1, the page not on screen is kept alive as well.
        viewPager.setOffscreenPageLimit(1);
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter implements DataIsReady {
        int pageCount;
        /**
         * Refers to the fragment most recently built by getItem.
         */
        Fragment currentFragment;
        private TabPagerAdapter(FragmentManager manager, int pageCount) {
            super(manager);
            this.pageCount = pageCount;
        }

        /**
         * Called only when no existing or restored fragment is available for that position. Every
         * new child gets this adapter as its DataIsReady callback.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    currentFragment = new ConnectToYourContactsFragment();
                    ((ConnectToYourContactsFragment)currentFragment).SetDataReady(this);
                    return currentFragment;
                case 1:
                    currentFragment = new Private_Messages_List_Fragment();
                    ((Private_Messages_List_Fragment)currentFragment).SetDataReady(this);
                    return currentFragment;
                default:
                    // Only reached for positions beyond 1, which two tabs do not produce.
                    return new Fragment();
            }
        }

        /**
         * A FragmentStatePagerAdapter can restore fragments from saved state without calling
         * getItem. The callback is set again here so restored children still report to this
         * adapter.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof ConnectToYourContactsFragment)
                ((ConnectToYourContactsFragment)item).SetDataReady(this);
            else if (item instanceof Private_Messages_List_Fragment)
                ((Private_Messages_List_Fragment)item).SetDataReady(this);
            return item;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public void onResult(Object result, PVActiveTab tab) {
            // Stores the data in the slot the search item reads for that tab. Any other tab value
            // is ignored.
            switch (tab)
            {
                case PV:
                    results[0] = result;
                    break;
                case Contact:
                    results[1] = result;
                    break;
            }
        }

        @Override
        public void onVisibleTab(PVActiveTab tab) {
            activeTab = tab;
        }
    }

}
