/*
 * Binds an already inflated LinearLayout root by finding four required children and keeping all of
 * them, with the root, in public fields. The first absent child ends the search with a
 * NullPointerException naming its resource.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class LinearStackBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final LatoTextView titleText;

    @NonNull
    public final LinearLayout firstRow;

    @NonNull
    public final LinearLayout secondRow;

    @NonNull
    public final LinearLayout thirdRow;

    private LinearStackBinding(@NonNull LinearLayout rootLayout, @NonNull LatoTextView titleText,
            @NonNull LinearLayout firstRow, @NonNull LinearLayout secondRow,
            @NonNull LinearLayout thirdRow) {
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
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
    public static LinearStackBinding bind(@NonNull View root) {
        // id tracks the lookup in progress. If firstRow is absent, id is 2131362115 when the block
        // is left, so the message names that view.
        int id = 2131361972;
        missingId: {
            LatoTextView titleText = ViewBindings.findChildViewById(root, 2131361972);
            if (titleText == null) {
                break missingId;
            }

            id = 2131362115;
            LinearLayout firstRow = ViewBindings.findChildViewById(root, 2131362115);
            if (firstRow == null) {
                break missingId;
            }

            // Casting after two lookups means a missing titleText or firstRow is reported before a
            // wrong root type raises ClassCastException.
            LinearLayout rootLayout = (LinearLayout) root;

            id = 2131363206;
            LinearLayout secondRow = ViewBindings.findChildViewById(root, 2131363206);
            if (secondRow == null) {
                break missingId;
            }

            id = 2131363375;
            LinearLayout thirdRow = ViewBindings.findChildViewById(root, 2131363375);
            if (thirdRow == null) {
                break missingId;
            }

            // All four children were found, so every field is non-null.
            return new LinearStackBinding(rootLayout, titleText, firstRow, secondRow, thirdRow);
        }
        String resourceName = root.getResources().getResourceName(id);
        // Nothing is bound after a throw; the caller gets no partial binding.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
