/*
 * Inflates a layout with a LinearLayout root and looks up eleven required children in a fixed
 * order: ten LatoTextView and one plain View. Each successful lookup moves id on to the next one.
 * The first lookup that fails leaves the block and throws with that view's resource name. Every
 * looked-up view is kept, each in the field of the same name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class LinearTextBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final LatoTextView titleText;

    @NonNull
    public final LatoTextView subtitleText;

    /**
     * Held as a plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View dividerView;

    @NonNull
    public final LatoTextView labelText;

    @NonNull
    public final LatoTextView valueText;

    @NonNull
    public final LatoTextView unitText;

    @NonNull
    public final LatoTextView noteText;

    @NonNull
    public final LatoTextView hintText;

    @NonNull
    public final LatoTextView statusText;

    @NonNull
    public final LatoTextView extraText;

    @NonNull
    public final LatoTextView footerText;

    private LinearTextBinding(@NonNull LinearLayout rootLayout, @NonNull LatoTextView titleText,
            @NonNull LatoTextView subtitleText, @NonNull View dividerView,
            @NonNull LatoTextView labelText, @NonNull LatoTextView valueText,
            @NonNull LatoTextView unitText, @NonNull LatoTextView noteText,
            @NonNull LatoTextView hintText, @NonNull LatoTextView statusText,
            @NonNull LatoTextView extraText, @NonNull LatoTextView footerText) {
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.dividerView = dividerView;
        this.labelText = labelText;
        this.valueText = valueText;
        this.unitText = unitText;
        this.noteText = noteText;
        this.hintText = hintText;
        this.statusText = statusText;
        this.extraText = extraText;
        this.footerText = footerText;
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
    public static LinearTextBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating without a parent returns a detached root; the caller is responsible for adding
        // getRoot() to a view hierarchy.
        View root = inflater.inflate(2131558629, null, false);
        // Seeded with the first id so that a failure of the first lookup reports it; each later
        // assignment comes just before its own lookup.
        int id = 2131361818;
        missingId: {
            LatoTextView titleText = ViewBindings.findChildViewById(root, 2131361818);
            if (titleText == null) {
                break missingId;
            }

            id = 2131361856;
            LatoTextView subtitleText = ViewBindings.findChildViewById(root, 2131361856);
            if (subtitleText == null) {
                break missingId;
            }

            id = 2131361859;
            // Typed as a plain View, so a widget of any class with this id passes the check.
            View dividerView = ViewBindings.findChildViewById(root, 2131361859);
            if (dividerView == null) {
                break missingId;
            }

            id = 2131361903;
            LatoTextView labelText = ViewBindings.findChildViewById(root, 2131361903);
            if (labelText == null) {
                break missingId;
            }

            id = 2131361904;
            LatoTextView valueText = ViewBindings.findChildViewById(root, 2131361904);
            if (valueText == null) {
                break missingId;
            }

            id = 2131361905;
            LatoTextView unitText = ViewBindings.findChildViewById(root, 2131361905);
            if (unitText == null) {
                break missingId;
            }

            id = 2131361906;
            LatoTextView noteText = ViewBindings.findChildViewById(root, 2131361906);
            if (noteText == null) {
                break missingId;
            }

            id = 2131361907;
            LatoTextView hintText = ViewBindings.findChildViewById(root, 2131361907);
            if (hintText == null) {
                break missingId;
            }

            id = 2131361985;
            LatoTextView statusText = ViewBindings.findChildViewById(root, 2131361985);
            if (statusText == null) {
                break missingId;
            }

            id = 2131361989;
            LatoTextView extraText = ViewBindings.findChildViewById(root, 2131361989);
            if (extraText == null) {
                break missingId;
            }

            id = 2131362025;
            LatoTextView footerText = ViewBindings.findChildViewById(root, 2131362025);
            if (footerText == null) {
                break missingId;
            }

            // The unchecked cast of root runs only after all lookups, so a missing child is
            // reported before a root that is not a LinearLayout throws ClassCastException.
            return new LinearTextBinding((LinearLayout) root, titleText, subtitleText, dividerView,
                    labelText, valueText, unitText, noteText, hintText, statusText, extraText,
                    footerText);
        }
        // Example: if extraText is missing, id is 2131361989 here and the message ends with that
        // id's resource name.
        String resourceName = root.getResources().getResourceName(id);
        // The exception is unchecked, so a caller that does not catch it fails on a layout lacking
        // any of the eleven views.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }}
