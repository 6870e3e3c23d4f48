package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the search bar included in PageLayoutBinding (included_header). No child view is
 * read through it, so only the root is kept.
 */
public final class SearchBarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    private SearchBarBinding(@NonNull LinearLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static SearchBarBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new SearchBarBinding((LinearLayout) rootView);
    }
}
