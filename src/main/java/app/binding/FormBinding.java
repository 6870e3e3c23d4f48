/*
 * Inflates a form layout whose root is a LinearLayout and exposes a button, two text inputs, a
 * button bar and three labels as non-null fields. inflate builds the view tree with no parent and
 * looks each required child up by ID in a fixed order. It throws on the first missing child;
 * otherwise it hands the found views to the private constructor, which stores them. An image view
 * and one text view are required to exist but are not kept. getRootLayout and getRoot return the
 * same root, typed as LinearLayout and as View.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class FormBinding implements ViewBinding {
    /**
     * Private; callers reach it through getRootLayout or getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button submitButton;

    @NonNull
    public final LatoEditText inputOne;

    @NonNull
    public final LatoEditText inputTwo;

    @NonNull
    public final LinearLayout buttonBar;

    @NonNull
    public final LatoTextView labelThree;

    @NonNull
    public final LatoTextView labelTwo;

    @NonNull
    public final LatoTextView labelOne;

    /**
     * Both LatoEditText parameters share a type: the first one found becomes inputOne and
     * the second inputTwo. The argument order in inflate decides which is which.
     */
    private FormBinding(
            @NonNull
            LinearLayout rootView,
            @NonNull
            Button submitButton,
            @NonNull
            LatoEditText inputOne,
            @NonNull
            LatoEditText inputTwo,
            @NonNull
            LinearLayout buttonBar,
            @NonNull
            LatoTextView labelThree,
            @NonNull
            LatoTextView labelTwo,
            @NonNull
            LatoTextView labelOne
    ) {
        this.rootView = rootView;
        this.submitButton = submitButton;
        this.inputOne = inputOne;
        this.inputTwo = inputTwo;
        this.buttonBar = buttonBar;
        this.labelThree = labelThree;
        this.labelTwo = labelTwo;
        this.labelOne = labelOne;
    }

    @NonNull
    public static FormBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflated with a null parent and attachToRoot false, so the returned root belongs to no
        // hierarchy and the caller must attach it. The cast to LinearLayout at the return throws
        // ClassCastException if the layout's root is another type.
        View inflate = layoutInflater.inflate(2131558435, null, false);
        // id follows each lookup so the exception names the first absent view.
        int id = 2131362221;
        // A cast that does not match the found view's class throws ClassCastException before the
        // null check is reached.
        Button button = (Button) ViewBindings.findChildViewById(inflate, 2131362221);
        if (button != null) {
            id = 2131362517;
            LatoEditText latoEditText = (LatoEditText) ViewBindings.findChildViewById(inflate, 2131362517);
            if (latoEditText != null) {
                id = 2131362519;
                LatoEditText latoEditText2 = (LatoEditText) ViewBindings.findChildViewById(inflate, 2131362519);
                if (latoEditText2 != null) {
                    id = 2131362683;
                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(inflate, 2131362683);
                    if (linearLayout != null) {
                        id = 2131362768;
                        // Checked only for presence. Neither this image view nor the text view
                        // looked up next is stored, yet a missing one still ends in the exception.
                        if (((AppCompatImageView) ViewBindings.findChildViewById(inflate, 2131362768)) != null) {
                            id = 2131363073;
                            if (((LatoTextView) ViewBindings.findChildViewById(inflate, 2131363073)) != null) {
                                id = 2131363527;
                                LatoTextView latoTextView = (LatoTextView) ViewBindings.findChildViewById(inflate, 2131363527);
                                if (latoTextView != null) {
                                    id = 2131363620;
                                    LatoTextView latoTextView2 = (LatoTextView) ViewBindings.findChildViewById(inflate, 2131363620);
                                    if (latoTextView2 != null) {
                                        id = 2131363621;
                                        LatoTextView latoTextView3 = (LatoTextView) ViewBindings.findChildViewById(inflate, 2131363621);
                                        if (latoTextView3 != null) {
                                            // Reached only when all nine lookups succeeded.
                                            // Argument order maps latoTextView to labelThree,
                                            // latoTextView2 to labelTwo and latoTextView3 to
                                            // labelOne.
                                            return new FormBinding((LinearLayout) inflate, button, latoEditText, latoEditText2, linearLayout, latoTextView, latoTextView2, latoTextView3);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    /**
     * Same object as getRoot but typed as LinearLayout, so callers need no cast.
     */
    @NonNull
    public final LinearLayout getRootLayout() {
        return this.rootView;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }
}
