/*
 * Places a direct call to the stored number when run; placeCall checks CALL_PHONE before posting
 * it with a 300 ms delay, so no check happens here.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class DialCallRunnable implements Runnable {

    final String phoneNumber;

    final Context context;

    DialCallRunnable(Context context, String phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    @Override
    public final void run() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + this.phoneNumber));
        this.context.startActivity(callIntent);
    }
}
