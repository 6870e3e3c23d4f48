/*
 * Inflates the content-row layout and exposes five of its children as typed fields: header,
 * thumbnail, body, footer and detail text. The private constructor leaves inflate as the only way
 * to create an instance. inflate checks eight child ids one after another, and stops at the first
 * one that is absent. The binding is built only after all eight are found, otherwise a
 * NullPointerException names the missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class ContentRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final AppCompatImageView thumbnailImage;

    @NonNull
    public final LinearLayout bodyLayout;

    @NonNull
    public final LinearLayout footerLayout;

    @NonNull
    public final LatoTextView detailText;

    private ContentRowBinding(
            @NonNull LinearLayout rootLayout,
            @NonNull LinearLayout headerLayout,
            @NonNull AppCompatImageView thumbnailImage,
            @NonNull LinearLayout bodyLayout,
            @NonNull LinearLayout footerLayout,
            @NonNull LatoTextView detailText
    ) {
        this.rootLayout = rootLayout;
        this.headerLayout = headerLayout;
        this.thumbnailImage = thumbnailImage;
        this.bodyLayout = bodyLayout;
        this.footerLayout = footerLayout;
        this.detailText = detailText;
    }

    /**
     * Returns the same view as getRoot, typed as LinearLayout so callers can use layout methods
     * without a cast.
     */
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
    public static ContentRowBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the caller decides where the row goes and
        // must add getRoot itself.
        View rootView = inflater.inflate(2131558467, null, false);

        // Every required view must exist; otherwise the id of the first missing one is reported
        int id;
        missingId:
        {
            id = 2131362065;
            LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = 2131362128;
            // Only its presence is checked; if the layout lacks this view, inflate throws even
            // though no field holds it.
            LinearLayout holderLayout = ViewBindings.findChildViewById(rootView, id);
            if (holderLayout == null) {
                break missingId;
            }

            id = 2131362186;
            AppCompatImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailImage == null) {
                break missingId;
            }

            id = 2131362201;
            LinearLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
            if (bodyLayout == null) {
                break missingId;
            }

            id = 2131362224;
            LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = 2131362347;
            // Checked but not passed to the constructor; the layout must still contain it for
            // inflate to succeed.
            AppCompatImageView secondImage = ViewBindings.findChildViewById(rootView, id);
            if (secondImage == null) {
                break missingId;
            }

            id = 2131363158;
            LatoTextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = 2131363360;
            // The last check: when it succeeds, all eight ids were found and control falls through
            // to the constructor below.
            LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root element is not a
            // LinearLayout.
            return new ContentRowBinding(
                    (LinearLayout) rootView,
                    headerLayout,
                    thumbnailImage,
                    bodyLayout,
                    footerLayout,
                    detailText
            );
        }


        // Reached only through a break, so id holds the lookup that failed. If the header and
        // holder are found but the thumbnail is not, the message names the thumbnail's resource
        // entry.
        String missingId = rootView.getResources().getResourceName(id);

        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
