/*
 * Hosts a two-step collab flow in one container: a contact selection fragment and a collab
 * fragment, with only one of them shown at a time. currentPage mirrors which one is visible (1 for
 * selection, 2 for collab) and drives back navigation. On creation it reads recent users from
 * preferences, drops customers, and starts a background load of active non-customer contacts. When
 * that load finishes, the entity passed in the intent and the recents are placed at the top of the
 * list handed to the selection fragment. A local "session_expired" broadcast shows an error dialog
 * while the activity lives.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.object.EntityJDO;

import app.chat.ChatHelper;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.collab.CollabFragment;
import app.collab.CollabSelectionFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class CreateCollabActivity extends AppCompatActivity  {

    /**
     * onBackPressed relies on this field holding the transaction begun either by hideFragments or
     * by its own branch, because it commits whatever is stored here at its end.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private FrameLayout container;

    private CollabSelectionFragment contactsFragment;
    private CollabFragment collabFragment;
    // List of contacts and recents
    private ArrayList<EntityJDO> recentUsers = new ArrayList<>();
    private ArrayList<EntityJDO> allContacts = new ArrayList<>();
    private EntityJDO selectedEntity;

    /**
     * Holds 1 while the selection fragment is visible and 2 while the collab fragment is;
     * showCollabFragment, showContactsFragment and onBackPressed keep it in step with fragment
     * visibility.
     */
    private int currentPage = 1;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_collab);

        container = findViewById(R.id.frameLayoutContactContainer);

        contactsFragment = new CollabSelectionFragment();
        collabFragment = new CollabFragment();

        PreferenceStore store = new PreferenceStore(this);
        prefs = store.getPreferences();

        fragmentManager = getSupportFragmentManager();
        // On a first start both fragments are added to the same container, with collab hidden.
        // After recreation the fragment manager has already restored them, so the fresh instances
        // created above are swapped for the restored ones, found by type. Later show and hide
        // calls then act on the fragments that are really attached.
        if (savedInstanceState == null) {
            transaction = fragmentManager.beginTransaction();

            transaction.add(container.getId(), contactsFragment);
            transaction.add(container.getId(), collabFragment);
            transaction.hide(collabFragment);

            transaction.commit();
        } else {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment instanceof CollabSelectionFragment) {
                    contactsFragment = (CollabSelectionFragment) fragment;
                } else if (fragment instanceof CollabFragment) {
                    collabFragment = (CollabFragment) fragment;
                }
            }
            // Restores the page from fragment state: if the collab fragment is attached and
            // visible the user was on page 2; otherwise currentPage keeps its default of 1.
            if (collabFragment.isAdded() && !collabFragment.isHidden()) {
                currentPage = 2;
            }
        }

        // Load recent users first
        if (prefs.getString("recent_users", null) != null) {
            // The stored value is read as a JSON object of EntityJDO values keyed by strings. Only
            // the values are kept, and since HashMap iteration order is unspecified, the recents
            // are not necessarily in saved order. A parse failure is only logged and leaves
            // recentUsers empty.
            try {
                String recentUserStr = prefs.getString("recent_users", "");
                ObjectMapper objectMapper = new ObjectMapper();
                HashMap<String, EntityJDO> recentUserHashMap = objectMapper.readValue(
                        recentUserStr,
                        new EntityJdoMapTypeToken()
                );

                ArrayList<EntityJDO> tmp = new ArrayList<>(recentUserHashMap.values());
                ArrayList<EntityJDO> withoutCustomer = new ArrayList<>();

                for (EntityJDO jdo : tmp) {
                    if (jdo.getUserType() != EntityJDO.ContactType.CUSTOMER) {
                        withoutCustomer.add(jdo);
                    }
                }

                recentUsers.addAll(withoutCustomer);

                recentUsers.size();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Intent intent = getIntent();

        // When opened with a bundle_detail extra, its entity_jdo parcel becomes the preselected
        // entity and is flagged selected. It is later moved to the head of the recents and passed
        // to selectContact.
        if (intent.hasExtra("bundle_detail")) {
            Bundle bundle = intent.getBundleExtra("bundle_detail");
            selectedEntity = bundle.getParcelable("entity_jdo");
            selectedEntity.setSelected(true);
        }

        Intent extraIntent = getIntent();
        if (extraIntent != null) {
            Objects.toString(extraIntent);
        }

        // Load contacts in parallel
        new LoadContactsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Registered here and unregistered in onDestroy, so the error dialog can only be triggered
        // while this activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                sessionExpiredReceiver,
                new IntentFilter("session_expired")
        );
    }

    BroadcastReceiver sessionExpiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatHelper.showErrorDialog(CreateCollabActivity.this);
        }
    };

    // Load contact in AsyncTask to avoid blocking main thread
    private final class LoadContactsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Runs on a worker thread and rewrites allContacts in place; onPostExecute reads
                // that list on the main thread after this returns. Any exception is reported
                // through SentryReporter and returns false, which skips the UI update.
                ContactDao contactDao = new ContactDao(CreateCollabActivity.this);

                ArrayList<EntityJDO> contactJDOs = new ArrayList<>();
                // Refill the allContacts list from the database
                allContacts.clear();

                allContacts.addAll(contactDao.getActiveNonCustomers());

                allContacts.addAll(0, contactJDOs);

                return true;
            } catch (Exception e) {
                SentryReporter.Companion.captureException(e);
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Removing before inserting at index 0 keeps the selected entity exactly once, at the
            // head of the recents, even if it was already among them.
            if (success) {
                // Move the selected entity to the top of the recent users
                recentUsers.remove(selectedEntity);
                recentUsers.add(0, selectedEntity);

                // Update UI
                allContacts.removeAll(recentUsers);

                allContacts.addAll(0, recentUsers);
                contactsFragment.selectContact(selectedEntity);
                // The fragment receives a copy, so later changes to allContacts do not alter the
                // list it holds.
                contactsFragment.setContacts(new ArrayList<>(allContacts));
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionExpiredReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.getAction();
    }

    private void hideFragments() {
        transaction = fragmentManager.beginTransaction();
        transaction.hide(contactsFragment);
        transaction.hide(collabFragment);
    }

    /**
     * Gives the collab fragment the chosen people, then hides both fragments before showing the
     * collab one. Whichever page was showing, collab ends up the only visible fragment, sliding in
     * from the right.
     */
    public void showCollabFragment(ArrayList<EntityJDO> details) {
        collabFragment.addPeople(details);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        transaction.hide(contactsFragment);
        transaction.hide(collabFragment);
        transaction.show(collabFragment);
        transaction.commit();
        currentPage = 2;
    }

    /**
     * Mirror of showCollabFragment: restores the given selection in the contacts fragment and
     * makes it the only visible fragment, sliding back from the left.
     */
    public void showContactsFragment(ArrayList<EntityJDO> items) {
        contactsFragment.setSelectedContacts(items);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        transaction.hide(contactsFragment);
        transaction.hide(collabFragment);
        transaction.show(contactsFragment);
        transaction.commit();
        currentPage = 1;
    }

    /**
     * Changes the selection only; which fragment is visible stays as it is.
     */
    public void updateContacts(ArrayList<EntityJDO> items) {
        contactsFragment.setSelectedContacts(items);
    }

    public void resetContacts() {
        contactsFragment.clearSelection();
    }

    @Override
    public void onBackPressed() {
        // On page 1, back clears the selection and closes the activity. On page 2 it returns to
        // the selection page and empties the collab fragment's people instead of leaving.
        if (currentPage == 1) {
            hideFragments();
            contactsFragment.clearSelection();
            finish();
            overridePendingTransition(R.anim.anim_no_change, R.anim.anim_slide_out_down);
        } else {
            transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            transaction.hide(collabFragment);
            transaction.show(contactsFragment);
            collabFragment.clearPeople();
            currentPage = 1;
        }

        // Commits whichever transaction the branch above began: the hide-all one from
        // hideFragments when finishing, or the collab-to-contacts one otherwise.
        transaction.commit();
    }

}
