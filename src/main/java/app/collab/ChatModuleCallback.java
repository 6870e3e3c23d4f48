package app.collab;

import app.chat.BrandingChecker;

import com.dalsanix.anywhereworks.object.EntityJDO;

/**
 * Receives the result of the branding check requested after contacts load: an admin or owner gets
 * the invite entry at the top of the team list, which the adapter draws as the invite row.
 */
public final class ChatModuleCallback implements BrandingChecker.BrandingCallback {
    final ContactsListFragment fragment;

    ChatModuleCallback(ContactsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(boolean result) {
        int state = ContactsListFragment.LoadEntitiesTask.INITIAL_STATE;
        if (result) {
            EntityJDO invite = new EntityJDO();
            invite.setID("invite_entity");
            fragment.entities.add(state, invite);
            fragment.refreshAdapter();
        }
    }
}
