/*
 * Inflates a layout whose root is a LinearLayout and checks, one id at a time, that eleven child
 * views are present, throwing on the first one missing. Only the root and two image views are kept
 * in the returned binding. leftIcon comes from the lookup of 2131362189 and rightIcon from
 * 2131362862. getRootLayout and getRoot return the same root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.GBoardEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class ImageListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final AppCompatImageView leftIcon;

    @NonNull
    public final AppCompatImageView rightIcon;

    private ImageListBinding(@NonNull LinearLayout rootLayout,
            @NonNull AppCompatImageView leftIcon, @NonNull AppCompatImageView rightIcon) {
        this.rootLayout = rootLayout;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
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
    public static ImageListBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and attachToRoot false, the inflated root comes back detached; the caller
        // must add getRoot() to a container.
        View root = inflater.inflate(2131558433, null, false);
        // id always holds the id of the lookup in progress, so when a break leaves the block the
        // message below names the missing view. For example, if the first lookup fails, id is
        // still 2131362165.
        int id = 2131362165;
        missingId: {
            // findChildViewById searches the root's children and returns null, rather than
            // throwing, when the id is absent.
            AppCompatImageView leftIconBg = ViewBindings.findChildViewById(root, 2131362165);
            if (leftIconBg == null) {
                break missingId;
            }

            id = 2131362189;
            AppCompatImageView leftIcon = ViewBindings.findChildViewById(root, 2131362189);
            if (leftIcon == null) {
                break missingId;
            }

            // The cast sits between lookups, so a missing first or second view is reported before
            // a root that is not a LinearLayout fails with ClassCastException.
            LinearLayout rootLayout = (LinearLayout) root;

            id = 2131362624;
            RelativeLayout rightIconContainer = ViewBindings.findChildViewById(root, 2131362624);
            if (rightIconContainer == null) {
                break missingId;
            }

            id = 2131362625;
            RecyclerView rightIconList = ViewBindings.findChildViewById(root, 2131362625);
            if (rightIconList == null) {
                break missingId;
            }

            id = 2131362746;
            RelativeLayout rightIconScroll = ViewBindings.findChildViewById(root, 2131362746);
            if (rightIconScroll == null) {
                break missingId;
            }

            id = 2131362861;
            LatoTextView rightSideTextDesignation = ViewBindings.findChildViewById(root, 2131362861);
            if (rightSideTextDesignation == null) {
                break missingId;
            }

            id = 2131362862;
            AppCompatImageView rightIcon = ViewBindings.findChildViewById(root, 2131362862);
            if (rightIcon == null) {
                break missingId;
            }

            id = 2131362863;
            LinearLayout rightSideText = ViewBindings.findChildViewById(root, 2131362863);
            if (rightSideText == null) {
                break missingId;
            }

            id = 2131362864;
            ListView rightIconTaskFlow = ViewBindings.findChildViewById(root, 2131362864);
            if (rightIconTaskFlow == null) {
                break missingId;
            }

            id = 2131363022;
            GBoardEditText search = ViewBindings.findChildViewById(root, 2131363022);
            if (search == null) {
                break missingId;
            }

            id = 2131363341;
            AppCompatImageView searchButton = ViewBindings.findChildViewById(root, 2131363341);
            if (searchButton == null) {
                break missingId;
            }

            // Reached only when every lookup above returned a view; the other nine views are
            // required here but not held.
            return new ImageListBinding(rootLayout, leftIcon, rightIcon);
        }
        // getResourceName throws Resources.NotFoundException if id has no resource entry, and that
        // exception then replaces the NullPointerException.
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }}
