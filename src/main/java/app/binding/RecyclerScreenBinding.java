/*
 * Inflates a large screen layout and exposes 24 of its views as typed public fields. These include
 * texts, images, an edit field, a progress bar and a RecyclerView. The private constructor leaves
 * the static inflate as the only entry point. It checks 27 child ids in a fixed sequence, keeping
 * 24 views and only requiring the other three to exist. It then builds the binding from those 24
 * views in the constructor's parameter order, or throws a NullPointerException naming the first
 * missing id. The binding keeps no other state and does no wiring: it only locates views for the
 * caller to configure.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class RecyclerScreenBinding implements ViewBinding {
    /**
     * The inflated root itself, which both getRoot and getRootLayout return.
     */
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final LatoTextView emptyStateText;

    @NonNull
    public final LatoTextView subtitleText;

    @NonNull
    public final LatoTextView titleText;

    @NonNull
    public final LatoTextView dateText;

    @NonNull
    public final LatoTextView timeText;

    @NonNull
    public final LatoTextView statusText;

    @NonNull
    public final AppCompatImageView avatarImage;

    @NonNull
    public final RelativeLayout actionsLayout;

    @NonNull
    public final LatoTextView nameText;

    @NonNull
    public final AppCompatImageView iconImage;

    @NonNull
    public final LatoTextView countText;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * Only located here; no adapter or layout manager is set by this binding, so the caller must
     * configure it before it shows items.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final LatoTextView footerText;

    @NonNull
    public final AppCompatImageView closeImage;

    @NonNull
    public final LatoTextView messageText;

    @NonNull
    public final LatoTextView hintText;

    @NonNull
    public final LatoTextView detailText;

    @NonNull
    public final LatoTextView captionText;

    /**
     * The only editable field in the binding; every other text view is exposed as a LatoTextView.
     */
    @NonNull
    public final LatoEditText inputEditText;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final LatoTextView secondaryText;

    @NonNull
    public final LatoTextView tertiaryText;

    /**
     * Private, and reached only from inflate after all 27 lookups succeeded. Its 25 parameters are
     * positional, so the constructor call in inflate must list the views in exactly this order.
     * Swapping two views of the same type would compile but bind the wrong views.
     */
    private RecyclerScreenBinding(
            @NonNull LinearLayout rootLayout,
            @NonNull LatoTextView emptyStateText,
            @NonNull LatoTextView subtitleText,
            @NonNull LatoTextView titleText,
            @NonNull LatoTextView dateText,
            @NonNull LatoTextView timeText,
            @NonNull LatoTextView statusText,
            @NonNull AppCompatImageView avatarImage,
            @NonNull RelativeLayout actionsLayout,
            @NonNull LatoTextView nameText,
            @NonNull AppCompatImageView iconImage,
            @NonNull LatoTextView countText,
            @NonNull LinearLayout contentLayout,
            @NonNull ProgressBar progressBar,
            @NonNull RecyclerView recyclerView,
            @NonNull LatoTextView footerText,
            @NonNull AppCompatImageView closeImage,
            @NonNull LatoTextView messageText,
            @NonNull LatoTextView hintText,
            @NonNull LatoTextView detailText,
            @NonNull LatoTextView captionText,
            @NonNull LatoEditText inputEditText,
            @NonNull LinearLayout bottomLayout,
            @NonNull LatoTextView secondaryText,
            @NonNull LatoTextView tertiaryText
    ) {
        this.rootLayout = rootLayout;
        this.emptyStateText = emptyStateText;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.dateText = dateText;
        this.timeText = timeText;
        this.statusText = statusText;
        this.avatarImage = avatarImage;
        this.actionsLayout = actionsLayout;
        this.nameText = nameText;
        this.iconImage = iconImage;
        this.countText = countText;
        this.contentLayout = contentLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.footerText = footerText;
        this.closeImage = closeImage;
        this.messageText = messageText;
        this.hintText = hintText;
        this.detailText = detailText;
        this.captionText = captionText;
        this.inputEditText = inputEditText;
        this.bottomLayout = bottomLayout;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
    }

    /**
     * Returns the same object as getRoot, typed as LinearLayout so callers can use layout methods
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
    public static RecyclerScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent and attachToRoot false, so the returned tree is detached and the
        // caller must attach getRoot.
        View rootView = inflater.inflate(2131558461, null, false);

        // Every required view must exist; otherwise the id of the first missing one is reported
        int id;
        missingId:
        {
            id = 2131361799;
            LatoTextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
            if (emptyStateText == null) {
                break missingId;
            }

            id = 2131361860;
            // Only presence is checked; the layout must contain this view for inflate to succeed,
            // but no field keeps it.
            RelativeLayout holder = ViewBindings.findChildViewById(rootView, id);
            if (holder == null) {
                break missingId;
            }

            id = 2131361861;
            LatoTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = 2131361975;
            LatoTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131361983;
            LatoTextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = 2131361984;
            LatoTextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = 2131361986;
            LatoTextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = 2131362126;
            // Checked before the next lookup even though its id is numerically higher. If both are
            // missing, this one is the one reported, because the first failure in check order
            // wins.
            AppCompatImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = 2131362125;
            RelativeLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
            if (actionsLayout == null) {
                break missingId;
            }

            id = 2131362127;
            // Required but not exposed; its absence makes inflate throw before the remaining
            // lookups run.
            RelativeLayout imageHolderLayout = ViewBindings.findChildViewById(rootView, id);
            if (imageHolderLayout == null) {
                break missingId;
            }

            id = 2131362731;
            LatoTextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = 2131362732;
            // Another view whose presence is required but which no field holds.
            RelativeLayout chooserLayout = ViewBindings.findChildViewById(rootView, id);
            if (chooserLayout == null) {
                break missingId;
            }

            id = 2131362733;
            AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = 2131362734;
            LatoTextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            id = 2131362735;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = 2131362736;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = 2131362737;
            // A layout that declares this id with a view of another type still returns it here, so
            // such a mismatch surfaces as a ClassCastException instead of the missing-id message.
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = 2131362738;
            LatoTextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = 2131362739;
            AppCompatImageView closeImage = ViewBindings.findChildViewById(rootView, id);
            if (closeImage == null) {
                break missingId;
            }

            id = 2131362740;
            LatoTextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = 2131362877;
            LatoTextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = 2131362878;
            LatoTextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = 2131362879;
            LatoTextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = 2131363297;
            // Looked up as LatoEditText; callers read the user's input through this field.
            LatoEditText inputEditText = ViewBindings.findChildViewById(rootView, id);
            if (inputEditText == null) {
                break missingId;
            }

            id = 2131363696;
            LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = 2131363707;
            LatoTextView secondaryText = ViewBindings.findChildViewById(rootView, id);
            if (secondaryText == null) {
                break missingId;
            }

            id = 2131363708;
            // The 27th and final check; passing it means every required view exists.
            LatoTextView tertiaryText = ViewBindings.findChildViewById(rootView, id);
            if (tertiaryText == null) {
                break missingId;
            }

            // The arguments follow the constructor's parameter order. The three presence-only
            // views are left out, so the root plus 24 views make up its 25 arguments.
            return new RecyclerScreenBinding(
                    (LinearLayout) rootView,
                    emptyStateText,
                    subtitleText,
                    titleText,
                    dateText,
                    timeText,
                    statusText,
                    avatarImage,
                    actionsLayout,
                    nameText,
                    iconImage,
                    countText,
                    contentLayout,
                    progressBar,
                    recyclerView,
                    footerText,
                    closeImage,
                    messageText,
                    hintText,
                    detailText,
                    captionText,
                    inputEditText,
                    bottomLayout,
                    secondaryText,
                    tertiaryText
            );
        }


        // Only a break reaches this line, so id still holds the lookup that failed. For example,
        // with everything present up to the progress bar but the RecyclerView missing, the
        // RecyclerView's resource name is reported.
        String missingId = rootView.getResources().getResourceName(id);

        // Callers that want to handle a malformed layout must catch NullPointerException, since
        // that is the type thrown.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
