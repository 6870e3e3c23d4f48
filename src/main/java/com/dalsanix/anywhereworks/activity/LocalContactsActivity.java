/*
 * Lists the phone's contacts in a searchable RecyclerView. onCreate sets up the adapter on
 * filteredContacts and reads an optional starting search from the intent. It then either loads
 * contacts at once or deals with the READ_CONTACTS permission: it opens app settings when a
 * rationale is due, and otherwise requests the permission, with loading starting from
 * onRequestPermissionsResult once granted. LoadContactsTask reads names, numbers and emails off
 * the UI thread, fills allContacts and filteredContacts, enables search and applies the starting
 * search. filterContacts rebuilds filteredContacts from allContacts on each search change.
 */
package com.dalsanix.anywhereworks.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.ContactJDO;

import app.adapter.ContactListAdapter2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocalContactsActivity extends AppCompatActivity {

    private LinearLayout progressLayout;

    private EditText searchInput;

    private LinearLayout emptyLayout;

    private RecyclerView contactsList;

    private ContactListAdapter2 contactsAdapter;

    /**
     * Holds every loaded contact. It stays empty until LoadContactsTask succeeds, and
     * filterContacts does nothing while it is empty.
     */
    private ArrayList<ContactJDO> allContacts = new ArrayList<>();

    /**
     * The adapter is given this same list object, so filterContacts edits it in place and then
     * notifies the adapter.
     */
    private ArrayList<ContactJDO> filteredContacts = new ArrayList<>();

    /**
     * Search text passed in the "SEARCH_CONTACT_STRING" extra. It is put into the search box and
     * applied again once loading finishes.
     */
    private String initialSearch = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(2131558466);

        progressLayout = findViewById(R.id.progressFrame);

        searchInput = findViewById(R.id.searchFilter);

        emptyLayout = findViewById(R.id.emptyFrame);

        contactsList = findViewById(R.id.contactsList);

        contactsAdapter = new ContactListAdapter2(this, filteredContacts);

        contactsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        contactsList.setAdapter(contactsAdapter);

        if (getIntent().hasExtra("SEARCH_CONTACT_STRING"))
            initialSearch = getIntent().getStringExtra("SEARCH_CONTACT_STRING");

        if (ContextCompat.checkSelfPermission(LocalContactsActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

            progressLayout.setVisibility(View.VISIBLE);

            new LoadContactsTask(LocalContactsActivity.this).execute();

        } else {

            // A rationale is due when the user has denied the permission before, so the settings
            // page for this package is opened instead of asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    LocalContactsActivity.this, Manifest.permission.READ_CONTACTS)) {

                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Uri uri = Uri.fromParts("package", getPackageName(), null);

                intent.setData(uri);

                startActivity(intent);

            } else {

                // Request code 1001 is matched in onRequestPermissionsResult, which starts loading
                // once the permission is granted.
                ActivityCompat.requestPermissions(
                        LocalContactsActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1001);

            }

        }

        // Search stays disabled until contacts load. setText runs after the watcher is added, so
        // initialSearch passes through that watcher.
        searchInput.setEnabled(false);

        searchInput.addTextChangedListener(new ContactSearchWatcher(LocalContactsActivity.this));

        searchInput.setText(initialSearch);

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 1001) {

            // An empty result array, as when the request is interrupted, counts as not granted;
            // any single denial also clears the flag.
            boolean allPermissionsGranted = grantResults.length > 0;

            for (int grantResultIndex = 0; grantResultIndex < grantResults.length; grantResultIndex++)
                if (grantResults[grantResultIndex] == PackageManager.PERMISSION_DENIED)
                    allPermissionsGranted = false;

            if (allPermissionsGranted)
                new LoadContactsTask(LocalContactsActivity.this).execute();

        }

    }

    public void filterContacts(String filterString) {

        if (contactsAdapter != null && allContacts.size() > 0) {

            ArrayList<ContactJDO> contactsToFilter = allContacts;

            ArrayList<ContactJDO> contactsToFill = filteredContacts;

            ArrayList<ContactJDO> searchedContacts = new ArrayList<>();

            // True for any non-empty filter. Names are matched ignoring case, while number and
            // email use a case-sensitive contains; for example, the filter "AN" keeps "Dana"
            // because both are lowercased first.
            if (!"".equalsIgnoreCase(filterString.toLowerCase())) {

                for (ContactJDO contact : contactsToFilter) {

                    if (contact.getName().toLowerCase().contains(filterString.toLowerCase())) {

                        searchedContacts.add(contact);

                    } else if (contact.getNumber() != null && contact.getNumber().contains(filterString)) {

                        searchedContacts.add(contact);

                    } else if (contact.getEmail() != null && contact.getEmail().contains(filterString)) {

                        searchedContacts.add(contact);

                    }

                }

                contactsToFill.clear();

                contactsToFill.addAll(searchedContacts);

                // The empty view is shown only when a non-empty filter has no match.
                if (searchedContacts.size() == 0)
                    emptyLayout.setVisibility(View.VISIBLE);
                else
                    emptyLayout.setVisibility(View.GONE);

            } else {

                // An empty filter restores every contact and leaves emptyLayout's visibility as it
                // was.
                contactsToFill.clear();

                contactsToFill.addAll(contactsToFilter);

            }

            contactsAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Reads the device contacts off the UI thread and hands the list to onPostExecute, which fills
     * both lists.
     */
    private final class LoadContactsTask extends AsyncTask<Void, Void, List<ContactJDO>> {

        LocalContactsActivity activity;

        public LoadContactsTask(LocalContactsActivity activity) {

            this.activity = activity;

        }

        @Override
        protected List<ContactJDO> doInBackground(Void... params) {

            ArrayList<ContactJDO> local_contacts_in_account = new ArrayList<>(0);

            // Returns only contacts with at least one phone number, sorted by display name.
            Cursor contactsCursor = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.Contacts.HAS_PHONE_NUMBER}, ContactsContract.Contacts.HAS_PHONE_NUMBER + ">0",
                    null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

            if (contactsCursor.getCount() > 0) {

                while (contactsCursor.moveToNext()) {

                    String local_id = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));

                    String local_name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    Set<String> local_numbers = new HashSet<>(0);

                    Set<String> local_emails = new HashSet<>(0);

                    // Two more queries per contact fetch its phone numbers and its email addresses
                    // by contact id.
                    Cursor phoneCursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{local_id}, null);

                    while (phoneCursor.moveToNext()) {

                        String local_number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        // Null or empty numbers are skipped and whitespace is removed, so "555
                        // 0101" becomes "5550101". The set drops numbers that become equal after
                        // stripping.
                        if (local_number != null && !local_number.equalsIgnoreCase(""))
                            local_numbers.add(local_number.replaceAll("\\s", ""));

                    }

                    Cursor emailCursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{local_id}, null);

                    while (emailCursor.moveToNext()) {

                        String local_email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                        // Email addresses are handled the same way.
                        if (local_email != null && !local_email.equalsIgnoreCase(""))
                            local_emails.add(local_email.replaceAll("\\s", ""));

                    }

                    // Contacts with no display name are dropped, but their phone and email cursors
                    // are still closed below.
                    if (local_name != null && !local_name.equalsIgnoreCase(""))
                        local_contacts_in_account.add(new ContactJDO(local_name, local_numbers, local_emails));

                    phoneCursor.close();

                    emailCursor.close();

                }

            }

            contactsCursor.close();

            return local_contacts_in_account;

        }

        @Override
        protected void onPostExecute(List<ContactJDO> searchableContacts) {

            super.onPostExecute(searchableContacts);

            // With no contacts nothing changes: the progress view stays shown and search stays
            // disabled.
            if (searchableContacts.size() > 0) {

                progressLayout.setVisibility(View.GONE);

                searchInput.setEnabled(true);

                contactsList.setVisibility(View.VISIBLE);

                // Both lists get the same contacts; filterContacts then narrows filteredContacts
                // to initialSearch, or keeps them all for an empty string.
                allContacts.addAll(searchableContacts);

                filteredContacts.addAll(searchableContacts);

                contactsAdapter.setContacts(filteredContacts);

                filterContacts(initialSearch);

            }

        }

    }

}
