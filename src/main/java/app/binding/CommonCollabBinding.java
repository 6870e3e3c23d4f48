/*
 * Gives typed access to the two text options of a contact's collab sheet. inflate builds the sheet
 * from common_collab_sheet and passes the root to bind. bind finds common_collab_text and then
 * create_collab_text, and builds the binding only when both are present; otherwise it throws
 * NullPointerException naming the absent view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * Binding for the collab options sheet of a contact (common_collab_sheet).
 */
public final class CommonCollabBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final LatoTextView commonCollabText;

    @NonNull
    public final LatoTextView createCollabText;

    private CommonCollabBinding(@NonNull LinearLayout rootLayout,
            @NonNull LatoTextView commonCollabText, @NonNull LatoTextView createCollabText) {
        this.rootLayout = rootLayout;
        this.commonCollabText = commonCollabText;
        this.createCollabText = createCollabText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflated without a parent: the caller sets the root as a bottom sheet's content.
     */
    @NonNull
    public static CommonCollabBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout attributes have no parent to produce LayoutParams
        // from, so its size is set by the container it is later placed in.
        return bind(inflater.inflate(R.layout.common_collab_sheet, null, false));
    }

    @NonNull
    public static CommonCollabBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so the exception names the first view that was missing.
        int id = R.id.common_collab_text;
        // If common_collab_text is absent, create_collab_text is never looked up, so the message
        // names only the first gap.
        missingId: {
            LatoTextView commonCollabText = ViewBindings.findChildViewById(rootView, id);
            if (commonCollabText == null) {
                break missingId;
            }

            id = R.id.create_collab_text;
            LatoTextView createCollabText = ViewBindings.findChildViewById(rootView, id);
            if (createCollabText == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so common_collab_sheet must have a LinearLayout
            // root, or this throws ClassCastException.
            return new CommonCollabBinding((LinearLayout) rootView, commonCollabText,
                    createCollabText);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
