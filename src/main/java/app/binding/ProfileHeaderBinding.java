/*
 * Inflates a profile header layout and returns a binding that exposes only its root, after
 * confirming that four children exist. Unlike the other bindings here, inflate takes an optional
 * parent for layout params. It also passes literal ids to each lookup and sets id separately, so
 * the exception can name the child that failed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class ProfileHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    private ProfileHeaderBinding(@NonNull LinearLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    @NonNull
    public static ProfileHeaderBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup) {
        // The parent supplies layout params, but attach is false, so the caller must add the
        // returned view itself.
        View inflate = layoutInflater.inflate(2131558492, viewGroup, false);
        // id of the view being looked up, reported if it is missing
        int id = 2131362179;
        if (((AppCompatImageView) ViewBindings.findChildViewById(inflate, 2131362179)) != null) {
            id = 2131362257;
            if (((LatoTextView) ViewBindings.findChildViewById(inflate, 2131362257)) != null) {
                // The root cast happens before the last two lookups, so a root of another type
                // throws ClassCastException before those children are checked.
                LinearLayout linearLayout = (LinearLayout) inflate;
                if (((RelativeLayout) ViewBindings.findChildViewById(inflate, 2131362288)) != null) {
                    if (((AvatarView) ViewBindings.findChildViewById(inflate, 2131363680)) != null) {
                        return new ProfileHeaderBinding(linearLayout);
                    }
                    // For the last two lookups, id is set only on failure, so it must match the
                    // literal used in the lookup above it.
                    id = 2131363680;
                } else {
                    id = 2131362288;
                }
            }
        }
        String str = inflate.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(str));
    }

    @NonNull
    public final LinearLayout getRootLayout() {
        return this.rootLayout;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootLayout;
    }
}
