/*
 * Checks that a view contains a fixed set of child ids, then wraps it without keeping any child
 * references, exposing only the root. bind walks the ids in a nested chain, entering each step
 * only when the previous lookup returned non-null. The first miss falls through to a
 * NullPointerException that names that id. PageLayoutBinding calls bind on an included view purely
 * for this check and discards the result.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ToolbarItemBinding implements ViewBinding {
    /**
     * The only state kept; child views found during bind are not stored, so callers must look them
     * up again.
     */
    @NonNull
    private final LinearLayout root;

    /**
     * Private, so instances come only from bind, after every check has passed.
     */
    private ToolbarItemBinding(@NonNull LinearLayout root) {
        this.root = root;
    }

    @NonNull
    public static ToolbarItemBinding bind(@NonNull View rootView) {

        // id holds the resource id of the current lookup and is read only by the throw when a
        // lookup fails.
        int id;
        id = 2131362155;
        // Checks run in ascending id order, which decides which view is reported when several are
        // absent.
        if (ViewBindings.findChildViewById(rootView, id) != null) {
            id = 2131362157;
            if (ViewBindings.findChildViewById(rootView, id) != null) {
                id = 2131362160;
                if (ViewBindings.findChildViewById(rootView, id) != null) {
                    id = 2131362275;
                    if (ViewBindings.findChildViewById(rootView, id) != null) {
                        id = 2131362769;
                        if (ViewBindings.findChildViewById(rootView, id) != null) {
                            id = 2131362887;
                            if (ViewBindings.findChildViewById(rootView, id) != null) {
                                id = 2131362924;
                                if (ViewBindings.findChildViewById(rootView, id) != null) {
                                    id = 2131362934;
                                    if (ViewBindings.findChildViewById(rootView, id) != null) {
                                        id = 2131363294;
                                        if (ViewBindings.findChildViewById(rootView, id) != null) {
                                            id = 2131363297;
                                            if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                id = 2131363301;
                                                if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                    id = 2131363335;
                                                    if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                        id = 2131363588;
                                                        if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                            id = 2131363591;
                                                            if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                                id = 2131363609;
                                                                if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                                    id = 2131363611;
                                                                    if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                                        id = 2131363613;
                                                                        if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                                            // Reached only when all seventeen lookups succeed;
                                                                            // the cast throws ClassCastException if rootView is
                                                                            // not a LinearLayout.
                                                                            return new ToolbarItemBinding((LinearLayout) rootView);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if the lookup of 2131362769 returns null, the four earlier checks have passed,
        // and the message carries that id's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    @Override
    public View getRoot() {
        // Returns the same view that was passed to bind.
        return root;
    }
}
