/*
 * Inflates a layout whose root is a RelativeLayout, checks five children in order, and keeps four
 * LatoTextView children together with the root. leftDetailContainer, a LinearLayout, must be
 * present but is not stored. A missing child ends the lookups with a NullPointerException that
 * names the child's resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class RelativeQuadTextBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final LatoTextView titleText;

    @NonNull
    public final LatoTextView subtitleText;

    @NonNull
    public final LatoTextView detailText;

    @NonNull
    public final LatoTextView actionText;

    private RelativeQuadTextBinding(@NonNull RelativeLayout rootLayout,
            @NonNull LatoTextView titleText, @NonNull LatoTextView subtitleText,
            @NonNull LatoTextView detailText, @NonNull LatoTextView actionText) {
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.actionText = actionText;
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }

    @NonNull
    public static RelativeQuadTextBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent, so the root stays detached until the caller adds it.
        View root = inflater.inflate(2131558628, null, false);
        // Holding the current lookup's id lets the shared throw below name whichever view was
        // missing; if actionText is absent, id is 2131362008.
        int id = 2131361857;
        missingId: {
            LatoTextView titleText = ViewBindings.findChildViewById(root, 2131361857);
            if (titleText == null) {
                break missingId;
            }

            id = 2131361858;
            LatoTextView subtitleText = ViewBindings.findChildViewById(root, 2131361858);
            if (subtitleText == null) {
                break missingId;
            }

            id = 2131361898;
            LatoTextView detailText = ViewBindings.findChildViewById(root, 2131361898);
            if (detailText == null) {
                break missingId;
            }

            id = 2131361900;
            // Its type is LinearLayout while its neighbours are text views; a view of another
            // class at this id would fail the cast on assignment.
            LinearLayout leftDetailContainer = ViewBindings.findChildViewById(root, 2131361900);
            if (leftDetailContainer == null) {
                break missingId;
            }

            id = 2131362008;
            LatoTextView actionText = ViewBindings.findChildViewById(root, 2131362008);
            if (actionText == null) {
                break missingId;
            }

            // The RelativeLayout cast runs last, after all five lookups succeed; a root of another
            // type throws ClassCastException here.
            return new RelativeQuadTextBinding((RelativeLayout) root, titleText, subtitleText,
                    detailText, actionText);
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }}
