/*
 * Binds an already inflated header row by checking for five child views and keeping the root plus
 * three of them. The first absent view stops the checks and throws a NullPointerException carrying
 * that view's resource name.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class HeaderRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;
  @NonNull
  public final RelativeLayout toolbar;
  @NonNull
  public final View divider;
  @NonNull
  public final AppCompatImageView icon;

  private HeaderRowBinding(@NonNull final LinearLayout rootLayout,
      @NonNull final RelativeLayout toolbar, @NonNull final View divider,
      @NonNull final AppCompatImageView icon) {
    this.rootLayout = rootLayout;
    this.toolbar = toolbar;
    this.divider = divider;
    this.icon = icon;
  }

  @NonNull public final LinearLayout getRootLayout() {
    return rootLayout;
  }

  @NonNull
  public static HeaderRowBinding bind(@NonNull final View view) {
    int id;
    // headerTitle and layout are looked up only to confirm they exist; they are not stored.
    missingId: {
      id = 2131362178;
      final RelativeLayout btnGroups = ViewBindings.findChildViewById(view, id);
      if (btnGroups == null) {
        break missingId;
      }
      id = 2131362301;
      final View divider = ViewBindings.findChildViewById(view, id);
      if (divider == null) {
        break missingId;
      }
      id = 2131363462;
      final LatoTextView headerTitle = ViewBindings.findChildViewById(view, id);
      if (headerTitle == null) {
        break missingId;
      }
      id = 2131363466;
      final AppCompatImageView icon = ViewBindings.findChildViewById(view, id);
      if (icon == null) {
        break missingId;
      }
      id = 2131363469;
      final LinearLayout layout = ViewBindings.findChildViewById(view, id);
      if (layout == null) {
        break missingId;
      }
      // The view found as btnGroups becomes the toolbar field.
      return new HeaderRowBinding((LinearLayout) view, btnGroups, divider, icon);
    }
    // id still holds the value set just before the failed lookup, so the message names that view.
    final String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }
}
