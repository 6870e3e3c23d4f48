/*
 * Inflates one layout resource and resolves its child views by ID into public final fields, so a
 * screen can use them without its own lookups. The static inflate method is the only way to build
 * an instance. It inflates the layout and looks up each required child in a fixed order. It throws
 * NullPointerException naming the first ID it cannot find, then passes the found views to the
 * private constructor. Several lookups serve only as presence checks, and one found subview is
 * wrapped by SettingsToggleBinding.bind as a nested binding. getRoot and getScrollRoot both return
 * the inflated ScrollView.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * Implements ViewBinding so generic code can take getRoot() and attach the tree; every field is
 * final and is set exactly once, in the private constructor.
 */
public final class FormScreenBinding implements ViewBinding {
  /**
   * Root of the inflated tree; kept private and reached through getRoot and getScrollRoot, which
   * both return this same object.
   */
  @NonNull
  private final ScrollView scrollRoot;


  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LatoEditText firstInput;

  @NonNull
  public final LinearLayout firstRow;

  @NonNull
  public final LinearLayout secondRow;

  @NonNull
  public final LatoEditText secondInput;

  @NonNull
  public final LinearLayout thirdRow;

  @NonNull
  public final LinearLayout fourthRow;

  @NonNull
  public final LatoEditText thirdInput;

  @NonNull
  public final LinearLayout footerLayout;

  /**
   * Held as a plain View, like the other two dividers, so only View methods are available on it
   * without a cast.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;


  /**
   * Nested binding built in inflate from a subview found under its own ID; the views inside that
   * subview are reached through this object rather than through fields of this class.
   */
  @NonNull
  public final SettingsToggleBinding headerBinding;

  @NonNull
  public final LatoTextView titleView;

  @NonNull
  public final LatoTextView subtitleView;

  @NonNull
  public final LatoTextView actionText;


  /**
   * Takes 17 arguments in an order that differs from the field declaration order. Arguments are
   * positional and many share a type, so two swapped LinearLayout or LatoTextView arguments would
   * still compile and would silently bind the wrong views.
   */
  private FormScreenBinding(@NonNull ScrollView scrollRoot, @NonNull LatoTextView titleView, @NonNull LinearLayout container, @NonNull LatoEditText firstInput, @NonNull LinearLayout firstRow, @NonNull LinearLayout secondRow, @NonNull LatoEditText secondInput, @NonNull LinearLayout thirdRow, @NonNull LinearLayout fourthRow, @NonNull LatoEditText thirdInput, @NonNull LatoTextView subtitleView, @NonNull LinearLayout footerLayout, @NonNull View divider1, @NonNull View divider2, @NonNull View divider3, @NonNull LatoTextView actionText, @NonNull SettingsToggleBinding headerBinding) {
    this.scrollRoot = scrollRoot;
    this.titleView = titleView;
    this.container = container;
    this.firstInput = firstInput;
    this.firstRow = firstRow;
    this.secondRow = secondRow;
    this.secondInput = secondInput;
    this.thirdRow = thirdRow;
    this.fourthRow = fourthRow;
    this.thirdInput = thirdInput;
    this.subtitleView = subtitleView;
    this.footerLayout = footerLayout;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.actionText = actionText;
    this.headerBinding = headerBinding;
  }

  @NonNull
  public final ScrollView getScrollRoot() {
    // Returns the root typed as ScrollView, so callers can scroll it without casting the result of
    // getRoot.
    return scrollRoot;
  }

  @NonNull
  @Override
  public final View getRoot() {
    // Same object as getScrollRoot, typed as View to satisfy the ViewBinding contract.
    return scrollRoot;
  }

