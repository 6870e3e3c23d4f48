/*
 * Inflates a page layout and builds a binding over its header, content, list, toolbar and footer
 * views. inflate looks up each id in a fixed order inside a labelled block, and the first null
 * lookup breaks out to a NullPointerException naming that id. Two included layouts are turned into
 * nested bindings that are kept as fields. A third included layout is only validated through
 * ToolbarItemBinding.bind. The root is cast to RelativeLayout, and all found views go to a private
 * constructor, so a constructed instance has every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.NavigationToolbar;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class PageLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout container;

    /**
     * Binding of the included header, created in inflate by SearchBarBinding.bind on the included
     * view.
     */
    @NonNull
    public final SearchBarBinding includedHeader;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final LinearLayout filterLayout;

    @NonNull
    public final RelativeLayout emptyLayout;

    @NonNull
    public final View divider;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final LatoTextView emptyText;

    @NonNull
    public final NavigationToolbar toolbar;

    /**
     * Nested binding created by HeaderRowBinding.bind on the view found under id 2131363461.
     */
    @NonNull
    public final HeaderRowBinding toolbarLayout;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final View shadow;

    /**
     * Holds the view that inflate looks up as footerLayout under id 2131363765.
     */
    @NonNull
    public final RelativeLayout uploadLayout;

    /**
     * Holds the view that inflate looks up as footerTxt under id 2131363762, which is a different
     * view from the one passed as footerText.
     */
    @NonNull
    public final LatoTextView uploadText;

    // footerText is accepted but not kept in a field
    private PageLayoutBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout container, @NonNull SearchBarBinding includedHeader, @NonNull FrameLayout contentFrame, @NonNull LinearLayout filterLayout, @NonNull RelativeLayout emptyLayout, @NonNull View divider, @NonNull RecyclerView recyclerView, @NonNull LatoTextView emptyText, @NonNull NavigationToolbar toolbar, @NonNull HeaderRowBinding toolbarLayout, @NonNull LinearLayout bottomLayout, @NonNull SwipeRefreshLayout swipeRefresh, @NonNull View shadow, @NonNull LatoTextView footerText, @NonNull RelativeLayout uploadLayout, @NonNull LatoTextView uploadText) {
        this.rootView = rootView;
        this.container = container;
        this.includedHeader = includedHeader;
        this.contentFrame = contentFrame;
        this.filterLayout = filterLayout;
        this.emptyLayout = emptyLayout;
        this.divider = divider;
        this.recyclerView = recyclerView;
        this.emptyText = emptyText;
        this.toolbar = toolbar;
        this.toolbarLayout = toolbarLayout;
        this.bottomLayout = bottomLayout;
        this.swipeRefresh = swipeRefresh;
        this.shadow = shadow;
        this.uploadLayout = uploadLayout;
        this.uploadText = uploadText;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        return rootView;
    }

    @NonNull
    public static PageLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // attachToRoot is false, so the caller must attach the returned root to a container.
        View rootView = inflater.inflate(2131558606, parent, false);
        // id is reassigned before each lookup, and after a break it still names the view that was
        // not found.
        int id;
        missingId: {
            id = 2131362635;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }
            id = 2131362636;
            View includedHeader = ViewBindings.findChildViewById(rootView, id);
            if (includedHeader == null) {
                break missingId;
            }
            // The included header is bound as soon as it is found, before any later id is checked.
            SearchBarBinding binding = SearchBarBinding.bind(includedHeader);

            id = 2131362637;
            View suggestBoxView = ViewBindings.findChildViewById(rootView, id);
            if (suggestBoxView == null) {
                break missingId;
            }
            // only checks the included layout, the binding itself is not kept
            ToolbarItemBinding.bind(suggestBoxView);

            id = 2131362638;
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }
            id = 2131362653;
            LinearLayout filterLayout = ViewBindings.findChildViewById(rootView, id);
            if (filterLayout == null) {
                break missingId;
            }
            id = 2131362697;
            RelativeLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
            if (emptyLayout == null) {
                break missingId;
            }
            id = 2131362866;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }
            id = 2131362888;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }
            id = 2131362920;
            LatoTextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }
            id = 2131362978;
            NavigationToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The cast comes after the toolbar check; a root of another class fails here with
            // ClassCastException.
            RelativeLayout rootLayout = (RelativeLayout) rootView;

            id = 2131363461;
            View toolbarLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayoutView == null) {
                break missingId;
            }
            HeaderRowBinding toolbarLayout = HeaderRowBinding.bind(toolbarLayoutView);

            id = 2131363468;
            LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }
            id = 2131363493;
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }
            id = 2131363525;
            View shadow = ViewBindings.findChildViewById(rootView, id);
            if (shadow == null) {
                break missingId;
            }

            id = 2131363763;
            LatoTextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }
            id = 2131363764;
            // Presence check only; this view is not kept.
            if (ViewBindings.findChildViewById(rootView, id) == null) {
                break missingId;
            }
            id = 2131363765;
            RelativeLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }
            id = 2131363762;
            LatoTextView footerTxt = ViewBindings.findChildViewById(rootView, id);
            if (footerTxt == null) {
                break missingId;
            }
            // Argument order matters here: footerText fills the constructor's footerText
            // parameter, while footerLayout and footerTxt become uploadLayout and uploadText.
            return new PageLayoutBinding(rootLayout, container, binding, contentFrame, filterLayout, emptyLayout, divider, recyclerView, emptyText, toolbar, toolbarLayout, bottomLayout, swipeRefresh, shadow, footerText, footerLayout, footerTxt);
        }
        // Example: if the swipe refresh lookup returns null, id is 2131363493, and its resource
        // name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
