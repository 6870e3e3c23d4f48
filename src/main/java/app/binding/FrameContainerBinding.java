/*
 * Inflates a screen that combines a frame container with two included sub-layouts and wraps those
 * sub-layouts in their own bindings. inflate first finds the frame. It then finds each included
 * child view and passes it to the matching bind method, so a caller reaches nested views through
 * sidePanel and bottomBar. If any of the three ids is missing, a NullPointerException names it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FrameContainerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final FrameLayout frameContainer;

    /**
     * A nested binding built from an included child view; its own fields give access to that
     * sub-layout's views.
     */
    @NonNull
    public final ImageTextBinding sidePanel;

    @NonNull
    public final MessageInputBinding bottomBar;

    private FrameContainerBinding(
            @NonNull LinearLayout rootLayout,
            @NonNull FrameLayout frameContainer,
            @NonNull ImageTextBinding sidePanel,
            @NonNull MessageInputBinding bottomBar
    ) {
        this.rootLayout = rootLayout;
        this.frameContainer = frameContainer;
        this.sidePanel = sidePanel;
        this.bottomBar = bottomBar;
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }

    @NonNull
    public static FrameContainerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the caller must add getRoot to its
        // container.
        View rootView = inflater.inflate(2131558468, null, false);

        // Every required view must exist; otherwise the id of the first missing one is reported
        int id;
        missingId:
        {
            id = 2131362357;
            FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
            if (frameContainer == null) {
                break missingId;
            }

            id = 2131362702;
            View sidePanelView = ViewBindings.findChildViewById(rootView, id);
            if (sidePanelView == null) {
                break missingId;
            }
            // Any exception ImageTextBinding.bind throws leaves inflate directly, without going
            // through the missing-id message below.
            ImageTextBinding sidePanel = ImageTextBinding.bind(sidePanelView);

            id = 2131363288;
            View bottomBarView = ViewBindings.findChildViewById(rootView, id);
            if (bottomBarView == null) {
                break missingId;
            }
            // As with the side panel, bind runs only after the child view was found, so it always
            // receives a non-null view.
            MessageInputBinding bottomBar = MessageInputBinding.bind(bottomBarView);

            return new FrameContainerBinding(
                    (LinearLayout) rootView,
                    frameContainer,
                    sidePanel,
                    bottomBar
            );
        }


        // Only a break reaches this line, and id then holds whichever of the three lookups failed.
        String missingId = rootView.getResources().getResourceName(id);

        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
