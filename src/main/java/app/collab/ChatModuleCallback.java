package app.collab;

import app.chat.BrandingChecker;

/**
 * Receives the result of the branding check requested after contacts load.
 */
public final class ChatModuleCallback implements BrandingChecker.BrandingCallback {
    @Override
    public final void onResult(boolean result) {
        int state = ContactsListFragment.LoadEntitiesTask.INITIAL_STATE;
    }
}
