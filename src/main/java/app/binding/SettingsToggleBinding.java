/*
 * Binds an already inflated settings row. Six child views are checked in order, and the first
 * missing one raises a NullPointerException that names it.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.customviews.NonScrollListView;

/**
 * Only the root and addWorkingHoursView are kept. The other five lookups only check that the views are present.
 */
public final class SettingsToggleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;
  @NonNull
  public final LatoTextView addWorkingHoursView;

  private SettingsToggleBinding(@NonNull final LinearLayout rootLayout,
      @NonNull final LatoTextView label) {
    this.rootLayout = rootLayout;
    // The view looked up as label is exposed under the name addWorkingHoursView.
    this.addWorkingHoursView = label;
  }

  @NonNull public final LinearLayout getRootLayout() {
    return rootLayout;
  }

  @NonNull
  public static SettingsToggleBinding bind(@NonNull final View view) {
    int id;
    // Each null check breaks out with id set to the failing lookup, so the order here decides
    // which of several missing views gets reported.
    missingId: {
      id = 2131362006;
      final LinearLayout container = ViewBindings.findChildViewById(view, id);
      if (container == null) {
        break missingId;
      }
      id = 2131362106;
      final LatoTextView label = ViewBindings.findChildViewById(view, id);
      if (label == null) {
        break missingId;
      }
      id = 2131362905;
      final LatoTextView settings = ViewBindings.findChildViewById(view, id);
      if (settings == null) {
        break missingId;
      }
      id = 2131363568;
      final LatoTextView text1 = ViewBindings.findChildViewById(view, id);
      if (text1 == null) {
        break missingId;
      }
      id = 2131363774;
      final SwitchCompat toggle = ViewBindings.findChildViewById(view, id);
      if (toggle == null) {
        break missingId;
      }
      id = 2131363780;
      final NonScrollListView toggles = ViewBindings.findChildViewById(view, id);
      if (toggles == null) {
        break missingId;
      }
      return new SettingsToggleBinding((LinearLayout) view, label);
    }
    // getResourceName converts the held ID into package:type/entry form for the message.
    final String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }
}
