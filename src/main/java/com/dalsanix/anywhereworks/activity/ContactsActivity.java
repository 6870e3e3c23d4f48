/*
 * Hosts a tabbed people screen with Recents, My Team and, when "is_customer_enabled" is true (the
 * default), Contacts, each a fragment in a ViewPager tied to a TabLayout. One search box filters
 * the fragment on the current page, and switching pages clears the box and resets every fragment's
 * filter. onCreate also shows the new-SMS button only when customers are enabled and a default
 * business number exists. Permission results for request code 2002 are passed on to the Recents
 * fragment.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.voiceclientsdk.VoiceClient;
import com.google.android.material.tabs.TabLayout;

import app.adapter.FragmentTabAdapter;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.collab.ContactsFragment;
import app.collab.ContactsListFragment;
import app.collab.RecentCallsFragment;
import app.listeners.ActivityClickListener;
import app.listeners.DispatchClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsActivity extends FragmentActivity {

    public static final int REQUEST_CODE_CONTACTS = 0;

    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    private ArrayList<HashMap<String, Object>> tabs = new ArrayList<>();
    /**
     * Index of the selected tab, updated by the page listener; the search watcher maps 1 to My
     * Team, 2 to Contacts and any other value to Recents.
     */
    private int currentPage = 0;
    private AppCompatImageView backButton, clearButton;
    private LatoTextView newSmsButton, addContactButton;
    private LatoEditText searchEditText;
    private ContactsActivity activity;
    private SharedPreferences prefs;
    private RecentCallsFragment recentsFragment;
    private ContactsFragment contactsFragment;
    private ContactsListFragment teamFragment;
    private TabLayout tabLayout;
    /**
     * Stays false unless a non-empty default business number comes back; an exception from the
     * lookup also leaves it false.
     */
    private boolean hasBusinessNumber;

    /**
     * Clearing the text fires the watcher, which hides the clear button and refilters the current
     * page with an empty query.
     */
    public static void clearSearchText(ContactsActivity activity) {
        activity.searchEditText.getText().clear();
    }

    @Override
    public final void onBackPressed() {
        // Finishes with a custom transition before the default back handling runs.
        finish();
        overridePendingTransition(2130771983, 2130772038);
        super.onBackPressed();
    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558497);
        activity = this;
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tabs);
        newSmsButton = findViewById(R.id.new_message);
        addContactButton = findViewById(R.id.add_contact);
        backButton = findViewById(R.id.iv_back);
        clearButton = findViewById(R.id.iv_clear);
        searchEditText = findViewById(R.id.search_edittext);
        searchEditText.setHint("Search People");
        prefs = new PreferenceStore(activity).getPreferences();
        clearButton.setVisibility(View.VISIBLE);
        // The keyboard is forced visible only if the search box actually took focus.
        if (searchEditText.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // Initialize the tabs Recents, My Team, Contacts

        tabs.clear();
        recentsFragment = new RecentCallsFragment();
        HashMap<String, Object> recentTab = new HashMap<>();
        recentTab.put("fragment", recentsFragment);
        recentTab.put("title", "Recents");
        tabs.add(recentTab);

        teamFragment = new ContactsListFragment();
        HashMap<String, Object> recentTeam = new HashMap<>();
        recentTeam.put("fragment", teamFragment);
        recentTeam.put("title", "My Team");
        tabs.add(recentTeam);

        // The Contacts tab and contactsFragment exist only when this flag is on; otherwise
        // contactsFragment stays null, which is why the page listener checks it.
        if (prefs.getBoolean("is_customer_enabled", true)) {
           List<String> addableEntities = new ArrayList<>();
            addableEntities.add("Contacts");
            contactsFragment = new ContactsFragment();
            HashMap<String, Object> contact = new HashMap<>();
            contact.put("fragment", contactsFragment);
            contact.put("title", "Contacts");
            tabs.add(contact);
        }


        if (pagerAdapter == null) {
            pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), tabs);
            viewPager.setAdapter(pagerAdapter);
            // An offscreen limit of 3 keeps every tab's fragment alive, so each can be re-filtered
            // on a page change.
            viewPager.setOffscreenPageLimit(3);
        }
        pagerAdapter.notifyDataSetChanged();

        tabLayout.setupWithViewPager(viewPager);

        //load recents tab by default when new sms is clicked from recents
        if (getIntent() != null && "contact".equals(getIntent().getStringExtra("contact"))) {
            tabLayout.selectTab(tabLayout.getTabAt(0), true);
        }

        // check whether the user has a default business number
        try {
            // The lookup decides hasBusinessNumber, which gates the new-SMS button below.
            String di = VoiceClient.client().getDefaultBusinessNumber(this);
            if (di == null || di.isEmpty()) {
                hasBusinessNumber = false;
            } else {
                hasBusinessNumber = true;
            }
        } catch (Exception ex) {
            SentryReporter.SentryEvents.captureException(ex);
            ex.printStackTrace();
        }

        //show new sms button only if user has business number and customer is enabled
        if (prefs.getBoolean("is_customer_enabled", true) && hasBusinessNumber) {
            newSmsButton.setVisibility(View.VISIBLE);
        } else {
            newSmsButton.setVisibility(View.GONE);
        }

        // load chat view to send message
        newSmsButton.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity, ChatActivity.class).putExtra("new_sms", true));
            overridePendingTransition(2130772021, 2130772026);
        });

        // add contact
        addContactButton.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity, AddNewContactActivity.class));
            overridePendingTransition(2130772021, 2130772026);
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Clearing the text refilters the new page through the watcher, and the explicit
                // empty filters reset the other pages' lists too.
                currentPage = position;
                searchEditText.getText().clear();
                if (contactsFragment != null) {
                    contactsFragment.filterContacts("");
                }
                teamFragment.filter("");
                recentsFragment.filter("");
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while there is text, though onCreate made it visible
                // before any typing.
                if (searchEditText.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
               if (currentPage == 1) {
                    teamFragment.filter(searchEditText.getText().toString().trim().toLowerCase());
                } else if (currentPage == 2) {
                    contactsFragment.filterContacts(searchEditText.getText().toString().trim().toLowerCase());
                } else {
                    recentsFragment.filter(searchEditText.getText().toString().trim().toLowerCase());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });


        backButton.setOnClickListener(new ActivityClickListener(this, 4));

        clearButton.setOnClickListener(new DispatchClickListener(this, 3));

    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only 2002 is passed to the Recents fragment; other codes get only the superclass
        // handling.
        switch (requestCode) {
            case 2002: {
                recentsFragment.onRequestPermissionsResult(requestCode,permissions,grantResults);
            }
        }
    }
}
