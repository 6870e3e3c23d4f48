/*
 * Inflates a list screen whose root is a RelativeLayout and exposes its icons, labels, two
 * LinearLayouts, a RecyclerView, a SwipeRefreshLayout and a plain divider View as non-null fields.
 * inflate looks up twenty children by ID in a fixed order and throws on the first absent one.
 * Otherwise it passes the sixteen it keeps, plus the root, to the private constructor, which
 * stores them unchanged. The other four lookups only confirm that a view is present. getRootLayout
 * and getRoot return the same root with different static types.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class RelativeListBinding implements ViewBinding {
    @NonNull
    public final AppCompatImageView rightIcon;

    @NonNull
    public final AppCompatImageView avatarIcon;

    /**
     * Private; reached through getRootLayout or getRoot.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Typed as plain View because its lookup in inflate has no cast, so a view of any class with
     * that ID is accepted.
     */
    @NonNull
    public final View dividerView;

    @NonNull
    public final LatoTextView dateText;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final LinearLayout footerLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final LatoTextView emptyText;

    @NonNull
    public final AppCompatImageView menuIcon;

    @NonNull
    public final LatoTextView subtitleText;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    @NonNull
    public final AppCompatImageView leftIcon;

    @NonNull
    public final LatoTextView titleText;

    @NonNull
    public final AppCompatImageView backIcon;

    @NonNull
    public final LatoTextView countText;

    /**
     * Private, so instances come only from inflate. The parameter order differs from the field
     * declaration order, and no parameter is null-checked here because inflate rejects nulls
     * before calling.
     */
    private RelativeListBinding(
            @NonNull RelativeLayout rootView,
            @NonNull AppCompatImageView rightIcon,
            @NonNull AppCompatImageView leftIcon,
            @NonNull View dividerView,
            @NonNull LinearLayout headerLayout,
            @NonNull LatoTextView subtitleText,
            @NonNull LinearLayout footerLayout,
            @NonNull LatoTextView titleText,
            @NonNull RecyclerView recyclerView,
            @NonNull LatoTextView emptyText,
            @NonNull AppCompatImageView menuIcon,
            @NonNull LatoTextView countText,
            @NonNull SwipeRefreshLayout refreshLayout,
            @NonNull AppCompatImageView backIcon,
            @NonNull LatoTextView dateText,
            @NonNull AppCompatImageView avatarIcon,
            @NonNull LatoTextView statusText
    ) {
        this.rootView = rootView;
        this.rightIcon = rightIcon;
        // The second image view becomes leftIcon, the fourth backIcon and the fifth
        // avatarIcon. Swapping same-typed arguments in the call still compiles but rebinds these
        // fields to other views.
        this.leftIcon = leftIcon;
        this.dividerView = dividerView;
        this.headerLayout = headerLayout;
        this.subtitleText = subtitleText;
        this.footerLayout = footerLayout;
        this.titleText = titleText;
        this.recyclerView = recyclerView;
        this.emptyText = emptyText;
        this.menuIcon = menuIcon;
        this.countText = countText;
        this.refreshLayout = refreshLayout;
        this.dateText = dateText;
        this.backIcon = backIcon;
        this.avatarIcon = avatarIcon;
        this.statusText = statusText;
    }

    @NonNull
    public static RelativeListBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflated with a null parent and attachToRoot false, so the caller must attach the
        // returned root. The cast of the root to RelativeLayout at construction throws
        // ClassCastException if the layout's root is another type.
        View inflate = layoutInflater.inflate(2131558434, null, false);
        // id is updated before each lookup, so the exception reports the ID of the first view not
        // found.
        int id = 2131362156;
        // Lookups run in this fixed order and stop at the first null, so when several views are
        // missing only the earliest one here is reported.
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(inflate, 2131362156);
        if (appCompatImageView != null) {
            id = 2131362189;
            AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(inflate, 2131362189);
            if (appCompatImageView2 != null) {
                id = 2131362477;
                // Unlike the other lookups there is no cast here. The cast-bearing lookups throw
                // ClassCastException on a wrong class before their null check is reached.
                View findChildViewById = ViewBindings.findChildViewById(inflate, 2131362477);
                if (findChildViewById != null) {
                    id = 2131362535;
                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(inflate, 2131362535);
                    if (linearLayout != null) {
                        id = 2131362541;
                        // Presence check only. This image view is discarded, as are the
                        // LinearLayout, RelativeLayout and LatoTextView checked the same way
                        // further down, but a missing one still ends in the exception.
                        if (((AppCompatImageView) ViewBindings.findChildViewById(inflate, 2131362541)) != null) {
                            id = 2131362543;
                            LatoTextView latoTextView = (LatoTextView) ViewBindings.findChildViewById(inflate, 2131362543);
                            if (latoTextView != null) {
                                id = 2131362653;
                                // If this second LinearLayout is missing, the six earlier lookups
                                // have passed and id is 2131362653 when control falls out of the
                                // nested blocks to the throw.
                                LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(inflate, 2131362653);
                                if (linearLayout2 != null) {
                                    id = 2131362697;
                                    if (((LinearLayout) ViewBindings.findChildViewById(inflate, 2131362697)) != null) {
                                        id = 2131362747;
                                        LatoTextView latoTextView2 = (LatoTextView) ViewBindings.findChildViewById(inflate, 2131362747);
                                        if (latoTextView2 != null) {
                                            id = 2131362889;
                                            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(inflate, 2131362889);
                                            if (recyclerView != null) {
                                                id = 2131362920;
                                                LatoTextView latoTextView3 = (LatoTextView) ViewBindings.findChildViewById(inflate, 2131362920);
                                                if (latoTextView3 != null) {
                                                    id = 2131363247;
                                                    AppCompatImageView appCompatImageView3 = (AppCompatImageView) ViewBindings.findChildViewById(inflate, 2131363247);
                                                    if (appCompatImageView3 != null) {
                                                        id = 2131363333;
                                                        LatoTextView latoTextView4 = (LatoTextView) ViewBindings.findChildViewById(inflate, 2131363333);
                                                        if (latoTextView4 != null) {
                                                            id = 2131363493;
                                                            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(inflate, 2131363493);
                                                            if (swipeRefreshLayout != null) {
                                                                id = 2131363585;
                                                                // This RelativeLayout is a child found by ID,
                                                                // distinct from the root RelativeLayout that becomes
                                                                // rootView.
                                                                if (((RelativeLayout) ViewBindings.findChildViewById(inflate, 2131363585)) != null) {
                                                                    id = 2131363610;
                                                                    AppCompatImageView appCompatImageView4 = (AppCompatImageView) ViewBindings.findChildViewById(inflate, 2131363610);
                                                                    if (appCompatImageView4 != null) {
                                                                        id = 2131363614;
                                                                        LatoTextView latoTextView5 = (LatoTextView) ViewBindings.findChildViewById(inflate, 2131363614);
                                                                        if (latoTextView5 != null) {
                                                                            id = 2131363626;
                                                                            if (((LatoTextView) ViewBindings.findChildViewById(inflate, 2131363626)) != null) {
                                                                                id = 2131363628;
                                                                                AppCompatImageView appCompatImageView5 = (AppCompatImageView) ViewBindings.findChildViewById(inflate, 2131363628);
                                                                                if (appCompatImageView5 != null) {
                                                                                    id = 2131363767;
                                                                                    // Last of the twenty lookups. If only this text view
                                                                                    // is absent, every other view has been found and id
                                                                                    // is 2131363767 at the throw.
                                                                                    LatoTextView latoTextView6 = (LatoTextView) ViewBindings.findChildViewById(inflate, 2131363767);
                                                                                    if (latoTextView6 != null) {
                                                                                        // Arguments map by position: latoTextView becomes
                                                                                        // subtitleText, latoTextView2 titleText,
                                                                                        // latoTextView3 emptyText, latoTextView4 countText,
                                                                                        // latoTextView5 dateText and latoTextView6
                                                                                        // statusText. linearLayout becomes headerLayout and
                                                                                        // linearLayout2 footerLayout.
                                                                                        return new RelativeListBinding((RelativeLayout) inflate, appCompatImageView, appCompatImageView2, findChildViewById, linearLayout, latoTextView, linearLayout2, latoTextView2, recyclerView, latoTextView3, appCompatImageView3, latoTextView4, swipeRefreshLayout, appCompatImageView4, latoTextView5, appCompatImageView5, latoTextView6);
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
                            }
                        }
                    }
                }
            }
        }
        // This is reached only when a lookup returned null. getResourceName turns id into the
        // resource's name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    /**
     * Returns the same object as getRoot but typed as RelativeLayout, which saves callers a cast.
     */
    @NonNull
    public final RelativeLayout getRootLayout() {
        return this.rootView;
    }

    /**
     * Satisfies ViewBinding with the root built by inflate.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }

    /**
     * Declared after the methods but still assigned in the constructor from its last parameter,
     * the sixth stored LatoTextView.
     */
    @NonNull
    public final LatoTextView statusText;
}