  /**
   * Needs a non-null inflater. The returned tree is not attached to any parent, so the caller must
   * add getRoot() to a container or set it as content.
   */
  @NonNull
  public static FormScreenBinding inflate(@NonNull final LayoutInflater inflate) {
    // Declared final without an initializer. Every assignment sits in a branch that ends in throw,
    // so at most one assignment runs per call and the compiler accepts the repeated assignments.
    final int msg;
    // A null parent with attachToRoot false creates the root without parent layout params, so its
    // layout width and height attributes take effect only once the caller adds it to a parent.
    View view = inflate.inflate(2131558454, null, false);


      // findChildViewById searches the children of the inflated root and returns null when no view
      // has the ID. The cast throws ClassCastException if a view with this ID exists but is not a
      // LatoTextView.
      LatoTextView titleView = (LatoTextView) ViewBindings.findChildViewById(view, 2131361834);
      if(titleView == null){
        msg = 2131361834;
        // getResourceName turns the numeric ID into its package:type/entry name, so the message
        // says which view is missing. It throws Resources.NotFoundException instead if the ID is
        // not a known resource.
        String name = view.getResources().getResourceName(msg);
        // Checks run top to bottom and stop at the first missing view, so a layout lacking several
        // required IDs reports only the earliest one in this order.
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LinearLayout container = (LinearLayout) ViewBindings.findChildViewById(view, 2131361837);
      if(container == null){
        msg = 2131361837;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LatoEditText firstInput = (LatoEditText) ViewBindings.findChildViewById(view, 2131361838);
      if(firstInput == null){
        msg = 2131361838;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LinearLayout firstRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131361839);
      if(firstRow == null){
        msg = 2131361839;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LinearLayout secondRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131361840);
      if(secondRow == null){
        msg = 2131361840;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LatoEditText secondInput = (LatoEditText) ViewBindings.findChildViewById(view, 2131361841);
      if(secondInput == null){
        msg = 2131361841;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LinearLayout thirdRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131361842);
      if(thirdRow == null){
        msg = 2131361842;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LinearLayout fourthRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131361843);
      if(fourthRow == null){
        msg = 2131361843;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LatoEditText thirdInput = (LatoEditText) ViewBindings.findChildViewById(view, 2131361866);
      if(thirdInput == null){
        msg = 2131361866;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      // This view and several below are found and checked but never passed to the constructor.
      // Their only effect is that inflate fails when the layout lacks them, so removing such a
      // view from the layout breaks inflation until its check here is removed too.
      LatoTextView tv_addProjectName = (LatoTextView) ViewBindings.findChildViewById(view, 2131361867);
      if(tv_addProjectName == null){
        msg = 2131361867;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      RelativeLayout rl_addNewNameContainer = (RelativeLayout) ViewBindings.findChildViewById(view, 2131361868);
      if(rl_addNewNameContainer == null){
        msg = 2131361868;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      LinearLayout
          ll_projectNameContainer = (LinearLayout) ViewBindings.findChildViewById(view, 2131361873);

      if(ll_projectNameContainer == null){
        msg = 2131361873;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      LatoTextView
            subtitleView = (LatoTextView) ViewBindings.findChildViewById(view, 2131361876);

      if(subtitleView == null){
        msg = 2131361876;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      LatoTextView
          textView = (LatoTextView) ViewBindings.findChildViewById(view, 2131361878);

      if(textView == null){
        msg = 2131361878;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      LinearLayout footerLayout = (LinearLayout) ViewBindings.findChildViewById(view, 2131361879);
      if(footerLayout == null){
        msg = 2131361879;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      // Looked up as a plain View, so no cast can fail here; a view of any type with this ID
      // satisfies the check.
      View divider1 = ViewBindings.findChildViewById(view, 2131361880);
      if(divider1 == null){
        msg = 2131361880;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LatoTextView labelView = (LatoTextView) ViewBindings.findChildViewById(view, 2131361882);

      if(labelView == null){
        msg = 2131361882;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      View divider2 = ViewBindings.findChildViewById(view, 2131361884);
      if(divider2 == null){
        msg = 2131361884;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      LatoTextView userNameTextView = (LatoTextView) ViewBindings.findChildViewById(view, 2131361912);

      if(userNameTextView == null){
        msg = 2131361912;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      // The cast requires the layout to declare an AvatarView, or a subclass of it, under this ID.
      AvatarView avatarView = (AvatarView) ViewBindings.findChildViewById(view, 2131361938);

      if(avatarView == null){
        msg = 2131361938;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      AppCompatImageView
          imageView = (AppCompatImageView) ViewBindings.findChildViewById(view, 2131362064);

      if(imageView == null){
        msg = 2131362064;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      FrameLayout
          fl_addNewProjectContainer = (FrameLayout) ViewBindings.findChildViewById(view, 2131362344);
      if(fl_addNewProjectContainer == null){
        msg = 2131362344;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      LatoTextView tv_timeZone = (LatoTextView) ViewBindings.findChildViewById(view, 2131362697);

      if(tv_timeZone == null){
        msg = 2131362697;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      RelativeLayout timezoneContainer = (RelativeLayout) ViewBindings.findChildViewById(view, 2131362703);

      if(timezoneContainer == null){
        msg = 2131362703;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      LatoTextView tv_useDeviceTimeZone = (LatoTextView) ViewBindings.findChildViewById(view, 2131362974);

      if(tv_useDeviceTimeZone == null){
        msg = 2131362974;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      RelativeLayout rl_rowContainer = (RelativeLayout) ViewBindings.findChildViewById(view, 2131363157);

      if(rl_rowContainer == null){
        msg = 2131363157;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      View divider3 = ViewBindings.findChildViewById(view, 2131363162);
      if(divider3 == null){
        msg = 2131363162;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      LatoTextView hintText = (LatoTextView) ViewBindings.findChildViewById(view, 2131363163);

      if(hintText == null){
        msg = 2131363163;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      LatoTextView actionText = (LatoTextView) ViewBindings.findChildViewById(view, 2131363270);

      if(actionText == null){
        msg = 2131363270;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      AppCompatImageView iv_accountEditActive = (AppCompatImageView) ViewBindings.findChildViewById(view, 2131363646);

      if(iv_accountEditActive == null){
        msg = 2131363646;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      AppCompatImageView iv_accountEditInActive = (AppCompatImageView) ViewBindings.findChildViewById(view, 2131363647);

      if(iv_accountEditInActive == null){
        msg = 2131363647;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      // Fetched as a plain View because it is only wrapped, not stored directly. Any exception
      // from bind on the next line propagates out of inflate unchanged.
      View settingsToggle = ViewBindings.findChildViewById(view, 2131363776);
      if(settingsToggle == null){
        msg = 2131363776;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      // The nested binding is created before the last presence check below. If that later view is
      // missing, this binding is discarded along with the exception.
      SettingsToggleBinding headerBinding = SettingsToggleBinding.bind(settingsToggle);

      LatoTextView bottomText = (LatoTextView) ViewBindings.findChildViewById(view, 2131363777);
      if(bottomText == null){
        msg = 2131363777;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      // The root itself must be a ScrollView. Because the cast comes after all child checks, a
      // wrong root type shows up as ClassCastException only once every required child has been
      // found.
      ScrollView scrollView = (ScrollView)view;
      // Argument order must match the constructor parameter list, not the field list. For example,
      // subtitleView goes eleventh, right after thirdInput, although its field is declared after
      // titleView.
      return new FormScreenBinding(scrollView, titleView, container, firstInput,
          firstRow, secondRow, secondInput, thirdRow, fourthRow, thirdInput,
          subtitleView, footerLayout, divider1,divider2, divider3,
          actionText, headerBinding);

  }
}
