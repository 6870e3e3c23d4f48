/*
 * Inflates a layout whose root is a LinearLayout and binds its two required text views to
 * firstText and secondText. inflate looks them up by ID in order, throws naming the first one
 * missing, and otherwise builds the binding through the private constructor; getRoot returns the
 * inflated root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class LinearTextPairBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LatoTextView firstText;

    @NonNull
    public final LatoTextView secondText;

    private LinearTextPairBinding(
            @NonNull
            LinearLayout rootView,
            @NonNull
            LatoTextView firstText,
            @NonNull
            LatoTextView secondText
    ) {
        this.rootView = rootView;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @NonNull
    public static LinearTextPairBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // No parent is given and attachToRoot is false, so the caller must attach the root itself;
        // the root must be a LinearLayout or the cast at construction throws ClassCastException.
        View inflate = layoutInflater.inflate(2131558644, null, false);
        // id always holds the ID being looked up, so the exception below names the first missing
        // view.
        int id = 2131362817;
        LatoTextView latoTextView = (LatoTextView) ViewBindings.findChildViewById(inflate, 2131362817);
        if (latoTextView != null) {
            id = 2131362819;
            LatoTextView latoTextView2 = (LatoTextView) ViewBindings.findChildViewById(inflate, 2131362819);
            if (latoTextView2 != null) {
                // The first lookup becomes firstText and the second becomes secondText.
                return new LinearTextPairBinding((LinearLayout) inflate, latoTextView, latoTextView2);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }
}
