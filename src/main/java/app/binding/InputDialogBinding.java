/*
 * Inflates an input dialog layout and returns a binding that holds its title, submit button and
 * text field. inflate checks four children in a fixed order and stops at the first one missing;
 * the ImageView is required but not kept. The root must be a RelativeLayout, or the cast in the
 * constructor call throws.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class InputDialogBinding implements ViewBinding {
    @NonNull
    public final LatoEditText inputField;
    @NonNull
    public final Button submitButton;
    @NonNull
    public final LatoTextView titleView;
    @NonNull
    private final RelativeLayout rootLayout;

    private InputDialogBinding(@NonNull RelativeLayout rootLayout, @NonNull LatoTextView titleView, @NonNull Button submitButton, @NonNull LatoEditText inputField) {
        this.rootLayout = rootLayout;
        this.titleView = titleView;
        this.submitButton = submitButton;
        this.inputField = inputField;
    }

    @NonNull
    public static InputDialogBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With a null parent and attach set to false, the view comes back detached, and its root
        // layout params from XML are not applied.
        View inflate = layoutInflater.inflate(2131558483, null, false);
        // id of the view being looked up, reported if it is missing
        int id = 2131362193;
        LatoTextView latoTextView = (LatoTextView) ViewBindings.findChildViewById(inflate, id);
        if (latoTextView != null) {
            id = 2131362768;
            // Required only: a missing ImageView fails inflation even though no field refers to
            // it.
            if (((ImageView) ViewBindings.findChildViewById(inflate, id)) != null) {
                id = 2131363245;
                Button button = (Button) ViewBindings.findChildViewById(inflate, id);
                if (button != null) {
                    id = 2131363246;
                    LatoEditText latoEditText = (LatoEditText) ViewBindings.findChildViewById(inflate, id);
                    if (latoEditText != null) {
                        // Arguments follow the constructor order of root, title, button and field.
                        // Lookup order is the same apart from the skipped ImageView, so keep both
                        // aligned when adding views.
                        return new InputDialogBinding((RelativeLayout) inflate, latoTextView, button, latoEditText);
                    }
                }
            }
        }
        // For example, if the Button lookup returns null, id still holds the Button's id, and the
        // thrown message names it.
        String str = inflate.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(str));
    }

    @NonNull
    public final RelativeLayout getRootLayout() {
        return this.rootLayout;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootLayout;
    }
}
