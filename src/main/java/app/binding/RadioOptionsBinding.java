/*
 * Inflates a scrollable layout with two radio buttons, title and secondary texts, and an included
 * detail row that gets its own nested binding. The private constructor makes inflate the only way
 * to build one. inflate checks nine child ids in a fixed order and binds the included row as soon
 * as its view is found. It returns the binding only when all nine are present, otherwise it
 * reports the first id that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class RadioOptionsBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootLayout;

    @NonNull
    public final LatoTextView titleText;

    @NonNull
    public final RadioButton firstOptionButton;

    /**
     * Nested binding for the included detail row; it is built inside inflate from the child view
     * found by id.
     */
    @NonNull
    public final ItemDetailBinding headerBinding;

    @NonNull
    public final LatoTextView secondaryText;

    @NonNull
    public final RadioButton secondOptionButton;

    /**
     * Private, so each instance is created by inflate after every lookup succeeded, which keeps
     * the non-null fields true.
     */
    private RadioOptionsBinding(
            @NonNull ScrollView rootLayout,
            @NonNull LatoTextView titleText,
            @NonNull RadioButton firstOptionButton,
            @NonNull ItemDetailBinding headerBinding,
            @NonNull LatoTextView secondaryText,
            @NonNull RadioButton secondOptionButton
    ) {
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.firstOptionButton = firstOptionButton;
        this.headerBinding = headerBinding;
        this.secondaryText = secondaryText;
        this.secondOptionButton = secondOptionButton;
    }

    /**
     * Returns the same object as getRoot, typed as ScrollView because this layout's root is a
     * scroll container.
     */
    @NonNull
    public ScrollView getRootLayout() {
        return rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }

    @NonNull
    public static RadioOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent and not attached; the caller must add getRoot to a container.
        View rootView = inflater.inflate(2131558463, null, false);

        // Every required view must exist; otherwise the id of the first missing one is reported
        int id;
        missingId:
        {
            id = 2131362111;
            LatoTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131362531;
            // Only presence is checked; the layout must contain this view or inflate throws,
            // though no field keeps it.
            LinearLayout detailOptionLayout = ViewBindings.findChildViewById(rootView, id);
            if (detailOptionLayout == null) {
                break missingId;
            }

            id = 2131362690;
            RadioButton firstOptionButton = ViewBindings.findChildViewById(rootView, id);
            if (firstOptionButton == null) {
                break missingId;
            }

            id = 2131362700;
            View detailRowView = ViewBindings.findChildViewById(rootView, id);
            if (detailRowView == null) {
                break missingId;
            }
            // Any exception bind throws propagates out of inflate directly, bypassing the
            // missing-id report below.
            ItemDetailBinding headerBinding = ItemDetailBinding.bind(detailRowView);

            id = 2131362730;
            LatoTextView secondaryText = ViewBindings.findChildViewById(rootView, id);
            if (secondaryText == null) {
                break missingId;
            }

            id = 2131362758;
            // Like the next lookup, this one is required for inflate to succeed but is not passed
            // to the constructor.
            LinearLayout firstOptionsLayout = ViewBindings.findChildViewById(rootView, id);
            if (firstOptionsLayout == null) {
                break missingId;
            }

            id = 2131362761;
            LinearLayout secondOptionsLayout = ViewBindings.findChildViewById(rootView, id);
            if (secondOptionsLayout == null) {
                break missingId;
            }

            id = 2131362764;
            // The group containing the radio buttons is required but not exposed. Callers reach
            // the two buttons only through firstOptionButton and secondOptionButton.
            RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
            if (radioGroup == null) {
                break missingId;
            }

            id = 2131363518;
            // The ninth and last check; once it passes, all required views exist and the binding
            // is built.
            RadioButton secondOptionButton = ViewBindings.findChildViewById(rootView, id);
            if (secondOptionButton == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root element is not a ScrollView.
            return new RadioOptionsBinding(
                    (ScrollView) rootView,
                    titleText,
                    firstOptionButton,
                    headerBinding,
                    secondaryText,
                    secondOptionButton
            );
        }


        // Reached only by a break, so id names the failing lookup. For example, if the title,
        // option layout and first button are found but the detail row is missing, the detail row's
        // id is reported and bind never runs.
        String missingId = rootView.getResources().getResourceName(id);

        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
