/*
 * Declares the typed view references for a data-bound detail layout and the static entry point
 * that inflates it. The subclass constructor supplies each view, already cast from the data
 * binding slot array, and this constructor stores them one to one in the public final fields.
 * inflate hands the layout work to ViewDataBinding, which builds the binding object, so callers
 * hold the abstract type and reach views through these fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public abstract class FragmentDetailBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView avatarIcon;
    @NonNull
    public final AvatarView avatarView;
    @NonNull
    public final FrameLayout bottomOverlayLayout;
    @NonNull
    public final AppCompatImageView callImage;
    @NonNull
    public final AppCompatImageView checkImage;
    @NonNull
    public final AppCompatImageView closeImage;
    @NonNull
    public final FrameLayout contentFrame;
    @NonNull
    public final LatoTextView emailText;
    @NonNull
    public final AppCompatImageView moreImage;
    @NonNull
    public final LatoTextView nameText;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final FrameLayout headerFrame;
    @NonNull
    public final LatoTextView statusText;
    @NonNull
    public final LatoTextView titleText;
    @NonNull
    public final AppCompatImageView backImage;
    @NonNull
    public final AppCompatImageView editImage;
    @NonNull
    public final AppCompatImageView menuIcon;
    @NonNull
    public final RelativeLayout footerLayout;
    @NonNull
    public final LatoTextView detailText;

    /**
     * The subclass passes views by slot index in exactly this order. frameLayout becomes
     * headerFrame, frameLayout2 becomes contentFrame and frameLayout3 becomes bottomOverlayLayout.
     * The same-typed parameters can be swapped without a compile error.
     */
    protected FragmentDetailBinding(DataBindingComponent dataBindingComponent, View view,
            AppCompatImageView avatarIcon,
            ProgressBar progressBar,
            LatoTextView titleText,
            AppCompatImageView editImage,
            AppCompatImageView closeImage,
            FrameLayout frameLayout,
            AppCompatImageView avatarImage,
            AppCompatImageView menuIcon,
            LatoTextView nameText,
            LatoTextView undoImage,
            AppCompatImageView checkImage,
            LatoTextView emailText,
            LatoTextView statusText,
            AppCompatImageView moreImage,
            AppCompatImageView callImage,
            FrameLayout frameLayout2,
            RelativeLayout relativeLayout,
            FrameLayout frameLayout3,
            AvatarView avatarView) {
        // The 0 is the count of locally observed fields. With none registered there is nothing to
        // report on field changes, which matches the implementation's onFieldChange returning
        // false.
        super((Object) dataBindingComponent, view, 0);
        this.avatarIcon = avatarIcon;
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.editImage = editImage;
        this.closeImage = closeImage;
        this.headerFrame = frameLayout;
        // The parameter named avatarImage is stored in backImage, and undoImage, a LatoTextView,
        // is stored in detailText, so match arguments to fields by position, not by parameter
        // name.
        this.backImage = avatarImage;
        this.menuIcon = menuIcon;
        this.nameText = nameText;
        this.detailText = undoImage;
        this.checkImage = checkImage;
        this.emailText = emailText;
        this.statusText = statusText;
        this.moreImage = moreImage;
        this.callImage = callImage;
        this.contentFrame = frameLayout2;
        this.footerLayout = relativeLayout;
        this.bottomOverlayLayout = frameLayout3;
        this.avatarView = avatarView;
    }

    @NonNull
    public static FragmentDetailBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflates the layout resource with no parent and without attaching, so the root's XML
        // layout params are not applied until a caller adds the view to a container. The cast
        // assumes the binding built for that layout is a FragmentDetailBinding.
        return (FragmentDetailBinding) ViewDataBinding.inflateInternal(layoutInflater, 2131558494, null, false,
                DataBindingUtil.getDefaultComponent());
    }
}
