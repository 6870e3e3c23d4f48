/*
 * Inflates a layout with a LinearLayout root and checks twelve children in order, throwing a
 * NullPointerException that names the first one absent. Two of them are included layouts: each
 * found view is passed to IncludedHeaderBinding.bind or IncludedFooterBinding.bind, and the nested
 * binding is stored instead of the view. Four checked views (detailText, label, statusText and
 * trailingLayout) are required but not kept; the other eight fill the fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class ToolbarPanelBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final LatoTextView titleText;

    /**
     * Holds the nested binding returned by IncludedHeaderBinding.bind for the view found at
     * 2131362112.
     */
    @NonNull
    public final IncludedHeaderBinding headerItem;

    @NonNull
    public final IncludedFooterBinding footerItem;

    @NonNull
    public final AppCompatImageView iconView;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final LinearLayout actionsLayout;

    @NonNull
    public final View separatorView;

    private ToolbarPanelBinding(@NonNull LinearLayout rootLayout,
            @NonNull LinearLayout headerLayout, @NonNull LatoTextView titleText,
            @NonNull IncludedHeaderBinding headerItem, @NonNull IncludedFooterBinding footerItem,
            @NonNull AppCompatImageView iconView, @NonNull LinearLayout contentLayout,
            @NonNull LinearLayout actionsLayout, @NonNull View separatorView) {
        this.rootLayout = rootLayout;
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.headerItem = headerItem;
        this.footerItem = footerItem;
        this.iconView = iconView;
        this.contentLayout = contentLayout;
        this.actionsLayout = actionsLayout;
        this.separatorView = separatorView;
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
    public static ToolbarPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated detached; the caller attaches getRoot().
        View root = inflater.inflate(2131558432, null, false);
        // id follows the lookup in progress, so a break reports the right view; for example, a
        // missing separatorView leaves id at 2131363671.
        int id = 2131361848;
        missingId: {
            LinearLayout headerLayout = ViewBindings.findChildViewById(root, 2131361848);
            if (headerLayout == null) {
                break missingId;
            }

            id = 2131362101;
            LatoTextView titleText = ViewBindings.findChildViewById(root, 2131362101);
            if (titleText == null) {
                break missingId;
            }

            id = 2131362112;
            View headerItemView = ViewBindings.findChildViewById(root, 2131362112);
            if (headerItemView == null) {
                break missingId;
            }

            // bind runs only once the included view is known to exist, and before any later
            // lookup; whatever it throws propagates out of inflate, past the missing-view
            // handling.
            IncludedHeaderBinding headerItem = IncludedHeaderBinding.bind(headerItemView);

            id = 2131362114;
            View footerItemView = ViewBindings.findChildViewById(root, 2131362114);
            if (footerItemView == null) {
                break missingId;
            }

            // Same pattern as the header: the footer view's presence is checked first, then the
            // nested binding is built from it.
            IncludedFooterBinding footerItem = IncludedFooterBinding.bind(footerItemView);

            id = 2131362185;
            AppCompatImageView iconView = ViewBindings.findChildViewById(root, 2131362185);
            if (iconView == null) {
                break missingId;
            }

            id = 2131362527;
            LinearLayout contentLayout = ViewBindings.findChildViewById(root, 2131362527);
            if (contentLayout == null) {
                break missingId;
            }

            id = 2131362971;
            LatoTextView detailText = ViewBindings.findChildViewById(root, 2131362971);
            if (detailText == null) {
                break missingId;
            }

            id = 2131363107;
            LinearLayout actionsLayout = ViewBindings.findChildViewById(root, 2131363107);
            if (actionsLayout == null) {
                break missingId;
            }

            id = 2131363670;
            // label is a LatoEditText found only to confirm that it exists.
            LatoEditText label = ViewBindings.findChildViewById(root, 2131363670);
            if (label == null) {
                break missingId;
            }

            id = 2131363671;
            // Plain View type, so a widget of any class with this id satisfies the check.
            View separatorView = ViewBindings.findChildViewById(root, 2131363671);
            if (separatorView == null) {
                break missingId;
            }

            id = 2131363672;
            LatoTextView statusText = ViewBindings.findChildViewById(root, 2131363672);
            if (statusText == null) {
                break missingId;
            }

            id = 2131363673;
            RelativeLayout trailingLayout = ViewBindings.findChildViewById(root, 2131363673);
            if (trailingLayout == null) {
                break missingId;
            }

            // The root cast happens only here, after all twelve lookups, so a missing child is
            // reported before a wrong root type.
            return new ToolbarPanelBinding((LinearLayout) root, headerLayout, titleText, headerItem,
                    footerItem, iconView, contentLayout, actionsLayout, separatorView);
        }
        String resourceName = root.getResources().getResourceName(id);
        // No binding is returned on failure; the detached inflated tree is left unreferenced.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }}
