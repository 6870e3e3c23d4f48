/*
 * Inflates a layout rooted at a ScrollView and exposes selected children through public final
 * fields, plus a nested SettingsToggleBinding for one subview. inflate checks every required ID in
 * order and throws NullPointerException naming the first one missing. It keeps only part of what
 * it finds. The private constructor then stores the views under field names that often differ from
 * the local names used in inflate. getRoot, getScrollRoot and the contentScroll field all refer to
 * the same ScrollView object.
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
 * Fields are public and final, so a screen reads them directly. Which view each field holds is
 * decided by the argument positions in inflate and the assignments in the constructor, not by the
 * names.
 */
public final class ProfileScreenBinding implements ViewBinding {
  @NonNull
  private final ScrollView scrollRoot;


  @NonNull
  public final LatoEditText nameInput;

  /**
   * Typed LatoTextView; the constructor fills it from its labelOne parameter.
   */
  @NonNull
  public final LatoTextView dividerOne;

  /**
   * Typed as a plain View; the constructor fills it from its dividerOne parameter.
   */
  @NonNull
  public final View labelOne;

  @NonNull
  public final LatoEditText emailInput;

  @NonNull
  public final LatoTextView labelTwo;

  @NonNull
  public final LinearLayout designationLayout;

  @NonNull
  public final View dividerTwo;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final AppCompatImageView editPhotoView;

  @NonNull
  public final LatoTextView titleView;

  @NonNull
  public final RelativeLayout emailParent;

  @NonNull
  public final LatoTextView footerText;

  /**
   * Since this is the root itself, anything done through this field, such as scrolling, acts on
   * the same view that getRoot returns.
   */
  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final LatoTextView saveButton;

  @NonNull
  public final SettingsToggleBinding headerBinding;

  @NonNull
  public final LinearLayout designationLabel;


  /**
   * Parameter names and field names cross in several places. Each assignment below, not the
   * parameter name, decides which field a view lands in.
   */
  private ProfileScreenBinding(@NonNull ScrollView scrollRoot, @NonNull LatoEditText nameInput, @NonNull LatoTextView labelOne, @NonNull View dividerOne, @NonNull LatoEditText emailInput, @NonNull LatoTextView labelTwo, @NonNull LinearLayout rowTwo, @NonNull View dividerTwo, @NonNull AvatarView avatar, @NonNull AppCompatImageView icon, @NonNull LatoTextView titleView, @NonNull RelativeLayout panel, @NonNull LatoTextView footerText, @NonNull ScrollView contentScroll, @NonNull LatoTextView closeIcon, @NonNull SettingsToggleBinding headerBinding, @NonNull LinearLayout footerLayout) {
    this.scrollRoot = scrollRoot;
    this.nameInput = nameInput;
    // The crossing matches the types: dividerOne is declared LatoTextView and labelOne is declared
    // View. Pairing each field with the parameter of the same name would therefore not compile.
    this.dividerOne = labelOne;
    this.labelOne = dividerOne;
    this.emailInput = emailInput;
    this.labelTwo = labelTwo;
    // designationLayout receives rowTwo, the LinearLayout that inflate finds under its own ID.
    this.designationLayout = rowTwo;
    this.dividerTwo = dividerTwo;
    this.avatar = avatar;
    this.editPhotoView = icon;
    this.titleView = titleView;
    this.emailParent = panel;
    this.footerText = footerText;
    this.contentScroll = contentScroll;
    this.saveButton = closeIcon;
    this.headerBinding = headerBinding;
    this.designationLabel = footerLayout;
  }

  @NonNull
  public final ScrollView getScrollRoot() {
    // Returns the root typed as ScrollView, so callers need no cast.
    return scrollRoot;
  }

  @NonNull
  @Override
  public final View getRoot() {
    return scrollRoot;
  }

