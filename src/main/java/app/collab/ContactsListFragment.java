/*
 * Shows the team contact list in a RecyclerView, loads it off the main thread and keeps it current
 * from local broadcasts. LoadEntitiesTask reads contacts in doInBackground; onPostExecute then
 * fills two fragment lists: allEntities, the full set, and entities, the shown subset that the
 * adapter reads directly. filter rebuilds entities from allEntities, refreshAdapter creates or
 * notifies the adapter, and a branding check may then put an invite row at the top. Clicks open
 * the invite, profile or chat screen.
 */
package app.collab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ContactListAdapter4;
import app.callbacks.ContactSelectionListener;
import app.chat.BrandingChecker;
import app.chat.ChatHelper;
import app.chat.ModuleStore;
import app.chat.PreferenceStore;
import app.chat.UserAnalytics;
import app.settings.SocketManager;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.InviteMemberActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class ContactsListFragment extends Fragment {
    /**
     * Created lazily by refreshAdapter or updateItem. It keeps a reference to entities, so changes
     * to that list appear only after a notify call.
     */
    ContactListAdapter4 adapter;
    /**
     * Shown rows. This list is cleared and refilled in place, never replaced, because the adapter
     * holds this same object.
     */
    ArrayList<EntityJDO> entities = new ArrayList<>();
    FragmentActivity activity;
    /**
     * Full loaded list with hidden and support contacts removed; filter reads it without changing
     * it.
     */
    ArrayList<EntityJDO> allEntities = new ArrayList<>();

    RecyclerView recyclerView;
    LinearLayout emptyView;
    /**
     * Set to true by the layout listener in onCreateView on its first pass.
     */
    boolean layoutReady = false;
    View rootView;

    /**
     * Last query passed to filter; while it is non-null, each reload reapplies it instead of
     * showing the full list.
     */
    private String searchQuery = null;
    private SharedPreferences preferences;

    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            try {
                Bundle extras = intent.getExtras();

                // A broadcast that carries an entity updates one row; otherwise a change_type of
                // "all", in any letter case, reloads the whole list.
                if (extras != null && intent.getBundleExtra("bundle_detail") != null) {
                    EntityJDO entity = intent.getBundleExtra("bundle_detail").getParcelable("entity_jdo");
                    // The entity is matched through EntityJDO equality. The received object
                    // replaces the old one in entities only; allEntities is not touched here.
                    if (entity != null && entities.contains(entity)) {
                        int index = entities.indexOf(entity);
                        entities.set(index, entity);
                        updateItem(index);
                    }
                } else if (intent.hasExtra("change_type") && "all".equalsIgnoreCase(intent.getStringExtra("change_type"))) {
                    (new ContactsListFragment.LoadEntitiesTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private ContactSelectionListener itemClickListener = (view, position) -> {
        // Positions outside the current entities list are ignored.
        if (position >= 0 && position < entities.size()) {
            EntityJDO entity = entities.get(position);
            // The invite row added by ChatModuleCallback is recognised by its fixed ID and opens
            // the invite screen instead.
            if (entity.getID().equals("invite_entity")) {
                Intent inviteMember = new Intent(getContext(), InviteMemberActivity.class);
                startActivity(inviteMember);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                return;
            }
            // getRtmRecentJDO must be non-null for every entity except the invite row, or this
            // line throws.
            entity.getRtmRecentJDO().setPriority(0);
            // Contacts open a profile screen with the entity in a bundle; every other type goes
            // straight to chat.
            if ((entity.getType() == EntityJDO.EntityType.CONTACT)) {
                Intent viewProfileActivityIntent = new Intent(activity, ViewProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("entity_jdo", entity);
                bundle.putString("source_activity", "TeamsContactsFragment");
                viewProfileActivityIntent.putExtra("bundle_detail", bundle);
                startActivity(viewProfileActivityIntent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                sendRecentChatUpdate(entity);
                new UserAnalytics(activity)
                        .logEvent("Staff Profile", new UserAnalytics(activity).getUserDetails());
            } else {
                Intent chatActivity = new Intent(activity, ChatActivity.class);
                chatActivity.putExtra("entity", entity);
                startActivity(chatActivity);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                sendRecentChatUpdate(entity);
            }

        }
    };

    /**
     * Rebuilds entities in place from allEntities. Each name is lowercased and trimmed, then kept
     * if it contains the query as passed. For example, the query "an" keeps "Anna" (read as
     * "anna") and "Dan". An empty query keeps every entity. A null query, or a null name, throws.
     * The invite row is never in allEntities, so filtering drops it.
     */
    public final void filter(String query) {
        searchQuery = query;
        // filtered is the same list object as entities, not a copy, so clearing it empties the
        // shown list.
        ArrayList<EntityJDO> filtered = entities;
        filtered.clear();
        Iterator<EntityJDO> iterator = allEntities.iterator();

        while (iterator.hasNext()) {
            EntityJDO entity = iterator.next();
            if (entity.getName().toLowerCase().trim().contains(query)) {
                filtered.add(entity);
            }
        }

        refreshAdapter();
        if (entities.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

    }

    /**
     * Saves the entity as a recent chat, then notifies other screens through a local broadcast
     * with action recents_chat_update on the app-wide context.
     */
    public final void sendRecentChatUpdate(EntityJDO entity) {
        (new ChatHelper(activity)).saveRecentChat(entity);
        Intent intent = new Intent();
        intent.putExtra("recent_chat_update", true);
        intent.setAction("recents_chat_update");
        LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(intent);
    }

    /**
     * The first call builds the adapter around entities and attaches it; later calls push the
     * current query and redraw every row. Exceptions are printed and dropped.
     */
    public final void refreshAdapter() {
        try {
            if (adapter == null) {
                adapter = new ContactListAdapter4(activity, entities, itemClickListener);
                adapter.setQuery(searchQuery);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setQuery(searchQuery);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws one row. If no adapter exists yet, it attaches a new one instead; that adapter draws
     * every row and gets no query.
     */
    public final void updateItem(int position) {
        if (adapter == null) {
            adapter = new ContactListAdapter4(activity, entities, itemClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            try {
                adapter.notifyItemChanged(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contacts_list_fragment, null);
        recyclerView = rootView.findViewById(R.id.people_list_rv);
        emptyView = rootView.findViewById(R.id.empty_view);
        activity = getActivity();
        // preferences must be set before loading finishes, because removeHiddenEntities reads it
        // in onPostExecute.
        preferences = (new PreferenceStore(activity)).getPreferences();
        (new LoadEntitiesTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // Runs once, on the first layout pass of the list.
        recyclerView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (!layoutReady) {
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == -1) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                }

                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == -1) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                }

                layoutReady = true;
            }

        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("status_update");
        // Registered with the activity's LocalBroadcastManager; the unregister calls below use the
        // same activity reference.
        LocalBroadcastManager.getInstance(activity).registerReceiver(statusReceiver, intentFilter);
        return rootView;
    }

    public final void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(statusReceiver);
    }

    public final void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(statusReceiver);
    }


    /**
     * Loads contacts in doInBackground and publishes them into the fragment's lists in
     * onPostExecute, on the main thread. Its own entities field shadows the fragment's, so an
     * unqualified entities inside the task means the task's list.
     */
    final class LoadEntitiesTask extends AsyncTask {
        /**
         * Insert index for the invite row, used by ChatModuleCallback; 0 puts that row first.
         */
        public static final int INITIAL_STATE = 0;

        ArrayList entities = new ArrayList<EntityJDO>();

        protected final void onPostExecute(Object result) {
            Boolean loaded = (Boolean) result;
            super.onPostExecute(loaded);
            // false means doInBackground threw, and the fragment's lists are then left as they
            // were.
            if (loaded) {
                ContactsListFragment fragment = ContactsListFragment.this;
                ArrayList entityList = fragment.entities;
                ArrayList allEntityList = fragment.allEntities;
                // Both lists are filled from the same loaded elements, so each entity object is
                // shared between them.
                entityList.clear();
                ArrayList loadedEntities = entities;

                entityList.addAll(loadedEntities);
                removeHiddenEntities(fragment, entityList);
                allEntityList.clear();
                allEntityList.addAll(loadedEntities);
                removeHiddenEntities(fragment, allEntityList);
                // Support contacts are collected first and removed after the loop, so the loop's
                // indices stay valid; removeAll drops every equal element from both lists.
                ArrayList supportContacts = new ArrayList<>();

                for (int i = 0; i < entityList.size(); i++) {
                    if (((EntityJDO) entityList.get(i)).getUserType() == EntityJDO.ContactType.SUPPORT) {
                        supportContacts.add((EntityJDO) entityList.get(i));
                    }
                }

                entityList.removeAll(supportContacts);
                allEntityList.removeAll(supportContacts);
                if (fragment.searchQuery != null) {
                    fragment.filter(fragment.searchQuery);
                } else {
                    fragment.refreshAdapter();
                }

                if (fragment.entities.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // entities was just cleared and refilled, so an invite row from an earlier load is
                // gone before ChatModuleCallback may add a new one.
                if (new ModuleStore(activity).getModules().isChatModuleEnabled()) {

                    SharedPreferences preferences = new PreferenceStore(activity).getPreferences();
                    // The stored user id and account id are read as an empty string when missing.
                    BrandingChecker.checkBrandingAdmin(getActivity(), preferences.getString("id", ""), preferences.getString("account_id", ""), new ChatModuleCallback(ContactsListFragment.this));
                }

            }
        }

        protected final void onPreExecute() {
            super.onPreExecute();
        }

        protected final Object doInBackground(Object[] args) {
            Void[] params = (Void[]) args;
            try {
                // Runs on a worker thread. The task's list starts empty because an AsyncTask
                // instance can execute only once.
                entities.addAll(new ContactDao(getActivity()).getActiveNonCustomers());
                entities.size();

                if (entities != null && entities.size() > 0) {
                    ArrayList<EntityJDO> presentEntities = new ArrayList<>();

                    for (EntityJDO entity : (ArrayList<EntityJDO>) entities) {
                        // An entity also held in the socket cache is swapped for the cached object
                        // when one is stored; otherwise the database copy is kept.
                        if (SocketManager.cachedEntities.containsKey(entity.getID())) {
                            EntityJDO cachedEntity = SocketManager.cachedEntities.get(entity.getID());
                            if (cachedEntity != null) {
                                presentEntities.add(cachedEntity);
                            } else {
                                presentEntities.add(entity);
                            }
                        }
                    }

                    if (presentEntities.size() > 0) {
                        // Removes the database copies (matched by equality) and appends their
                        // replacements, then sorts the whole list by the string form of presence
                        // priority. For example, priorities 2 and 10 compare as "10" < "2", so 10
                        // sorts first. With no cached match, the list keeps database order.
                        entities.removeAll(presentEntities);
                        entities.addAll(presentEntities);
                        Collections.sort(entities, new PresencePriorityComparator());
                    }
                }

                entities.size();
                // Any exception yields false, which onPostExecute treats as nothing loaded; the
                // task's list may then hold a partial read.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Acts only when the preference is_well_received_enable is true. It removes entities whose
     * name equals either fixed name, ignoring case; the first name includes a trailing space, so a
     * name without that space stays.
     */
    static void removeHiddenEntities(ContactsListFragment fragment, ArrayList list) {
        if (fragment.preferences.getBoolean("is_well_received_enable", false)) {
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    EntityJDO entity = (EntityJDO) list.get(i);
                    if (entity.getName() != null && (entity.getName().equalsIgnoreCase("Team Anywhere ") || entity.getName().equalsIgnoreCase("All Hands"))) {
                        // For example, in [A, X, B] with X hidden, X is removed at i = 1, B shifts
                        // to index 1, and the decrement makes the next pass check index 1 again.
                        list.remove(entity);
                        String removed = entity.getName();
                        // The next element moved into this index.
                        i--;
                    }
                }
            }
        }
    }
}
