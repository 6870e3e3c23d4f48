package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * Binding for one collab member row (collab_user_item). Only the admin label is kept; the view
 * holder looks up the avatar, presence, name and device views itself.
 */
public final class CollabUserItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final LatoTextView extraView;

    private CollabUserItemBinding(@NonNull LinearLayout rootLayout,
            @NonNull LatoTextView extraView) {
        this.rootLayout = rootLayout;
        this.extraView = extraView;
    }

    /**
     * Typed as LinearLayout: the view holder takes the row root as its container.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static CollabUserItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        return bind(inflater.inflate(R.layout.collab_user_item, parent, false));
    }

    @NonNull
    public static CollabUserItemBinding bind(@NonNull View rootView) {
        int id = R.id.extra_view;
        LatoTextView extraView = ViewBindings.findChildViewById(rootView, id);
        if (extraView != null) {
            return new CollabUserItemBinding((LinearLayout) rootView, extraView);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
