/*
 * Lets the user pick contacts for a collab from a searchable list. The host supplies contacts
 * through setContacts, which drops support contacts. The class keeps four lists: allContacts is
 * the full set, displayedList is the filtered view that the adapter wraps directly, and
 * selectedList and selectedCopy hold the picks. Row taps go through toggleSelection, and each
 * search edit refilters displayedList from allContacts. The create button calls createCollab,
 * which hands the picks to the host activity. The adapter is touched only between onCreateView and
 * onDestroyView, guarded by adapterAttached.
 */
package app.collab;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ContactListAdapter;
import app.chat.CallDialogs;
import app.chat.PreferenceStore;
import app.listeners.ToolbarClickListener;

import com.dalsanix.anywhereworks.activity.CollabInfoActivity;
import com.dalsanix.anywhereworks.activity.CreateCollabActivity;
import com.dalsanix.anywhereworks.activity.SearchActivity;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.voiceclientsdk.helpers.CommonHelper;

import java.util.ArrayList;

public class CollabSelectionFragment extends Fragment {
    /**
     * The adapter holds this same list object, so every update clears and refills it instead of
     * assigning a new list.
     */
    private ArrayList<EntityJDO> displayedList = new ArrayList();
    /**
     * Holds the last setContacts input minus support contacts and anything later dropped by
     * removeContacts. Search and the reset methods rebuild displayedList from it.
     */
    private ArrayList<EntityJDO> allContacts = new ArrayList();
    private ArrayList<EntityJDO> selectedList = new ArrayList();
    /**
     * A second selection list, fed by toggleSelection and selectContact. Unlike selectedList,
     * clearSelection, removeContacts and setSelectedContacts do not clear it. createCollab passes
     * it to CollabInfoActivity.
     */
    private ArrayList<EntityJDO> selectedCopy = new ArrayList();
    private ContactCallback listener;
    private EntityJDO selectedEntity;
    private FragmentActivity activity;
    private Context context;
    private RecyclerView recyclerView;
    private LatoTextView emptyView;
    private ContactListAdapter adapter;
    private LatoTextView createButton;
    public LatoEditText searchInput;
    private AppCompatImageView closeButton;
    /**
     * True from onCreateView until onDestroyView; refreshAdapter does nothing while it is false.
     */
    private Boolean adapterAttached = false;
    private CommonHelper helper;

    public CollabSelectionFragment() {
    }

    /**
     * The position must be a valid index into displayedList. The entity's flag is flipped in
     * place, the entity is added to or removed from both selection lists, and the create button
     * shows while selectedList is non-empty. For example, selecting two rows and then unselecting
     * one leaves one entry and the button visible.
     */
    public static void toggleSelection(CollabSelectionFragment fragment, int position) {
        ArrayList<EntityJDO> selectedCopy = fragment.selectedCopy;
        ArrayList<EntityJDO> selectedList = fragment.selectedList;
        ArrayList<EntityJDO> displayedList = fragment.displayedList;
        fragment.selectedEntity = displayedList.get(position);
        boolean selected = !fragment.selectedEntity.isSelected();
        EntityJDO entity = fragment.selectedEntity;
        entity.setSelected(selected);
        int index = displayedList.indexOf(fragment.selectedEntity);
        displayedList.set(index, fragment.selectedEntity);
        if (fragment.selectedEntity.isSelected()) {
            selectedList.add(fragment.selectedEntity);
            selectedCopy.add(fragment.selectedEntity);
        } else {
            selectedList.remove(fragment.selectedEntity);
            selectedCopy.remove(fragment.selectedEntity);
        }

        ContactListAdapter contactAdapter = fragment.adapter;
        contactAdapter.notifyItemChanged(position);
        if (selectedList.size() > 0) {
            fragment.createButton.setVisibility(View.VISIBLE);
        } else {
            fragment.createButton.setVisibility(View.GONE);
        }

    }

