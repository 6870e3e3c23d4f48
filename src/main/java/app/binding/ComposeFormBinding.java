/*
 * Inflates the compose form layout without a parent, checks that thirteen child views exist, and
 * keeps the root plus four of them as fields. The lookups run in a fixed order inside a labeled
 * block, and the first absent view stops the scan and is named in the thrown exception.
 * getRootLayout and getRoot return the same root layout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class ComposeFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;
  @NonNull
  public final LatoEditText input;
  @NonNull
  public final View divider;
  @NonNull
  public final AppCompatImageView icon;
  @NonNull
  public final LatoTextView hint;

  private ComposeFormBinding(@NonNull final LinearLayout rootLayout,
      @NonNull final LatoEditText input, @NonNull final View divider,
      @NonNull final AppCompatImageView icon, @NonNull final LatoTextView hint) {
    this.rootLayout = rootLayout;
    this.input = input;
    this.divider = divider;
    this.icon = icon;
    this.hint = hint;
  }

  @NonNull public final LinearLayout getRootLayout() {
    return rootLayout;
  }

  @NonNull
  public static ComposeFormBinding inflate(@NonNull final LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the root's layout_ attributes are not applied
    // until the caller adds it to a parent.
    final View view = inflater.inflate(2131558453, null, false);
    // Holds the ID of the lookup in progress, so after a break it names exactly the view that was
    // missing.
    int id;
    // Every null check breaks to just past this block; the return inside runs only when all
    // thirteen views are found.
    missingId: {
      id = 2131361872;
      final AppCompatImageView actionChat = ViewBindings.findChildViewById(view, id);
      if (actionChat == null) {
        break missingId;
      }
      id = 2131361886;
      final LatoEditText input = ViewBindings.findChildViewById(view, id);
      if (input == null) {
        break missingId;
      }
      id = 2131361887;
      final LatoTextView insertTextButton = ViewBindings.findChildViewById(view, id);
      if (insertTextButton == null) {
        break missingId;
      }
      id = 2131361888;
      final RelativeLayout insertTextButtonHeader = ViewBindings.findChildViewById(view, id);
      if (insertTextButtonHeader == null) {
        break missingId;
      }
      id = 2131361889;
      final LatoTextView subject = ViewBindings.findChildViewById(view, id);
      if (subject == null) {
        break missingId;
      }
      id = 2131361890;
      final View divider = ViewBindings.findChildViewById(view, id);
      if (divider == null) {
        break missingId;
      }
      id = 2131361891;
      final AppCompatImageView errorTxt = ViewBindings.findChildViewById(view, id);
      if (errorTxt == null) {
        break missingId;
      }
      id = 2131362189;
      final AppCompatImageView icon = ViewBindings.findChildViewById(view, id);
      if (icon == null) {
        break missingId;
      }
      id = 2131362320;
      final RelativeLayout mailTemplate = ViewBindings.findChildViewById(view, id);
      if (mailTemplate == null) {
        break missingId;
      }
      id = 2131362506;
      final LatoTextView name = ViewBindings.findChildViewById(view, id);
      if (name == null) {
        break missingId;
      }
      id = 2131363282;
      final ScrollView scroll = ViewBindings.findChildViewById(view, id);
      if (scroll == null) {
        break missingId;
      }
      id = 2131363682;
      final LinearLayout toFixedGroupLayout = ViewBindings.findChildViewById(view, id);
      if (toFixedGroupLayout == null) {
        break missingId;
      }
      id = 2131363701;
      final LatoTextView userList = ViewBindings.findChildViewById(view, id);
      if (userList == null) {
        break missingId;
      }
      // The view found as name is stored in the hint field; the cast assumes the layout root is a
      // LinearLayout and throws ClassCastException otherwise.
      return new ComposeFormBinding((LinearLayout) view, input, divider, icon, name);
    }
    // getResourceName gives the readable package:type/entry form of the ID, so the error names the
    // view rather than a raw number; for example, a missing subject view reports its own entry
    // name.
    final String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }
}
