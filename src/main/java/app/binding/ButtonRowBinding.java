/*
 * Inflates the button-row layout and keeps typed references to its icon, label and button, so
 * callers need no repeated view lookups. The static inflate is the only way to build one, because
 * the constructor is private. It inflates the layout, checks for four children by id in a fixed
 * order, and then either constructs the binding or throws, naming the first child it could not
 * find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class ButtonRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final AppCompatImageView iconImage;

    @NonNull
    public final LatoTextView labelText;

    @NonNull
    public final AppCompatButton actionButton;

    private ButtonRowBinding(
            @NonNull LinearLayout rootLayout,
            @NonNull AppCompatImageView iconImage,
            @NonNull LatoTextView labelText,
            @NonNull AppCompatButton actionButton
    ) {
        this.rootLayout = rootLayout;
        this.iconImage = iconImage;
        this.labelText = labelText;
        this.actionButton = actionButton;
    }

    /**
     * Returns the same object as getRoot, but typed as LinearLayout, so callers can use layout
     * methods without a cast.
     */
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
    public static ButtonRowBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToRoot false leaves the row detached, so the caller must add
        // getRoot to a container.
        View rootView = inflater.inflate(2131558464, null, false);

        // Every required view must exist; otherwise the id of the first missing one is reported
        int id;
        missingId:
        {
            id = 2131362186;
            AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = 2131362697;
            LatoTextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = 2131362759;
            AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = 2131362763;
            // Only its presence is checked; a layout lacking this view makes inflate throw,
            // although no field keeps it.
            LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
            if (buttonLayout == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root element is not a
            // LinearLayout.
            return new ButtonRowBinding(
                    (LinearLayout) rootView,
                    iconImage,
                    labelText,
                    actionButton
            );
        }


        // This point is reached only through a break, so id still holds the failed lookup. For
        // example, if the icon is found but the label is absent, the message names the label's
        // resource entry.
        String missingId = rootView.getResources().getResourceName(id);

        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
