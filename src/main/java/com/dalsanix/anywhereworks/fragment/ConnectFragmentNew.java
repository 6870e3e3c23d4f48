package com.dalsanix.anywhereworks.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.PreferenceStore;
import app.listeners.ActionClickRouter;
import app.listeners.ActivityClickRouter;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.ContactsActivity;
import com.dalsanix.anywhereworks.activity.SearchActivity;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The chat tab of NavigationActivity: the recent conversations (people from "recent_users",
 * collabs from "recent_streams", newest first), each opening ChatActivity. The search bar opens
 * SearchActivity; the contacts button opens ContactsActivity. The list is read again whenever a
 * chat message or a recent chat changes (local broadcasts), and the number of conversations with
 * unread messages goes to NavigationActivity's chat badge.
 */
public class ConnectFragmentNew extends Fragment {

    public final ConnectHelper connectHelper = new ConnectHelper();
    private final Callback callback = new Callback(this);
    private final ArrayList<EntityJDO> recentChats = new ArrayList<>();
    private ArrayAdapter<EntityJDO> adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect, container, false);
        ListView list = view.findViewById(R.id.connect_recent_list);
        emptyView = view.findViewById(R.id.connect_empty);
        adapter = new RecentChatAdapter(requireContext(), recentChats);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> openChat(recentChats.get(position)));
        view.findViewById(R.id.connect_search_bar).setOnClickListener(new ActionClickRouter(this, 13));
        view.findViewById(R.id.connect_contacts).setOnClickListener(new ActivityClickRouter(this, 18));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("chat_message");
        filter.addAction("unread_count");
        filter.addAction("pin_unpin_chat");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(callback, filter);
        connectHelper.refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(callback);
    }

    private void openChat(EntityJDO entity) {
        Intent intent = new Intent(requireActivity(), ChatActivity.class);
        intent.putExtra("entity", entity);
        intent.putExtra("source_activity", "ConnectFragmentNew");
        startActivity(intent);
    }

    /** Search bar: the global search of people, collabs and recent chats. */
    public static void openSearchActivity(ConnectFragmentNew fragment) {
        fragment.startActivity(new Intent(fragment.requireActivity(), SearchActivity.class));
    }

    /**
     * Contacts button: the contacts screen, to start a conversation with someone new. ContactsActivity
     * reads the "contact" extra unguarded; only the calls tab's "contact" opens it on Recents.
     */
    public static void openSearchContacts(ConnectFragmentNew fragment) {
        fragment.startActivity(new Intent(fragment.requireActivity(), ContactsActivity.class)
                .putExtra("contact", "chat"));
    }

    /**
     * Reads the recent conversations from the preferences and shows them.
     */
    public final class ConnectHelper {

        public void refresh() {
            if (!isAdded() || adapter == null) {
                return;
            }
            SharedPreferences prefs = new PreferenceStore(requireContext()).getPreferences();
            ObjectMapper mapper = new ObjectMapper();
            List<EntityJDO> chats = new ArrayList<>();
            try {
                String users = prefs.getString("recent_users", null);
                if (users != null) {
                    HashMap<String, EntityJDO> map = mapper.readValue(users, new EntityMapTypeReference());
                    chats.addAll(map.values());
                }
                String streams = prefs.getString("recent_streams", null);
                if (streams != null) {
                    HashMap<String, EntityJDO> map = mapper.readValue(streams, new EntityMapCacheTypeReference());
                    chats.addAll(map.values());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Newest conversation first.
            Collections.sort(chats, (a, b) -> Long.compare(recentTime(b), recentTime(a)));
            int unread = 0;
            for (EntityJDO chat : chats) {
                if (chat.getRtmRecentJDO() != null && chat.getRtmRecentJDO().getUnreadCount() > 0) {
                    unread++;
                }
            }
            recentChats.clear();
            recentChats.addAll(chats);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(recentChats.isEmpty() ? View.VISIBLE : View.GONE);

            Intent badge = new Intent("message_updated");
            badge.putExtra("recent_chat_list_size", unread);
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(badge);
        }

        private long recentTime(EntityJDO entity) {
            return entity.getRtmRecentJDO() == null ? 0 : entity.getRtmRecentJDO().getRecentChattedTime();
        }
    }

    /**
     * Receives the chat broadcasts and refreshes the list on the main thread.
     */
    public static final class Callback extends BroadcastReceiver {
        public final ConnectFragmentNew connectFragment;

        public Callback(ConnectFragmentNew connectFragment) {
            this.connectFragment = connectFragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            new Handler(Looper.getMainLooper()).post(new ConnectRefreshRunnable(this));
        }
    }

    /** One row a conversation: its name and, when there are any, its unread messages. */
    private static final class RecentChatAdapter extends ArrayAdapter<EntityJDO> {
        RecentChatAdapter(Context context, List<EntityJDO> rows) {
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, rows);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            EntityJDO entity = getItem(position);
            if (entity == null) {
                return row;
            }
            ((TextView) row.findViewById(android.R.id.text1)).setText(entity.getName());
            int unread = entity.getRtmRecentJDO() == null ? 0 : entity.getRtmRecentJDO().getUnreadCount();
            ((TextView) row.findViewById(android.R.id.text2)).setText(unread > 0 ? unread + " unread" : "");
            return row;
        }
    }
}
