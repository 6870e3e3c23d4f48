/*
 * Forwards mandatory system gesture insets to a WindowInsets builder in one static call.
 */
package compat.helpers;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class InsetsCompat {

    public static void setMandatoryGestureInsets(WindowInsets.Builder b, Insets i){ b.setMandatorySystemGestureInsets(i); }
}
