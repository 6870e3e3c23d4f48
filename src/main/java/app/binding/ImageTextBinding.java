/*
 * Wraps an already-inflated view: bind looks up the left icon, the label, the right icon and one
 * more child by id. It keeps the first three and returns a binding whose root is the passed view
 * cast to RelativeLayout. It creates no views, so inflation and attachment stay with the caller.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class ImageTextBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final AppCompatImageView leftIcon;

    @NonNull
    public final LatoTextView label;

    @NonNull
    public final AppCompatImageView rightIcon;

    private ImageTextBinding(@NonNull RelativeLayout rootLayout, @NonNull AppCompatImageView leftIcon, @NonNull LatoTextView label, @NonNull AppCompatImageView rightIcon) {
        this.rootLayout = rootLayout;
        this.leftIcon = leftIcon;
        this.label = label;
        this.rightIcon = rightIcon;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootLayout;
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @NonNull
    public static ImageTextBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this labelled block with id still set to the missing
        // view's id, which the throw after the block reports.
        missingId:
        {
            id = 2131362186;
            AppCompatImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
            if (leftIcon == null) {
                break missingId;
            }

            id = 2131362697;
            LatoTextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = 2131363070;
            AppCompatImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
            if (rightIcon == null) {
                break missingId;
            }

            id = 2131363302;
            // This view is only checked for presence and is not stored.
            if (ViewBindings.findChildViewById(rootView, id) == null) {
                break missingId;
            }
            // The cast throws ClassCastException if rootView is not a RelativeLayout, even when
            // all the children were found.
            return new ImageTextBinding((RelativeLayout) rootView, leftIcon, label, rightIcon);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
