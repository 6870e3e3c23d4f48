/*
 * Gives typed access to the e-mail entry row: input, underline, error label and add button. bind
 * checks the four ids in turn on a root that is already inflated, and returns a binding only if
 * all of them are present; otherwise it throws NullPointerException naming the first one that was
 * missing. The fields are public and final, so the owner reads them directly.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * Binds the first e-mail row included in ToolbarPanelBinding: the input, its underline, the error
 * label and the add button.
 */
public final class IncludedHeaderBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final View rowView;

    @NonNull
    public final LatoEditText emailInput;

    @NonNull
    public final LatoTextView errorText;

    @NonNull
    public final AppCompatImageView addButton;

    private IncludedHeaderBinding(@NonNull RelativeLayout rootLayout, @NonNull View rowView,
            @NonNull LatoEditText emailInput, @NonNull LatoTextView errorText,
            @NonNull AppCompatImageView addButton) {
        this.rootLayout = rootLayout;
        this.rowView = rowView;
        this.emailInput = emailInput;
        this.errorText = errorText;
        this.addButton = addButton;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static IncludedHeaderBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so the exception names the first view that was missing.
        int id = R.id.et_email_name_exp;
        // Lookups run as input, add button, error label, underline. If the add button is absent,
        // the error label is never checked and the message names iv_add_field_exp.
        missingId: {
            LatoEditText emailInput = ViewBindings.findChildViewById(rootView, id);
            if (emailInput == null) {
                break missingId;
            }

            id = R.id.iv_add_field_exp;
            AppCompatImageView addButton = ViewBindings.findChildViewById(rootView, id);
            if (addButton == null) {
                break missingId;
            }

            id = R.id.tv_email_error_exp;
            LatoTextView errorText = ViewBindings.findChildViewById(rootView, id);
            if (errorText == null) {
                break missingId;
            }

            id = R.id.view_email_exp;
            // The underline is held as a plain View, so any widget type satisfies this lookup.
            View rowView = ViewBindings.findChildViewById(rootView, id);
            if (rowView == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout, so the included row must have a RelativeLayout
            // root, or this throws ClassCastException.
            return new IncludedHeaderBinding((RelativeLayout) rootView, rowView, emailInput,
                    errorText, addButton);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
