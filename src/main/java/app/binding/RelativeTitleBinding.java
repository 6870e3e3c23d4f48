/*
 * Wraps an already inflated RelativeLayout root after checking that two LatoTextView children
 * exist. Only the root is stored, and getRoot returns it.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class RelativeTitleBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    private RelativeTitleBinding(@NonNull RelativeLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }

    @NonNull
    public static RelativeTitleBinding bind(@NonNull View root) {
        // The cast comes first, so a root of another type throws ClassCastException before any
        // child is checked.
        RelativeLayout rootLayout = (RelativeLayout) root;

        // If detailText is missing, id stays 2131363254; if titleText is missing, id is
        // 2131363255. That id's resource name goes into the exception.
        int id = 2131363254;
        missingId: {
            LatoTextView detailText = ViewBindings.findChildViewById(root, 2131363254);
            if (detailText == null) {
                break missingId;
            }

            id = 2131363255;
            LatoTextView titleText = ViewBindings.findChildViewById(root, 2131363255);
            if (titleText == null) {
                break missingId;
            }

            return new RelativeTitleBinding(rootLayout);
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
