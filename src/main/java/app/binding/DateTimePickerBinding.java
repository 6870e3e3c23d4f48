/*
 * Binds an existing view that holds a date-and-time picker with cancel, set, status and title text
 * views. bind checks in order that each of the five children exists and throws a
 * NullPointerException naming the first missing id. When all are found it keeps only the root, so
 * no child reference is stored.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

public final class DateTimePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private DateTimePickerBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /**
   * Takes an already inflated view rather than inflating one. That view must be a LinearLayout, or
   * the final cast fails.
   */
  @NonNull
  public static DateTimePickerBinding bind(@NonNull View rootView) {
    // Every required view is looked up in turn; id holds the first one that is missing.
    int id;
    // Each lookup breaks out on null, leaving id at the failed id for the message below.
    missingId: {
      id = 2131362430;
      SingleDateAndTimePicker picker = ViewBindings.findChildViewById(rootView, id);
      if (picker == null) {
        break missingId;
      }

      id = 2131362706;
      LatoTextView tvCancelChatDateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelChatDateTime == null) {
        break missingId;
      }

      id = 2131363334;
      LatoTextView tvSetChatDateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSetChatDateTime == null) {
        break missingId;
      }

      id = 2131363367;
      LatoTextView tvStatusText = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusText == null) {
        break missingId;
      }

      id = 2131363479;
      LatoTextView tvTitleChatShedule = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleChatShedule == null) {
        break missingId;
      }

      return new DateTimePickerBinding((LinearLayout) rootView);
    }
    // getResourceName turns the numeric id into its qualified resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