  /**
   * Needs a non-null inflater; the returned tree has no parent until the caller attaches
   * getRoot().
   */
  @NonNull
  public static ProfileScreenBinding inflate(@NonNull final LayoutInflater inflater) {
    // Final without an initializer; each assignment is followed by a throw, so at most one
    // assignment executes per call.
    final int msg;
    // A null parent with attachToRoot false leaves the root without parent layout params until the
    // caller adds it to a container.
    View view = inflater.inflate(2131558455, null, false);


      // Checked for presence only. This LinearLayout and several other lookups below are not
      // passed to the constructor, yet inflation still fails if any of them is absent.
      LinearLayout rl_userDetailContainer = (LinearLayout) ViewBindings.findChildViewById(view, 2131361873);
      if(rl_userDetailContainer == null){
        msg = 2131361873;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LatoEditText nameInput = (LatoEditText) ViewBindings.findChildViewById(view, 2131361877);
      if(nameInput == null){
        msg = 2131361877;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LatoTextView labelOne = (LatoTextView) ViewBindings.findChildViewById(view, 2131361878);
      if(labelOne == null){
        msg = 2131361878;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      LinearLayout rl_profileUserNameContainer = (LinearLayout) ViewBindings.findChildViewById(view, 2131361879);
      if(rl_profileUserNameContainer == null){
        msg = 2131361879;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      // A plain View lookup, so a view of any type with this ID passes the check.
      View dividerOne = ViewBindings.findChildViewById(view, 2131361880);
      if(dividerOne == null){
        msg = 2131361880;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LatoEditText emailInput = (LatoEditText) ViewBindings.findChildViewById(view, 2131361881);
      if(emailInput == null){
        msg = 2131361881;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LatoTextView labelTwo = (LatoTextView) ViewBindings.findChildViewById(view, 2131361882);
      if(labelTwo == null){
        msg = 2131361882;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LinearLayout rowTwo = (LinearLayout) ViewBindings.findChildViewById(view, 2131361883);
      if(rowTwo == null){
        msg = 2131361883;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      View dividerTwo = ViewBindings.findChildViewById(view, 2131361884);
      if(dividerTwo == null){
        msg = 2131361884;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      LinearLayout
          llProfileImageContainer = (LinearLayout) ViewBindings.findChildViewById(view, 2131361935);
      if(llProfileImageContainer == null){
        msg = 2131361935;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      // The cast requires the view with this ID to be an AvatarView; a different type throws
      // ClassCastException, not the missing-view exception.
      AvatarView avatar = (AvatarView) ViewBindings.findChildViewById(view, 2131361938);
      if(avatar == null){
        msg = 2131361938;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LinearLayout tappablePhoto = (LinearLayout) ViewBindings.findChildViewById(view, 2131361945);
      if(tappablePhoto == null){
        msg = 2131361945;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      // Cast to FrameLayout although the local is named linearLayout. A LinearLayout under this ID
      // would throw ClassCastException.
      FrameLayout linearLayout = (FrameLayout) ViewBindings.findChildViewById(view, 2131362344);
      if(linearLayout == null){
        msg = 2131362344;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      AppCompatImageView
          iv_userPhoto = (AppCompatImageView) ViewBindings.findChildViewById(view, 2131362393);
      if(iv_userPhoto == null){
        msg = 2131362393;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LatoTextView cameraTextView = (LatoTextView) ViewBindings.findChildViewById(view, 2131362697);
      if(cameraTextView == null){
        msg = 2131362697;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      RelativeLayout photoPanel = (RelativeLayout) ViewBindings.findChildViewById(view, 2131362703);
      if(photoPanel == null){
        msg = 2131362703;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LatoTextView transcriptionName = (LatoTextView) ViewBindings.findChildViewById(view, 2131362974);
      if(transcriptionName == null){
        msg = 2131362974;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LatoTextView infoLabel = (LatoTextView) ViewBindings.findChildViewById(view, 2131363137);
      if(infoLabel == null){
        msg = 2131363137;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      RelativeLayout transcriptionPanel = (RelativeLayout) ViewBindings.findChildViewById(view, 2131363157);
      if(transcriptionPanel == null){
        msg = 2131363157;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }


      LatoTextView transcriptionInfo = (LatoTextView) ViewBindings.findChildViewById(view, 2131363271);
      if(transcriptionInfo == null){
        msg = 2131363271;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      // The root is cast before the remaining checks. A non-ScrollView root therefore throws
      // ClassCastException here, even if a later required child is also missing.
      ScrollView scrollView = (ScrollView)view;

      AppCompatImageView
      deleteItemsFromList = (AppCompatImageView) ViewBindings.findChildViewById(view, 2131363436);
      if(deleteItemsFromList == null){
        msg = 2131363436;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      AppCompatImageView
      imageView = (AppCompatImageView) ViewBindings.findChildViewById(view, 2131363646);
      if(imageView == null){
        msg = 2131363646;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      // Looked up as a LatoTextView; the constructor stores it as saveButton.
      LatoTextView
      backArrow = (LatoTextView) ViewBindings.findChildViewById(view, 2131363647);
      if(backArrow == null){
        msg = 2131363647;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      LatoTextView headerLabel = (LatoTextView) ViewBindings.findChildViewById(view, 2131363777);
      if(headerLabel == null){
        msg = 2131363777;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      // Fetched as a plain View and wrapped on the next line. Any exception from bind propagates
      // out of inflate unchanged.
      View settingsToggle = ViewBindings.findChildViewById(view, 2131363778);
      if(settingsToggle == null){
        msg = 2131363778;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      SettingsToggleBinding headerBinding = SettingsToggleBinding.bind(settingsToggle);


      // Last required check; the LinearLayout found here is passed in the final constructor
      // position.
      LinearLayout deleteContact = (LinearLayout) ViewBindings.findChildViewById(view, 2131363779);
      if(deleteContact == null){
        msg = 2131363779;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      ScrollView mainContainer = scrollView;
      // The mapping is not by name: editPhotoView gets iv_userPhoto, titleView gets cameraTextView, emailParent
      // gets transcriptionPanel, footerText gets transcriptionInfo, saveButton gets backArrow, and
      // designationLabel gets deleteContact. The root is passed twice, as scrollRoot and as
      // contentScroll.
      return new ProfileScreenBinding(mainContainer, nameInput, labelOne,
          dividerOne, emailInput, labelTwo, rowTwo, dividerTwo,
          avatar, iv_userPhoto, cameraTextView, transcriptionPanel,
          transcriptionInfo, mainContainer, backArrow, headerBinding, deleteContact);

  }
}
