/*
 * Wraps an already-inflated blocked-contact banner and exposes its unblock button. bind looks the
 * button up under the given root and builds the binding only if it is found.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;

/**
 * Binds the blocked-contact banner (blocked_customer_contact): its unblock button.
 */
public final class BlockedCustomerContactBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final AppCompatButton unblockButton;

    private BlockedCustomerContactBinding(@NonNull LinearLayout rootLayout,
            @NonNull AppCompatButton unblockButton) {
        this.rootLayout = rootLayout;
        this.unblockButton = unblockButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static BlockedCustomerContactBinding bind(@NonNull View rootView) {
        int id = R.id.unblock_button;
        AppCompatButton unblockButton = ViewBindings.findChildViewById(rootView, id);
        // The root must be a LinearLayout, or the cast throws ClassCastException. If the button is
        // absent, the exception names its resource id, so a layout mismatch shows which view is
        // missing.
        if (unblockButton != null) {
            return new BlockedCustomerContactBinding((LinearLayout) rootView, unblockButton);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