    /**
     * Requires at least one pick and a network connection, and shows a toast when either is
     * missing. The host is checked as SearchActivity, then CollabInfoActivity, then
     * CreateCollabActivity, and the first match is called; any other host gets nothing.
     * SearchActivity and CreateCollabActivity receive selectedList, while CollabInfoActivity
     * receives selectedCopy.
     */
    public static void createCollab(CollabSelectionFragment fragment) {
        ArrayList<EntityJDO> selected = fragment.selectedList;
        if (selected.size() < 1) {
            CallDialogs.showToast(fragment.context, "Add at least one person to create a collab");
        } else {
            if (fragment.helper.isNetworkAvailable(fragment.context)) {
                FragmentActivity hostActivity = fragment.activity;
                if (hostActivity instanceof SearchActivity) {
                    ((SearchActivity)fragment.activity).showDetailFragment(selected);
                    return;
                }

                hostActivity = fragment.activity;
                if (hostActivity instanceof CollabInfoActivity) {
                    ((CollabInfoActivity)fragment.activity).addMembers(fragment.selectedCopy);
                    return;
                }

                hostActivity = fragment.activity;
                if (hostActivity instanceof CreateCollabActivity) {
                    ((CreateCollabActivity)fragment.activity).showCollabFragment(selected);
                }
            } else {
                CallDialogs.showToast(fragment.context, "There is no internet connection");
            }
        }

    }

    /**
     * An empty regex matches only the empty string, so the text is reset only when something was
     * typed. That reset fires the search watcher, which restores the full list when allContacts is
     * non-empty. The host then handles a back press in either case.
     */
    public static void clearSearch(CollabSelectionFragment fragment) {
        String query = fragment.searchInput.getText().toString();
        if (!query.matches("")) {
            LatoEditText input = fragment.searchInput;
            input.setText("");
        }

        FragmentActivity hostActivity = fragment.activity;
        hostActivity.onBackPressed();
    }

