/*
 * Inflates the chat screen layout and exposes its main views as typed final fields. The static
 * inflate method is the only way to build an instance. It inflates the layout without a parent,
 * then checks in a fixed order that each required child id resolves to a view, handing three of
 * those views to other bindings' bind methods along the way. The first id that resolves to nothing
 * ends the checks and is reported by resource name in a NullPointerException. When all ids are
 * present, the private constructor stores the root and the kept views; most checked views are only
 * tested for presence and are not kept in fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class ChatScreenBinding implements ViewBinding {
  /**
   * Root of the inflated layout. getRoot returns it as a View and getRootLayout returns it as a
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final AppCompatImageView attachIcon;

  @NonNull
  public final FrameLayout emptyFrame;

  @NonNull
  public final AppCompatImageView avatarIcon;

  @NonNull
  public final AppCompatImageView backIcon;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final RelativeLayout composerPanel;

  @NonNull
  public final LatoTextView dateText;

  @NonNull
  public final LatoTextView nameText;

  @NonNull
  public final RelativeLayout searchPanel;

  @NonNull
  public final LatoTextView subtitleText;

  @NonNull
  public final LatoTextView timeText;

  @NonNull
  public final LatoTextView titleText;

  /**
   * Binding built from the toolbar child view during inflate, so the toolbar's own views are
   * reached through it rather than through this class.
   */
  @NonNull
  public final ConstraintDetailBinding toolbar;

  /**
   * Arguments arrive in a different order from the field declarations, so callers must match this
   * parameter list, not the field order. Only inflate calls it, with every view already checked
   * non-null.
   */
  private ChatScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout containerLayout, @NonNull ConstraintDetailBinding toolbar,
      @NonNull AppCompatImageView backIcon, @NonNull LatoTextView titleText,
      @NonNull LatoTextView subtitleText, @NonNull LinearLayout bottomBar,
      @NonNull FrameLayout emptyFrame, @NonNull RelativeLayout searchPanel,
      @NonNull LatoTextView dateText, @NonNull LatoTextView timeText,
      @NonNull AppCompatImageView attachIcon, @NonNull RelativeLayout composerPanel,
      @NonNull LatoTextView nameText, @NonNull AvatarView avatarView,
      @NonNull AppCompatImageView avatarIcon) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.toolbar = toolbar;
    this.backIcon = backIcon;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.bottomBar = bottomBar;
    this.emptyFrame = emptyFrame;
    this.searchPanel = searchPanel;
    this.dateText = dateText;
    this.timeText = timeText;
    this.attachIcon = attachIcon;
    this.composerPanel = composerPanel;
    this.nameText = nameText;
    this.avatarIcon = avatarIcon;
  }

  /**
   * Same object as getRoot, but typed as RelativeLayout so callers need no cast.
   */
  @NonNull
  public final RelativeLayout getRootLayout() {
    return rootView;
  }

  /**
   * Required by ViewBinding; returns the root view that the inflater produced.
   */
  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /**
   * No parent is given to the inflater, so the returned root is not attached anywhere until a
   * caller adds getRoot() to a container. A missing child throws instead of yielding a partly
   * filled binding.
   */
  @NonNull
  public static ChatScreenBinding inflate(@NonNull LayoutInflater inflater) {
    View rootView = inflater.inflate(2131558438, null, false);
    // Every required view is looked up in turn; id holds the first one that is missing.
    int id;
    // Labeled block: each failed lookup breaks out to the code after it, where id still holds the
    // id that failed. For example, if the container is found but the next lookup returns null, id
    // equals that next id when control reaches the exception.
    missingId: {
      id = 2131361832;
      RelativeLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = 2131361918;
      // Presence-only check: the view must exist, but no reference to it is kept.
      if ((RelativeLayout) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131361964;
      // Kept as a plain View because it is only handed to the toolbar binding below.
      View toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }
      // The toolbar binding is created before the later checks run, so a failure further down
      // discards it along with everything else.
      ConstraintDetailBinding toolbar = ConstraintDetailBinding.bind(toolbarView);

      id = 2131362107;
      if ((AppCompatImageView) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362173;
      if ((AppCompatImageView) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362179;
      if ((AppCompatImageView) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362191;
      // Views that the constructor stores are captured in locals like this one; the others are
      // tested and dropped.
      AppCompatImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = 2131362205;
      if ((AppCompatImageView) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362207;
      View blockedContactView = ViewBindings.findChildViewById(rootView, id);
      if (blockedContactView == null) {
        break missingId;
      }
      // The binding this call returns is not stored in any field.
      BlockedCustomerContactBinding.bind(blockedContactView);

      id = 2131362278;
      if ((FrameLayout) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362279;
      LatoTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362289;
      if ((RecyclerView) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362291;
      if ((SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362355;
      if ((RecyclerView) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362413;
      if ((LinearLayout) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362414;
      if ((FrameLayout) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362501;
      if ((LinearLayout) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362534;
      if ((LinearLayout) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362539;
      LatoTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131362625;
      if ((RecyclerView) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362689;
      if ((LatoTextView) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362691;
      if ((LatoTextView) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362692;
      if ((LatoTextView) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362693;
      if ((LinearLayout) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362701;
      if ((RelativeLayout) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362814;
      if ((LatoEditText) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362863;
      if ((RelativeLayout) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362897;
      if ((RelativeLayout) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362898;
      if ((AppCompatImageView) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362899;
      if ((AppCompatImageView) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362900;
      if ((AppCompatImageView) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362901;
      if ((RelativeLayout) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363069;
      if ((RelativeLayout) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363113;
      if ((LatoEditText) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363194;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = 2131363200;
      FrameLayout emptyFrame = ViewBindings.findChildViewById(rootView, id);
      if (emptyFrame == null) {
        break missingId;
      }

      id = 2131363217;
      RelativeLayout searchPanel = ViewBindings.findChildViewById(rootView, id);
      if (searchPanel == null) {
        break missingId;
      }

      id = 2131363233;
      if ((RelativeLayout) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363241;
      if ((LatoTextView) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363243;
      if ((LatoTextView) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363253;
      View relativeTitleView = ViewBindings.findChildViewById(rootView, id);
      if (relativeTitleView == null) {
        break missingId;
      }
      // As with the earlier included view, the returned binding is not stored.
      RelativeTitleBinding.bind(relativeTitleView);

      id = 2131363342;
      if ((LinearLayout) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363406;
      if ((AppCompatImageView) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363585;
      if ((RelativeLayout) ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363589;
      LatoTextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = 2131363592;
      LatoTextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = 2131363637;
      AppCompatImageView attachIcon = ViewBindings.findChildViewById(rootView, id);
      if (attachIcon == null) {
        break missingId;
      }

      id = 2131363640;
      RelativeLayout composerPanel = ViewBindings.findChildViewById(rootView, id);
      if (composerPanel == null) {
        break missingId;
      }

      id = 2131363641;
      LatoTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = 2131363680;
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = 2131363731;
      // Last check; getting past it means every required id was found, so the constructor receives
      // no nulls.
      AppCompatImageView avatarIcon = ViewBindings.findChildViewById(rootView, id);
      if (avatarIcon == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a RelativeLayout; otherwise a
      // ClassCastException is thrown here instead of the missing-view exception.
      return new ChatScreenBinding((RelativeLayout) rootView, containerLayout, toolbar,
          backIcon, titleText, subtitleText, bottomBar, emptyFrame, searchPanel, dateText,
          timeText, attachIcon, composerPanel, nameText, avatarView, avatarIcon);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package-qualified resource name for the message, and throws Resources.NotFoundException
    // instead if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view fails at inflation time instead of surfacing later as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
