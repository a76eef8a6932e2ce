/*
 * Filters a contact list passed in the intent's "Data" extra by a typed query and shows the
 * matches through a ContactsAdapter. setAdapter reads the list and binds the adapter to
 * filteredContacts; AfterFillView then hooks the search view so that each query change rebuilds
 * that same list in place and notifies the adapter. sendRequest makes no network call and only
 * hides the progress and empty-result views, because all data comes from the intent.
 */
package ir.melvono.baham;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.melvono.baham.classes.Contact;
import ir.melvono.baham.contact.ContactsAdapter;

import java.util.ArrayList;

public class ContactsSearchActivity extends BaseSearchActivity {

    /**
     * contacts holds the full list from the intent, and filteredContacts is the list object the
     * adapter holds, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<Contact>
            contacts,
            filteredContacts = new ArrayList<>();

    @Override
    protected void onCreateActivity() {
        toolbarTitle = getString(R.string.n_Search);
    }

    @Override
    protected void setAdapter() {
        Bundle bundle = getIntent().getExtras();
        contacts = (ArrayList<Contact>) bundle.getSerializable("Data");
        filteredContacts.addAll(contacts);
        // The first entry is the contacts tab's invite header (the tab never sends an empty list).
        // It is neither shown here nor scanned by the search loop below.
        filteredContacts.remove(0);
        adapter = new ContactsAdapter(this, filteredContacts, pd, true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void AfterFillView() {
        searchView.setOnQueryChangeListener(this::onSearchQueryChanged);
    }

    private void onSearchQueryChanged(String oldQuery, String newQuery) {
        filteredContacts.clear();
        // Index 0 is skipped for the same reason as in setAdapter; matching is a case-insensitive
        // substring test on username or name, so query "AL" matches name "Alice" and an empty
        // query matches every remaining contact.
        for (Contact contact : contacts.subList(1, contacts.size()))
            if (contact.getUser_username().toLowerCase().contains(newQuery.toLowerCase()) ||
                    contact.getName().toLowerCase().contains(newQuery.toLowerCase()))
                filteredContacts.add(contact);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void sendRequest(int pageSize, String CurrentPage) {
        // With paging off and every loading or no-result view hidden, the screen shows only the
        // locally filtered rows.
        ScrollEnable = false;
        if (pd.isShowing()) pd.dismiss();
        progressBar.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