    /**
     * Does nothing once the view is destroyed. The first call for each view wraps displayedList itself
     * in a new adapter; later calls only notify it. displayedList must therefore be changed in place, never
     * replaced.
     */
    private void refreshAdapter() {
        if (this.adapterAttached) {
            ContactListAdapter contactAdapter = this.adapter;
            // A recreated view brings a new RecyclerView with no adapter, so this identity check
            // fails and a fresh adapter and layout manager are attached to it.
            if (contactAdapter == null || this.recyclerView.getAdapter() != contactAdapter) {
                Context adapterContext = this.context;
                contactAdapter = new ContactListAdapter(adapterContext, this.displayedList, this.listener, false);
                this.adapter = contactAdapter;
                RecyclerView list = this.recyclerView;
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.context);
                list.setLayoutManager(layoutManager);
                this.recyclerView.setAdapter(this.adapter);
            } else {
                contactAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Adds the contact to both selection lists and shows the create button, but does not set the
     * contact's selected flag or refresh the list.
     */
    public final void selectContact(EntityJDO contact) {
        this.selectedCopy.add(contact);
        ArrayList<EntityJDO> selected = this.selectedList;
        selected.add(contact);
        LatoTextView button = this.createButton;
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Flags are cleared before selectedList is emptied, because that list is the only way to reach
     * the selected entities. Resetting displayedList to the full set also drops any search filter,
     * while the typed search text stays.
     */
    public final void clearSelection() {
        for (EntityJDO contact : this.selectedList) {
            contact.setSelected(false);
        }

        LatoTextView button = this.createButton;
        button.setVisibility(View.GONE);
        ArrayList<EntityJDO> displayed = this.displayedList;
        displayed.clear();
        ArrayList<EntityJDO> selected = this.selectedList;
        selected.clear();
        displayed.addAll(this.allContacts);
        this.refreshAdapter();
    }

    /**
     * Only clears the flags. selectedList, selectedCopy, the button and the shown rows keep their
     * state.
     */
    public final void deselectAll() {
        for (EntityJDO contact : this.selectedList) {
            if (contact.isSelected()) {
                contact.setSelected(false);
            }
        }

    }

    /**
     * Rebuilds displayedList from allContacts and empties selectedList, then removes each given
     * contact from both lists. The removal therefore lasts through later searches and resets.
     * remove drops only the first equal element. If no contacts remain, the empty view is shown.
     */
    public final void removeContacts(ArrayList<EntityJDO> contacts) {
        ArrayList<EntityJDO> displayed = this.displayedList;
        displayed.clear();
        ArrayList<EntityJDO> selected = this.selectedList;
        selected.clear();
        ArrayList<EntityJDO> all = this.allContacts;
        displayed.addAll(all);

        for (EntityJDO contact : contacts) {
            displayed.remove(contact);
            all.remove(contact);
        }

        if (displayed.size() == 0) {
            LatoTextView empty = this.emptyView;
            empty.setVisibility(View.VISIBLE);
        }

        this.refreshAdapter();
    }

    /**
     * Support-type contacts are left out of both lists, and removeAll also takes them out of the
     * caller's own list. For example, five contacts including one support contact leave four in
     * allContacts and displayedList. The selection lists are not changed.
     */
    public final void setContacts(ArrayList<EntityJDO> contacts) {
        ArrayList<EntityJDO> displayed = this.displayedList;
        displayed.clear();
        ArrayList<EntityJDO> all = this.allContacts;
        all.clear();
        ArrayList supportContacts = new ArrayList();

        for(int i = 0; i < contacts.size(); ++i) {
            if (((EntityJDO)contacts.get(i)).getUserType() == EntityJDO.ContactType.SUPPORT) {
                supportContacts.add((EntityJDO)contacts.get(i));
            }
        }

        contacts.removeAll(supportContacts);
        displayed = this.displayedList;
        displayed.addAll(contacts);
        all.addAll(contacts);
        this.refreshAdapter();
    }

    /**
     * Shows the full set again and replaces selectedList with the given contacts. Selection flags,
     * selectedCopy and the create button are left as they are.
     */
    public final void setSelectedContacts(ArrayList<EntityJDO> contacts) {
        ArrayList<EntityJDO> displayed = this.displayedList;
        displayed.clear();
        ArrayList<EntityJDO> selected = this.selectedList;
        selected.clear();
        displayed.addAll(this.allContacts);
        selected.addAll(contacts);
        this.refreshAdapter();
    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131558538, container, false);
        Boolean attached = true;
        // Set before the rest of the setup, so that refreshAdapter calls made for this view can
        // attach the adapter.
        this.adapterAttached = attached;
        this.recyclerView = (RecyclerView)view.findViewById(2131362857);
        this.createButton = (LatoTextView)view.findViewById(2131362110);
        this.searchInput = (LatoEditText)view.findViewById(2131363306);
        this.closeButton = (AppCompatImageView)view.findViewById(2131362191);
        this.emptyView = (LatoTextView)view.findViewById(2131363008);
        this.context = this.getContext();
        FragmentActivity hostActivity = this.getActivity();
        this.activity = hostActivity;
        this.helper = new CommonHelper();
        Context storeContext = this.context;
        new PreferenceStore(storeContext);
        // refreshAdapter passes this callback to each new adapter, so it must exist before the
        // first refresh.
        ContactCallback callback = new ContactCallback(this);
        this.listener = callback;
        this.searchInput.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering waits until contacts have been set. The query is lowercased, and only
                // the blank test trims it. A contact matches when its name, or its non-empty last
                // name, starts with the query, so "jo" matches "John" or a last name of "Jones".
                // displayedList is replaced only after the scan, so an exception during the scan
                // leaves it unchanged.
                if (CollabSelectionFragment.this.allContacts.size() > 0) {
                    ArrayList tempList = new ArrayList();
                    String searchString = CollabSelectionFragment.this.searchInput.getText().toString().toLowerCase();
                    if (!"".equalsIgnoreCase(searchString.trim())) {
                        try {
                            for (EntityJDO contact : CollabSelectionFragment.this.allContacts) {
                                if (!tempList.contains(contact) && contact.getName().toLowerCase().startsWith(searchString)
                                        || !TextUtils.isEmpty(contact.getLastName()) && contact.getLastName().toLowerCase().startsWith(searchString)) {
                                    tempList.add(contact);
                                }
                            }

                            CollabSelectionFragment.this.displayedList.clear();
                            CollabSelectionFragment.this.displayedList.addAll(tempList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        CollabSelectionFragment.this.displayedList.clear();
                        CollabSelectionFragment.this.displayedList.addAll(CollabSelectionFragment.this.allContacts);
                    }

                    CollabSelectionFragment.this.refreshAdapter();
                }
            }

            public final void afterTextChanged(Editable s) {
            }
        });
        // FragmentClickHandler kind 0 routes the create button's clicks to createCollab.
        this.createButton.setOnClickListener(new FragmentClickHandler(this, 0));
        this.closeButton.setOnClickListener(new ToolbarClickListener(this, 19));
        return view;
    }

    /**
     * Clearing the flag before super stops later updates that go through refreshAdapter from
     * touching the destroyed RecyclerView. The next view builds a new adapter.
     */
    public final void onDestroyView() {
        Boolean attached = false;
        this.adapterAttached = attached;
        super.onDestroyView();
    }
}
