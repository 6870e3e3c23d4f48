package app.callbacks;

import android.view.View;

/**
 * Click on a row of a contact list: the adapters pass the row's view and its adapter position
 * (NO_POSITION for a row already removed). One method, so screens can give it as a lambda.
 */
public interface ContactSelectionListener {
    void onItemClick(View view, int position);
}
