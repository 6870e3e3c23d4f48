/*
 * Inflates a small overlay layout and checks that its required children exist before handing out a
 * binding. inflate looks up each child by id in turn, keeps the image view as icon, only verifies
 * that the FrameLayout exists, and then wraps the RelativeLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageOverlayBinding implements ViewBinding {
    @NonNull
    public final AppCompatImageView icon;
    @NonNull
    private final RelativeLayout rootLayout;

    private ImageOverlayBinding(@NonNull RelativeLayout rootLayout, @NonNull AppCompatImageView icon) {
        this.rootLayout = rootLayout;
        this.icon = icon;
    }

    @NonNull
    public static ImageOverlayBinding inflate(@NonNull LayoutInflater layoutInflater) {
        View inflate = layoutInflater.inflate(2131558482, null, false);
        // id of the view being looked up, reported if it is missing
        int id = 2131361833;
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(inflate, id);
        if (appCompatImageView != null) {
            id = 2131361854;
            // The FrameLayout must be present, but no field keeps it.
            if (((FrameLayout) ViewBindings.findChildViewById(inflate, id)) != null) {
                return new ImageOverlayBinding((RelativeLayout) inflate, appCompatImageView);
            }
        }
        // id still holds the lookup that failed, so the message names that resource in the
        // package:type/entry form returned by getResourceName.
        String str = inflate.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(str));
    }

    @NonNull
    public final RelativeLayout getRootLayout() {
        return this.rootLayout;
    }

    @Override
    @NonNull
    public final View getRoot() {
        // Returns the same view as getRootLayout, typed as View to satisfy the ViewBinding
        // interface.
        return this.rootLayout;
    }
}
