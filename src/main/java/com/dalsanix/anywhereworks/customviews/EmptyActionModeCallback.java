/*
 * Selection action-mode callback that declines everything: onCreateActionMode returns false, which
 * stops the mode from starting, so no copy or paste bar appears over selected text, and the other
 * hooks do nothing.
 */
package com.dalsanix.anywhereworks.customviews;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

final class EmptyActionModeCallback implements ActionMode.Callback {

	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}
}
