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

/**
 * Binding for an already-inflated layout rooted at a ConstraintLayout. All fourteen lookups in
 * bind must succeed, and thirteen of the results are kept in fields.
 */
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

    @NonNull
    private final ConstraintLayout rootView;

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
     * Parameter order follows the lookup order in bind. leadingContainer, headerLayout and
     * trailingContainer are all ConstraintLayout, so swapping them at the call site compiles but
     * binds the wrong views.
     */
    private ConstraintDetailBinding(
            @NonNull
            ConstraintLayout constraintLayout,
            @NonNull
            ConstraintLayout constraintLayout2,
            @NonNull
            ConstraintLayout constraintLayout3,
            @NonNull
            LatoTextView latoTextView,
            @NonNull
            LatoTextView latoTextView2,
            @NonNull
            RecyclerView recyclerView,
            @NonNull
            AppCompatImageView appCompatImageView,
            @NonNull
            LatoTextView latoTextView3,
            @NonNull
            LatoTextView latoTextView4,
            @NonNull
            ConstraintLayout constraintLayout4,
            @NonNull
            LatoTextView latoTextView5,
            @NonNull
            LatoTextView latoTextView6,
            @NonNull
            LatoTextView latoTextView7,
            @NonNull
            LatoTextView latoTextView8
    ) {
        this.rootView = constraintLayout;
        this.leadingContainer = constraintLayout2;
        this.headerLayout = constraintLayout3;
        this.actionText = latoTextView;
        this.detailText = latoTextView2;
        // rootRecyclerView is a child found by lookup, not the root. getRoot() returns the
        // ConstraintLayout.
        this.rootRecyclerView = recyclerView;
        this.iconView = appCompatImageView;
        this.infoText = latoTextView3;
        this.noteText = latoTextView4;
        this.trailingContainer = constraintLayout4;
        this.contentLabel = latoTextView5;
        this.headerLabel = latoTextView6;
        this.valueText = latoTextView7;
        this.titleText = latoTextView8;
    }

    @NonNull
    public static ConstraintDetailBinding bind(@NonNull View view) {
        // id tracks the ID under lookup so the thrown message names the first missing view.
        int id = 2131361855;
        // This is a presence-only check: a LinearLayout with this ID is required but not kept in
        // any field.
        if (((LinearLayout) ViewBindings.findChildViewById(view, 2131361855)) != null) {
            id = 2131361954;
            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, 2131361954);
            if (constraintLayout != null) {
                id = 2131361955;
                ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(view, 2131361955);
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
                                                                // Fourteen lookups feed thirteen fields plus the
                                                                // root. The first lookup's result is dropped after
                                                                // the check.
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

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }
}
