/*
 * Inflates a list item layout, verifies three child ids in order, and keeps only the title text
 * view alongside the root LinearLayout. The parent is used only for layout parameters, so the
 * caller must attach the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class RecyclerItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final LatoTextView title;

    /**
     * Private, so an instance exists only after inflate has found all three views.
     */
    private RecyclerItemBinding(@NonNull LinearLayout rootLayout, @NonNull LatoTextView title) {
        this.rootLayout = rootLayout;
        this.title = title;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootLayout;
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    @NonNull
    public static RecyclerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        View rootView = inflater.inflate(2131558594, parent, false);
        // id is updated before each lookup so that a failure reports the first missing view; for
        // example, a missing title reports 2131362124.
        int id = 2131362124;
        LatoTextView title = ViewBindings.findChildViewById(rootView, id);
        if (title != null) {
            id = 2131362137;
            // The second and third views are checked for presence but not stored.
            if (ViewBindings.findChildViewById(rootView, id) != null) {
                id = 2131363010;
                if (ViewBindings.findChildViewById(rootView, id) != null) {
                    // The cast throws ClassCastException if the inflated root is not a
                    // LinearLayout.
                    return new RecyclerItemBinding((LinearLayout) rootView, title);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
