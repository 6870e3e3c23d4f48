/*
 * Inflates the contact item layout and verifies that sixteen child views are present, but keeps
 * only the root. The lookups serve only as presence checks: the first missing view ends the scan
 * and raises a NullPointerException naming it, so a layout that lacks one of these IDs fails at
 * inflation. getContainer and getRoot both return the root layout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class ContactItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  /**
   * Only the root is stored; no child reference outlives inflate.
   */
  private ContactItemBinding(@NonNull final LinearLayout rootLayout) {
    this.rootLayout = rootLayout;
  }

  @NonNull public final LinearLayout getContainer() {
    return rootLayout;
  }

  @NonNull
  public static ContactItemBinding inflate(@NonNull final LayoutInflater inflater) {
    // Inflated without a parent and not attached, so the caller decides where the root goes, and
    // its layout_ attributes wait until then.
    final View view = inflater.inflate(2131558763, null, false);
    int id;
    // Each lookup sets id before testing for null, so a break leaves id pointing at the absent
    // view. The order of these lookups decides which view is reported when several are gone.
    missingId: {
      id = 2131362308;
      final AppCompatImageView clickDownArrow = ViewBindings.findChildViewById(view, id);
      if (clickDownArrow == null) {
        break missingId;
      }
      id = 2131362655;
      final RelativeLayout contactItemTheme = ViewBindings.findChildViewById(view, id);
      if (contactItemTheme == null) {
        break missingId;
      }
      id = 2131362705;
      final LatoTextView contactItemTime = ViewBindings.findChildViewById(view, id);
      if (contactItemTime == null) {
        break missingId;
      }
      id = 2131362746;
      final RelativeLayout contactSelectedItem = ViewBindings.findChildViewById(view, id);
      if (contactSelectedItem == null) {
        break missingId;
      }
      id = 2131363303;
      final LinearLayout defaultContacts = ViewBindings.findChildViewById(view, id);
      if (defaultContacts == null) {
        break missingId;
      }
      id = 2131363344;
      final RelativeLayout profileIconSelectedItem = ViewBindings.findChildViewById(view, id);
      if (profileIconSelectedItem == null) {
        break missingId;
      }
      id = 2131363373;
      final LinearLayout stackContactOrderSelectedItem = ViewBindings.findChildViewById(view, id);
      if (stackContactOrderSelectedItem == null) {
        break missingId;
      }
      id = 2131363692;
      final AvatarView stackContactProfileSelectedItem = ViewBindings.findChildViewById(view, id);
      if (stackContactProfileSelectedItem == null) {
        break missingId;
      }
      id = 2131363693;
      final LinearLayout stackContactSelectedItem = ViewBindings.findChildViewById(view, id);
      if (stackContactSelectedItem == null) {
        break missingId;
      }
      id = 2131363694;
      final LatoTextView stackContactTimeSelectedItem = ViewBindings.findChildViewById(view, id);
      if (stackContactTimeSelectedItem == null) {
        break missingId;
      }
      id = 2131363710;
      final AvatarView stackFromEmailIdSelectedItem = ViewBindings.findChildViewById(view, id);
      if (stackFromEmailIdSelectedItem == null) {
        break missingId;
      }
      id = 2131363711;
      final LinearLayout stackProfileNameSelectedItem = ViewBindings.findChildViewById(view, id);
      if (stackProfileNameSelectedItem == null) {
        break missingId;
      }
      id = 2131363712;
      final LatoTextView stackSelectedItemEmailId = ViewBindings.findChildViewById(view, id);
      if (stackSelectedItemEmailId == null) {
        break missingId;
      }
      id = 2131363714;
      final AvatarView stackThirdAvatar = ViewBindings.findChildViewById(view, id);
      if (stackThirdAvatar == null) {
        break missingId;
      }
      id = 2131363715;
      final LinearLayout stackThirdContainer = ViewBindings.findChildViewById(view, id);
      if (stackThirdContainer == null) {
        break missingId;
      }
      id = 2131363716;
      final LatoTextView stackThirdText = ViewBindings.findChildViewById(view, id);
      if (stackThirdText == null) {
        break missingId;
      }
      // The root cast is not checked against the layout; a root that is not a LinearLayout throws
      // ClassCastException here, after all sixteen checks have passed.
      return new ContactItemBinding((LinearLayout) view);
    }
    // Reached only by a break; the ID becomes a resource name in package:type/entry form, so the
    // message identifies the view.
    final String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }
}
