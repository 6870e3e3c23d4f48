/*
 * Cancel listener that does nothing, so cancelling just closes the dialog.
 */
package app.chat;

import android.content.DialogInterface;

final class EmptyCancelListener implements DialogInterface.OnCancelListener {

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
	}

	public EmptyCancelListener() {
	}
}
