/*
 * Cancel-button listener that does nothing; the AlertDialog closes itself after the click.
 */
package app.chat;

import android.content.DialogInterface;

final class NoOpClick implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

    public NoOpClick() {
    }
}
