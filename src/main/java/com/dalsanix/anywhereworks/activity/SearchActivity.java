/*
 * Hosts a three-screen search flow in one container: a search home, a contact selection list and a
 * detail view. All three are added once, and the code switches between them by showing one and
 * hiding the others. The int navigationState records which screen is visible (1 home, 2 list, 3
 * detail), and onBackPressed walks it back one step at a time, finishing the activity from home.
 * On creation a background task loads local contacts and streams into shared lists, hands copies
 * to the home and list screens, and then appends paged customers as they arrive. mergeEntities
 * later reorders those shared lists so that picked entities come first.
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

import app.chat.ChatHelper;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.collab.CollabFragment;
import app.collab.CollabSelectionFragment;
import app.collab.SearchFragment;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.StreamDao;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.voiceclientsdk.VoiceClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchActivity extends AppCompatActivity {

    private SharedPreferences preferences;

    private FrameLayout fragmentContainer;
    private SearchFragment homeFragment;
    private CollabSelectionFragment listFragment;
    private CollabFragment detailFragment;
    private FragmentManager fragmentManager;
    /**
     * Shared by hideFragments and its callers: hideFragments opens a new transaction here, and the
     * caller adds its show and commits it, so the two must run together on the main thread.
     */
    private FragmentTransaction transaction;

    /**
     * Grows with every mergeEntities call, so each call reorders against all entities merged so
     * far, not just the new ones.
     */
    private ArrayList<EntityJDO> loadedEntities = new ArrayList<>();
    /**
     * Filled by ContactLoadTask: localEntities holds active non-customer contacts, otherEntities
     * holds active streams and customerEntities holds paged customers.
     */
    private ArrayList<EntityJDO> localEntities = new ArrayList<>();
    private ArrayList<EntityJDO> customerEntities = new ArrayList<>();
    private ArrayList<EntityJDO> otherEntities = new ArrayList<>();
    /**
     * Rebuilt on the first progress update as locals followed by streams, then given as a copy to
     * the home screen.
     */
    private ArrayList<EntityJDO> combinedEntities = new ArrayList<>();
    private ArrayList<EntityJDO> previousEntities = new ArrayList<>();

    /**
     * 1 = home, 2 = selection list, 3 = detail; every screen switch and onBackPressed update it,
     * and onCreate derives it again after recreation.
     */
    private int navigationState = 1;
    private boolean hasBusinessNumber = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request code of 1011 that returns RESULT_OK steps back one screen, exactly as the back
        // key would.
        if (requestCode == 1011 && resultCode == RESULT_OK) {
            onBackPressed();
        }
    }

    /**
     * Hides all open fragments.
     */
    private void hideFragments() {
        // The transaction is left open; callers queue their show on it and commit it.
        transaction = fragmentManager.beginTransaction();
        transaction.hide(homeFragment);
        transaction.hide(listFragment);
        transaction.hide(detailFragment);
    }

    /**
     * Removes all selected contacts from the list.
     */
    public final void refreshList() {
        listFragment.clearSelection();
    }

    /**
     * Shows the detail fragment with transition.
     *
     * @param entities People entities
     */
    public final void showDetailFragment(ArrayList<EntityJDO> entities) {
        // The people are handed to the detail screen before it is shown, so it appears already
        // populated.
        detailFragment.addPeople(entities);
        hideFragments();
        // Custom animations apply only to operations added after this call, so they animate the
        // show below, not the hides queued by hideFragments.
        transaction.setCustomAnimations(R.anim.fade_zoom_in, R.anim.fade_zoom_out);
        transaction.show(detailFragment);
        transaction.commit();
        // State 3 makes the next back press return to the list.
        navigationState = 3;
    }

    /**
     * Shows the list fragment with transition.
     */
    public final void showListFragment() {
        homeFragment.searchInput.clearFocus();
        listFragment.searchInput.requestFocus();
        // Opens its own transaction instead of calling hideFragments, hiding the same two other
        // screens.
        transaction = fragmentManager.beginTransaction();
        transaction.hide(homeFragment);
        transaction.hide(detailFragment);
        transaction.setCustomAnimations(R.anim.fade_zoom_in, R.anim.fade_zoom_out);
        transaction.show(listFragment);
        transaction.commit();
        navigationState = 2;
    }

    /**
     * Updates current entity info in the list fragment.
     *
     * @param entities Selected entities
     */
    public final void updateListFragment(ArrayList<EntityJDO> entities) {
        // Uses the reverse exit/enter animations, so this reads as a return to the list with the
        // given selection restored.
        listFragment.setSelectedContacts(entities);
        hideFragments();
        transaction.setCustomAnimations(R.anim.fade_zoom_in_exit, R.anim.fade_zoom_out_enter);
        transaction.show(listFragment);
        transaction.commit();
        navigationState = 2;
    }

    /**
     * Adds the given entities and moves the matching contacts and streams to the front of their lists.
     *
     * @param entities Entity list
     */
    public final void mergeEntities(ArrayList<EntityJDO> entities) {
        // streams and locals are aliases of otherEntities and localEntities, so changes through
        // either name affect the same lists. Example: with locals [A, B, C], a first call with [C]
        // gives [C, A, B]. A second call with [B] iterates the accumulated [C, B] and gives [C, B,
        // A].
        ArrayList<EntityJDO> streams = otherEntities, locals = localEntities;
        loadedEntities.addAll(entities);
        ArrayList<EntityJDO> selectedLocals = new ArrayList<>();
        ArrayList<EntityJDO> selectedStreams = new ArrayList<>();
        ArrayList<EntityJDO> selectedCustomers = new ArrayList<>();
        // Each entity lands in at most one bucket: a match in the local contacts wins over
        // streams, and only entities found in neither are tested as customer contacts. contains
        // and remove depend on EntityJDO equality.
        for (EntityJDO entity : loadedEntities) {
            if (locals.contains(entity)) {
                localEntities.remove(entity);
                selectedLocals.add(entity);
            } else if (streams.contains(entity)) {
                streams.remove(entity);
                selectedStreams.add(entity);
            // Add if entity type is contact and user type is customer
            } else if (entity.getType() == EntityJDO.EntityType.CONTACT && entity.getUserType()
                    == EntityJDO.ContactType.CUSTOMER) {
                // The customer is removed and then re-added at the front, so a customer not yet in
                // customerEntities still gets added.
                customerEntities.remove(entity);
                selectedCustomers.add(entity);
            }
        }
        // Inserting at index 0 keeps the selected entities in the order they were met in
        // loadedEntities, ahead of the rest.
        locals.addAll(0, selectedLocals);
        customerEntities.addAll(0, selectedCustomers);
        streams.addAll(0, selectedStreams);
        // The list screen receives the live localEntities list, not a copy.
        listFragment.setContacts(locals);
    }

    @Override
    public final void onBackPressed() {
        // When current fragment is home fragment, pass the event to the activity
        if (navigationState == 1) {
            // From home, the default back handling closes the activity, with a custom exit
            // transition.
            super.onBackPressed();
            overridePendingTransition(R.anim.activity_back1, R.anim.activity_back2);
            return;
        } else {
            hideFragments();
            if (navigationState == 2) {
                transaction.setCustomAnimations(R.anim.fade_zoom_in_exit, R.anim.fade_zoom_out_enter);
                transaction.show(homeFragment);
                // Going back to home also drops the list selection and returns focus to the home
                // search box.
                listFragment.clearSelection();
                homeFragment.searchInput.requestFocus();
                navigationState = 1;
            } else {
                transaction.setCustomAnimations(R.anim.fade_zoom_in_exit, R.anim.fade_zoom_out_enter);
                transaction.show(listFragment);
                // Leaving detail clears its people; showDetailFragment adds them again on the next
                // visit.
                detailFragment.clearPeople();
                navigationState = 2;
            }
            transaction.commit();
        }
    }

    /**
     * Any local broadcast with action "session_expired" shows the shared error dialog over this
     * activity while it is registered, from onCreate to onDestroy.
     */
    BroadcastReceiver sessionExpiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatHelper.showErrorDialog(SearchActivity.this);
        }
    };

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collab);
        fragmentContainer = findViewById(R.id.compose_fragment);
        // Fresh instances are built every time; on recreation the restored ones replace them
        // below, otherwise these are added.
        homeFragment = new SearchFragment();
        listFragment = new CollabSelectionFragment();
        detailFragment = new CollabFragment();
        preferences = new PreferenceStore(this).getPreferences();
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            // After recreation the fragment manager has restored the fragments, so reuse them and
            // derive navigationState from the one that is visible.
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment instanceof SearchFragment) {
                    homeFragment = (SearchFragment) fragment;
                } else if (fragment instanceof CollabSelectionFragment) {
                    listFragment = (CollabSelectionFragment) fragment;
                } else if (fragment instanceof CollabFragment) {
                    detailFragment = (CollabFragment) fragment;
                }
            }
            // If neither list nor detail is visible, navigationState keeps its default of 1.
            if (detailFragment.isAdded() && !detailFragment.isHidden()) {
                navigationState = 3;
            } else if (listFragment.isAdded() && !listFragment.isHidden()) {
                navigationState = 2;
            }
        } else {
            // A first launch adds all three screens to the same container and hides list and
            // detail, leaving home visible to match navigationState 1.
            transaction = fragmentManager.beginTransaction();
            transaction.add(fragmentContainer.getId(), homeFragment);
            transaction.add(fragmentContainer.getId(), listFragment);
            transaction.add(fragmentContainer.getId(), detailFragment);
            transaction.hide(listFragment);
            transaction.hide(detailFragment);
            transaction.commit();
        }
        Objects.toString(super.getIntent());
        try {
            // hasBusinessNumber stays false when this throws, which stops the customer pages from
            // loading.
            var businessNumber = VoiceClient.client().getDefaultBusinessNumber(this);

            hasBusinessNumber = businessNumber !=null && !businessNumber.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on the shared thread pool so the load does not queue behind serial AsyncTasks.
        new ContactLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        LocalBroadcastManager.getInstance(this).registerReceiver(sessionExpiredReceiver,new IntentFilter("session_expired"));
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionExpiredReceiver);

    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.getAction();

    }

    /**
     * Loads in two phases. A publishProgress call with no arguments, made after locals and streams
     * are read, triggers the one-time first-load branch. Each customer page is then published as
     * values[0] and appended.
     */
    final class ContactLoadTask extends AsyncTask<Void, List<EntityJDO>, Boolean> {

        boolean firstLoad = true;
        ArrayList<EntityJDO> removedEntities = new ArrayList<>();

        @Override
        protected final Boolean doInBackground(Void... params) {
            try {
                ContactDao contactDao = new ContactDao(SearchActivity.this);
                // The shared lists are cleared and refilled here on the background thread, before
                // the first publishProgress.
                localEntities.clear();
                otherEntities.clear();
                customerEntities.clear();
                localEntities.addAll(contactDao.getActiveNonCustomers());
                otherEntities.addAll(new StreamDao(SearchActivity.this).getActiveStreams());
                publishProgress();

                // Customers load only when the preference "is_customer_enabled" (default true) is
                // set and a business number was found.
                if(preferences.getBoolean("is_customer_enabled",true) && hasBusinessNumber){
                    contactDao.getCustomersPaged(customers -> publishProgress(customers));
                }
                return true;

            } catch (Exception e) {
                // Any failure is reported and printed, and the task returns false.
                SentryReporter.Companion.captureException(e);
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected final void onProgressUpdate(List<EntityJDO>[] values) {
            super.onProgressUpdate(values);
            // The first update comes from the argument-free publishProgress, so values is empty
            // here and values[0] would not exist; the screens get copies rather than these lists.
            if (firstLoad) {
                combinedEntities.clear();
                combinedEntities.addAll(localEntities);
                combinedEntities.addAll(otherEntities);
                previousEntities.clear();
                previousEntities.addAll(loadedEntities);
                new ArrayList<>(loadedEntities);
                homeFragment.setRecents(new ArrayList<>(combinedEntities));
                listFragment.setContacts(new ArrayList<>(localEntities));
                firstLoad = false;

            }else {
                // Each later update carries one customer page; entries in removedEntities are
                // filtered out of that page before it is appended.
                values[0].removeAll(removedEntities);
                customerEntities.addAll(values[0]);

            }
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

    }
}
