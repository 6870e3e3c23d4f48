/*
 * Inflates a layout with a LinearLayout root and requires thirteen child views, checked in order,
 * before building a binding that keeps ten of them under different field names. The lookup names
 * map to fields as follows: headerUserIcon becomes iconPrimary, roomImage becomes iconSecondary,
 * fullname becomes titleText, rightSideTextDesignation becomes subtitleText, numberActionLayout
 * becomes actionLayout, numberIcon becomes valueText, timeTextView becomes badgeText and
 * filterProgressBar becomes progressBar. The first missing view stops the lookups, and a
 * NullPointerException names its resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class ProfileCardBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final AppCompatImageView iconPrimary;

    @NonNull
    public final AppCompatImageView iconSecondary;

    @NonNull
    public final LatoTextView titleText;

    @NonNull
    public final LatoTextView subtitleText;

    @NonNull
    public final LatoTextView captionText;

    @NonNull
    public final RelativeLayout actionLayout;

    /**
     * Comes from the LatoTextView found as numberIcon.
     */
    @NonNull
    public final LatoTextView valueText;

    /**
     * Filled from the lookup named timeTextView, not from the one named timeText; the timeText
     * field gets the latter.
     */
    @NonNull
    public final LatoTextView badgeText;

    @NonNull
    public final LatoTextView timeText;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * Private; instances come only from inflate after every required view was found, so no field
     * is null.
     */
    private ProfileCardBinding(@NonNull LinearLayout rootLayout,
            @NonNull AppCompatImageView iconPrimary, @NonNull AppCompatImageView iconSecondary,
            @NonNull LatoTextView titleText, @NonNull LatoTextView subtitleText,
            @NonNull LatoTextView captionText, @NonNull RelativeLayout actionLayout,
            @NonNull LatoTextView valueText, @NonNull LatoTextView badgeText,
            @NonNull LatoTextView timeText, @NonNull ProgressBar progressBar) {
        this.rootLayout = rootLayout;
        this.iconPrimary = iconPrimary;
        this.iconSecondary = iconSecondary;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.captionText = captionText;
        this.actionLayout = actionLayout;
        this.valueText = valueText;
        this.badgeText = badgeText;
        this.timeText = timeText;
        this.progressBar = progressBar;
    }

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
    public static ProfileCardBinding inflate(@NonNull LayoutInflater inflater) {
        // The layout is inflated detached; the caller must add getRoot() to a parent.
        View root = inflater.inflate(2131558431, null, false);
        // id follows the current lookup. For example, when captionText is absent, id was set to
        // 2131362552 just before, and that is the id the error message resolves.
        int id = 2131362119;
        missingId: {
            // Only its presence is checked; this view is not passed to the constructor, and the
            // same holds for viewMoreIcon and viewMoreIconBelowRestLayout.
            LatoTextView fullNameHeading = ViewBindings.findChildViewById(root, 2131362119);
            if (fullNameHeading == null) {
                break missingId;
            }

            id = 2131362186;
            AppCompatImageView headerUserIcon = ViewBindings.findChildViewById(root, 2131362186);
            if (headerUserIcon == null) {
                break missingId;
            }

            id = 2131362187;
            AppCompatImageView roomImage = ViewBindings.findChildViewById(root, 2131362187);
            if (roomImage == null) {
                break missingId;
            }

            id = 2131362227;
            LatoTextView fullname = ViewBindings.findChildViewById(root, 2131362227);
            if (fullname == null) {
                break missingId;
            }

            id = 2131362347;
            AppCompatImageView viewMoreIcon = ViewBindings.findChildViewById(root, 2131362347);
            if (viewMoreIcon == null) {
                break missingId;
            }

            id = 2131362522;
            LatoTextView rightSideTextDesignation = ViewBindings.findChildViewById(root, 2131362522);
            if (rightSideTextDesignation == null) {
                break missingId;
            }

            id = 2131362552;
            LatoTextView captionText = ViewBindings.findChildViewById(root, 2131362552);
            if (captionText == null) {
                break missingId;
            }

            id = 2131362800;
            RelativeLayout numberActionLayout = ViewBindings.findChildViewById(root, 2131362800);
            if (numberActionLayout == null) {
                break missingId;
            }

            id = 2131362805;
            LatoTextView numberIcon = ViewBindings.findChildViewById(root, 2131362805);
            if (numberIcon == null) {
                break missingId;
            }

            id = 2131363102;
            LatoTextView timeTextView = ViewBindings.findChildViewById(root, 2131363102);
            if (timeTextView == null) {
                break missingId;
            }

            id = 2131363158;
            LatoTextView timeText = ViewBindings.findChildViewById(root, 2131363158);
            if (timeText == null) {
                break missingId;
            }

            id = 2131363168;
            ProgressBar filterProgressBar = ViewBindings.findChildViewById(root, 2131363168);
            if (filterProgressBar == null) {
                break missingId;
            }

            id = 2131363685;
            AppCompatImageView viewMoreIconBelowRestLayout = ViewBindings.findChildViewById(root, 2131363685);
            if (viewMoreIconBelowRestLayout == null) {
                break missingId;
            }

            // Argument order must follow the constructor's parameter order; swapping two
            // LatoTextView slots would compile and bind the wrong views.
            return new ProfileCardBinding((LinearLayout) root, headerUserIcon, roomImage, fullname,
                    rightSideTextDesignation, captionText, numberActionLayout, numberIcon,
                    timeTextView, timeText, filterProgressBar);
        }
        // getResourceName throws Resources.NotFoundException instead if id has no resource entry.
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }}
