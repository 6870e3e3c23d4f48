/*
 * Wraps an already-inflated layout whose root is a ConstraintLayout and gives typed, non-null
 * fields for its child views. The static bind method looks up fourteen children by resource ID in
 * a fixed order. It stops and throws at the first one that is missing; otherwise it passes
 * thirteen of them, with the root, to the private constructor, which only stores them. One
 * required LinearLayout is checked for presence but kept in no field, so bind still fails without
 * it. getRoot hands back the view given to bind, as the ViewBinding contract requires.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class ConstraintDetailBinding implements ViewBinding {
    @NonNull
    public final LatoTextView actionText;

    @NonNull
    public final LatoTextView detailText;

    @NonNull
    public final AppCompatImageView iconView;

    @NonNull
    public final LatoTextView infoText;

    @NonNull
    public final ConstraintLayout leadingContainer;

    @NonNull
    public final LatoTextView noteText;

    /**
     * Private, so callers reach the root only through getRoot. It is the same object passed to
     * bind, cast to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Holds a child RecyclerView found by ID inside the root, not the root itself; the root is
     * rootView.
     */
    @NonNull
    public final RecyclerView rootRecyclerView;

    @NonNull
    public final ConstraintLayout trailingContainer;

    @NonNull
    public final ConstraintLayout headerLayout;

    @NonNull
    public final LatoTextView contentLabel;

    @NonNull
    public final LatoTextView headerLabel;

    @NonNull
    public final LatoTextView valueText;

    @NonNull
    public final LatoTextView titleText;

    /**
     * Private, so instances come only from bind. The parameters arrive in a different order from
     * the field declarations, and each is stored unchanged with no null check of its own, relying
     * on bind having already rejected nulls.
     */
    private ConstraintDetailBinding(
            @NonNull
            ConstraintLayout rootView,
            @NonNull
            ConstraintLayout leadingContainer,
            @NonNull
            ConstraintLayout headerLayout,
            @NonNull
            LatoTextView actionText,
            @NonNull
            LatoTextView detailText,
            @NonNull
            RecyclerView rootRecyclerView,
            @NonNull
            AppCompatImageView iconView,
            @NonNull
            LatoTextView infoText,
            @NonNull
            LatoTextView noteText,
            @NonNull
            ConstraintLayout trailingContainer,
            @NonNull
            LatoTextView contentLabel,
            @NonNull
            LatoTextView headerLabel,
            @NonNull
            LatoTextView valueText,
            @NonNull
            LatoTextView titleText
    ) {
        this.rootView = rootView;
        this.leadingContainer = leadingContainer;
        this.headerLayout = headerLayout;
        this.actionText = actionText;
        this.detailText = detailText;
        this.rootRecyclerView = rootRecyclerView;
        this.iconView = iconView;
        this.infoText = infoText;
        this.noteText = noteText;
        this.trailingContainer = trailingContainer;
        this.contentLabel = contentLabel;
        this.headerLabel = headerLabel;
        this.valueText = valueText;
        this.titleText = titleText;
    }

    /**
     * Expects view to be the root of the matching layout: ViewBindings.findChildViewById searches
     * the root's descendants and returns null when none has the ID. Each lookup's cast throws
     * ClassCastException if the child found has another class, and the return's cast does the same
     * if the root is not a ConstraintLayout.
     */
    @NonNull
    public static ConstraintDetailBinding bind(@NonNull View view) {
        // id tracks the ID under lookup so the thrown message names the first missing view.
        int id = 2131361855;
        // The LinearLayout is only tested for presence and then discarded, so the layout must
        // contain it even though no field exposes it.
        if (((LinearLayout) ViewBindings.findChildViewById(view, 2131361855)) != null) {
            id = 2131361954;
            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, 2131361954);
            if (constraintLayout != null) {
                id = 2131361955;
                ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(view, 2131361955);
                // A null from any lookup skips every inner block and falls out to the throw with
                // id still set for that lookup. For example, if the second ConstraintLayout is
                // absent, the first two lookups have passed and id stays at 2131361955.
                if (constraintLayout2 != null) {
                    id = 2131361956;
                    LatoTextView latoTextView = (LatoTextView) ViewBindings.findChildViewById(view, 2131361956);
                    if (latoTextView != null) {
                        id = 2131361957;
                        LatoTextView latoTextView2 = (LatoTextView) ViewBindings.findChildViewById(view, 2131361957);
                        if (latoTextView2 != null) {
                            id = 2131361958;
                            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, 2131361958);
                            if (recyclerView != null) {
                                id = 2131361963;
                                AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, 2131361963);
                                if (appCompatImageView != null) {
                                    id = 2131361965;
                                    LatoTextView latoTextView3 = (LatoTextView) ViewBindings.findChildViewById(view, 2131361965);
                                    if (latoTextView3 != null) {
                                        id = 2131361966;
                                        LatoTextView latoTextView4 = (LatoTextView) ViewBindings.findChildViewById(view, 2131361966);
                                        if (latoTextView4 != null) {
                                            id = 2131361971;
                                            ConstraintLayout constraintLayout3 = (ConstraintLayout) ViewBindings.findChildViewById(view, 2131361971);
                                            if (constraintLayout3 != null) {
                                                id = 2131361973;
                                                LatoTextView latoTextView5 = (LatoTextView) ViewBindings.findChildViewById(view, 2131361973);
                                                if (latoTextView5 != null) {
                                                    id = 2131362019;
                                                    LatoTextView latoTextView6 = (LatoTextView) ViewBindings.findChildViewById(view, 2131362019);
                                                    if (latoTextView6 != null) {
                                                        id = 2131362822;
                                                        LatoTextView latoTextView7 = (LatoTextView) ViewBindings.findChildViewById(view, 2131362822);
                                                        if (latoTextView7 != null) {
                                                            id = 2131363412;
                                                            LatoTextView latoTextView8 = (LatoTextView) ViewBindings.findChildViewById(view, 2131363412);
                                                            if (latoTextView8 != null) {
                                                                // Reached only when all fourteen lookups returned
                                                                // non-null. Arguments map by position:
                                                                // constraintLayout becomes leadingContainer,
                                                                // constraintLayout2 headerLayout, constraintLayout3
                                                                // trailingContainer, and latoTextView through
                                                                // latoTextView8 fill the text fields in constructor
                                                                // order.
                                                                return new ConstraintDetailBinding((ConstraintLayout) view, constraintLayout, constraintLayout2, latoTextView, latoTextView2, recyclerView, appCompatImageView, latoTextView3, latoTextView4, constraintLayout3, latoTextView5, latoTextView6, latoTextView7, latoTextView8);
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
        // This is only reached after a null lookup, and the message carries the resource name for
        // id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Returns the same ConstraintLayout given to bind, typed as View; no new view is created.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }
}
