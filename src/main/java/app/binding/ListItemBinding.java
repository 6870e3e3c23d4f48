/*
 * Inflates a list item layout, requires fourteen child views by id, and keeps seven of them as
 * fields. inflate nests one null check per lookup and records the id being checked, so the first
 * missing child ends the chain and is named in a NullPointerException. The other seven are
 * verified but dropped: one LatoTextView before the panels, three LatoTextViews after them, and
 * three AppCompatImageViews at the end.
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

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class ListItemBinding implements ViewBinding {
    @NonNull
    public final AppCompatImageView icon;
    @NonNull
    public final RelativeLayout panelOne;
    @NonNull
    public final RelativeLayout panelTwo;
    @NonNull
    public final RelativeLayout panelThree;
    @NonNull
    public final LatoTextView titleView;
    @NonNull
    public final LatoTextView subtitleView;
    @NonNull
    public final LatoTextView valueView;
    @NonNull
    private final LinearLayout rootLayout;

    private ListItemBinding(@NonNull LinearLayout rootLayout, @NonNull AppCompatImageView icon, @NonNull RelativeLayout panelOne, @NonNull RelativeLayout panelTwo, @NonNull RelativeLayout panelThree, @NonNull LatoTextView titleView, @NonNull LatoTextView subtitleView, @NonNull LatoTextView valueView) {
        this.rootLayout = rootLayout;
        this.icon = icon;
        this.panelOne = panelOne;
        this.panelTwo = panelTwo;
        this.panelThree = panelThree;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.valueView = valueView;
    }

    @NonNull
    public static ListItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With a null parent and attach set to false, the root is returned detached, and its XML
        // layout params are not applied.
        View inflate = layoutInflater.inflate(2131558476, null, false);
        // id of the view being looked up, reported if it is missing
        int id = 2131362186;
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(inflate, id);
        if (appCompatImageView != null) {
            id = 2131362697;
            // Required but not kept. Only the icon, the three panels and the last three text views
            // become fields.
            LatoTextView latoTextView = (LatoTextView) ViewBindings.findChildViewById(inflate, id);
            if (latoTextView != null) {
                id = 2131363030;
                RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(inflate, id);
                if (relativeLayout != null) {
                    id = 2131363033;
                    RelativeLayout relativeLayout2 = (RelativeLayout) ViewBindings.findChildViewById(inflate, id);
                    if (relativeLayout2 != null) {
                        id = 2131363036;
                        RelativeLayout relativeLayout3 = (RelativeLayout) ViewBindings.findChildViewById(inflate, id);
                        if (relativeLayout3 != null) {
                            id = 2131363037;
                            // This and the next two text views are checked and dropped. The title,
                            // subtitle and value fields come from the fifth, sixth and seventh
                            // LatoTextView lookups.
                            LatoTextView latoTextView2 = (LatoTextView) ViewBindings.findChildViewById(inflate, id);
                            if (latoTextView2 != null) {
                                id = 2131363038;
                                LatoTextView latoTextView3 = (LatoTextView) ViewBindings.findChildViewById(inflate, id);
                                if (latoTextView3 != null) {
                                    id = 2131363039;
                                    LatoTextView latoTextView4 = (LatoTextView) ViewBindings.findChildViewById(inflate, id);
                                    if (latoTextView4 != null) {
                                        id = 2131363044;
                                        LatoTextView latoTextView5 = (LatoTextView) ViewBindings.findChildViewById(inflate, id);
                                        if (latoTextView5 != null) {
                                            id = 2131363045;
                                            LatoTextView latoTextView6 = (LatoTextView) ViewBindings.findChildViewById(inflate, id);
                                            if (latoTextView6 != null) {
                                                id = 2131363269;
                                                LatoTextView latoTextView7 = (LatoTextView) ViewBindings.findChildViewById(inflate, id);
                                                if (latoTextView7 != null) {
                                                    id = 2131363337;
                                                    // The three image views at the end must exist for
                                                    // inflation to succeed, even though none is stored.
                                                    AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(inflate, id);
                                                    if (appCompatImageView2 != null) {
                                                        id = 2131363338;
                                                        AppCompatImageView appCompatImageView3 = (AppCompatImageView) ViewBindings.findChildViewById(inflate, id);
                                                        if (appCompatImageView3 != null) {
                                                            id = 2131363339;
                                                            AppCompatImageView appCompatImageView4 = (AppCompatImageView) ViewBindings.findChildViewById(inflate, id);
                                                            if (appCompatImageView4 != null) {
                                                                // Arguments map by position: latoTextView5 becomes
                                                                // titleView, latoTextView6 subtitleView and
                                                                // latoTextView7 valueView. Reordering these
                                                                // same-typed arguments still compiles but swaps the
                                                                // fields. The root cast throws ClassCastException if
                                                                // the layout root is not a LinearLayout.
                                                                return new ListItemBinding((LinearLayout) inflate, appCompatImageView, relativeLayout, relativeLayout2, relativeLayout3, latoTextView5, latoTextView6, latoTextView7);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Each failed branch falls through to here with id set to the lookup that returned null.
        // For example, a missing valueView source reports the id assigned just before the seventh
        // text lookup.
        String str = inflate.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(str));
    }

    @NonNull
    public final LinearLayout getRootLayout() {
        // Same view as getRoot, but typed as LinearLayout so callers need no cast.
        return this.rootLayout;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootLayout;
    }
}
