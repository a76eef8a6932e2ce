/*
 * Builds the Contacts tab list in one ArrayList that its ContactsAdapter draws. The list holds a
 * header entry Contact("", "0") first, then the contacts the server reports as app users, then the
 * other phone numbers. onCreateView either loads at once or asks for READ_CONTACTS, and a grant
 * leads to the same loadContacts. loadContacts reads the phone book, sends the numbers to the
 * server and hands the reply to publish, which rebuilds the list and passes a copy to the
 * DataIsReady listener. SetDataReady must be called for that listener to hear of results or of tab
 * visibility.
 */
package ir.melvono.baham.contact;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.Contact;
import ir.melvono.baham.enums.PVActiveTab;
import ir.melvono.baham.interfaces.DataIsReady;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.tools.pr;

/**
 * The Contacts tab: the phone's contacts, the ones that use the app first (the server matches
 * their numbers), under an "invite your friends" row. Reading contacts needs READ_CONTACTS; it is
 * asked for when missing and the list loads once it is granted.
 */
public class ConnectToYourContactsFragment extends Fragment {
    private static final int CONTACTS_PERMISSION = 610;
    private DataIsReady dataIsReady;
    private final ArrayList<Contact> contacts = new ArrayList<>();
    private ContactsAdapter adapter;

    public void SetDataReady(DataIsReady dataIsReady) {
        this.dataIsReady = dataIsReady;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contacts, container, false);
        RecyclerView list = root.findViewById(R.id.contacts_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        ProgressDialog pd = Public_Function.DefinePD(getActivity());
        adapter = new ContactsAdapter(getActivity(), contacts, pd, false);
        list.setAdapter(adapter);
        // The header goes in before any loading, so it shows even while the permission is missing
        // or denied; publish re-adds it after clearing.
        contacts.add(new Contact("", "0"));
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            loadContacts();
        else
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_PERMISSION);
        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial leaves just the header; the permission is not asked for again here.
        if (requestCode == CONTACTS_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            loadContacts();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && dataIsReady != null) dataIsReady.onVisibleTab(PVActiveTab.Contact);
    }

    /** Phone contacts by number (digits only, one entry per number). */
    private Map<String, String> readPhoneContacts() {
        Map<String, String> byNumber = new LinkedHashMap<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // Sorting by display name, together with the insertion-ordered map, keeps the later invite
        // rows alphabetical; try-with-resources closes the cursor.
        try (Cursor c = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
            if (c != null)
                while (c.moveToNext()) {
                    // Keeps only digits and '+', so '0912 345-6789' becomes '09123456789'. The
                    // first name seen for a number wins, and numbers left empty are skipped.
                    String number = c.getString(1) == null ? "" : c.getString(1).replaceAll("[^0-9+]", "");
                    if (!number.isEmpty() && !byNumber.containsKey(number)) byNumber.put(number, c.getString(0));
                }
        }
        return byNumber;
    }

    private void loadContacts() {
        final Map<String, String> phone = readPhoneContacts();
        // No numbers means no server call, and publish then leaves only the header.
        if (phone.isEmpty()) {
            publish(new ArrayList<>(), phone);
            return;
        }
        MainNetwork.Get_Contacts_Users(getActivity(), response -> {
            if (!isAdded()) return;
            List<Contact> users = new ArrayList<>();
            try {
                users = new Gson().fromJson(response, new TypeToken<List<Contact>>() {
                }.getType());
            } catch (Exception e) {
                // An unreadable reply is logged and leaves users empty, so every phone number
                // becomes an invite row. Gson returns null for an empty reply, hence the null
                // check below.
                pr.Print("Get_Contacts_Users", response);
            }
            publish(users == null ? new ArrayList<>() : users, phone);
        }, error -> {
            // A network error ends the same way, with the header plus invite rows.
            if (isAdded()) publish(new ArrayList<>(), phone);
        }, new ArrayList<>(phone.keySet()));
    }

    /** The header, the app users (with their phone name), then the rest to invite. */
    private void publish(List<Contact> users, Map<String, String> phone) {
        contacts.clear();
        contacts.add(new Contact("", "0"));
        List<String> matched = new ArrayList<>();
        for (Contact u : users) {
            // The server's mobile must equal a stripped phone key for the phone's name to replace
            // the server's; every returned user is flagged and kept either way.
            String name = phone.get(u.getUser_mobile());
            if (name != null) u.setName(name);
            u.setPixeli(true);
            matched.add(u.getUser_mobile());
            contacts.add(u);
        }
        for (Map.Entry<String, String> e : phone.entrySet())
            if (!matched.contains(e.getKey())) contacts.add(new Contact(e.getValue(), e.getKey()));
        adapter.notifyDataSetChanged();
        // A copy is passed so that the next clear() here does not empty the listener's list.
        if (dataIsReady != null) dataIsReady.onResult(new ArrayList<>(contacts), PVActiveTab.Contact);
    }
}
