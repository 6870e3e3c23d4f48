/*
 * Inflates a settings group layout and returns a binding that keeps all eight children it looks
 * up, plus the LinearLayout root. inflate checks each child in a fixed order, and the first null
 * ends the chain with a NullPointerException naming that id. The two divider views are taken as
 * plain View, so a view of any type with those ids satisfies them.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SettingsGroupBinding implements ViewBinding {
    @NonNull
    public final AppCompatImageView iconView;
    @NonNull
    public final View dividerTop;
    @NonNull
    public final View dividerBottom;
    @NonNull
    public final LinearLayout sectionOne;
    @NonNull
    public final LinearLayout sectionTwo;
    @NonNull
    public final LinearLayout sectionThree;
    @NonNull
    public final LinearLayout sectionFour;
    @NonNull
    public final LinearLayout sectionFive;
    @NonNull
    private final LinearLayout rootLayout;

    private SettingsGroupBinding(@NonNull LinearLayout rootLayout, @NonNull AppCompatImageView iconView, @NonNull View dividerTop, @NonNull View dividerBottom, @NonNull LinearLayout sectionOne, @NonNull LinearLayout sectionTwo, @NonNull LinearLayout sectionThree, @NonNull LinearLayout sectionFour, @NonNull LinearLayout sectionFive) {
        this.rootLayout = rootLayout;
        this.iconView = iconView;
        this.dividerTop = dividerTop;
        this.dividerBottom = dividerBottom;
        this.sectionOne = sectionOne;
        this.sectionTwo = sectionTwo;
        this.sectionThree = sectionThree;
        this.sectionFour = sectionFour;
        this.sectionFive = sectionFive;
    }

    @NonNull
    public static SettingsGroupBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With a null parent and attach set to false, the root comes back detached, and its XML
        // layout params are not applied.
        View inflate = layoutInflater.inflate(2131558485, null, false);
        // id of the view being looked up, reported if it is missing
        int id = 2131362186;
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(inflate, id);
        if (appCompatImageView != null) {
            id = 2131362223;
            // There is no cast here, so dividerTop only needs to exist.
            View findViewById = ViewBindings.findChildViewById(inflate, id);
            if (findViewById != null) {
                id = 2131362229;
                View findViewById2 = ViewBindings.findChildViewById(inflate, id);
                if (findViewById2 != null) {
                    id = 2131362808;
                    // The five section lookups cast to LinearLayout, so a view of another type
                    // under the same id throws ClassCastException instead of the missing-view
                    // exception.
                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(inflate, id);
                    if (linearLayout != null) {
                        id = 2131362816;
                        LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(inflate, id);
                        if (linearLayout2 != null) {
                            id = 2131362818;
                            LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(inflate, id);
                            if (linearLayout3 != null) {
                                id = 2131363029;
                                LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(inflate, id);
                                if (linearLayout4 != null) {
                                    id = 2131363526;
                                    LinearLayout linearLayout5 = (LinearLayout) ViewBindings.findChildViewById(inflate, id);
                                    if (linearLayout5 != null) {
                                        // Positional: findViewById becomes dividerTop and
                                        // findViewById2 becomes dividerBottom. Both are plain
                                        // View, so swapping them still compiles but swaps the
                                        // dividers.
                                        return new SettingsGroupBinding((LinearLayout) inflate, appCompatImageView, findViewById, findViewById2, linearLayout, linearLayout2, linearLayout3, linearLayout4, linearLayout5);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the last id assigned. For example, a missing fifth section reports the id set
        // just before its lookup.
        String str = inflate.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(str));
    }

    @NonNull
    public final LinearLayout getRootLayout() {
        // Same view as getRoot, but typed as LinearLayout.
        return this.rootLayout;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootLayout;
    }
}
