/*
 * Wraps an already inflated LinearLayout as a ViewBinding after confirming that one required
 * LatoTextView child is present. bind throws NullPointerException naming the missing ID, or
 * ClassCastException if the view is not a LinearLayout.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class SimpleTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;


  private SimpleTextBinding(@NonNull LinearLayout rootLayout) {
    this.rootLayout = rootLayout;
  }

  @NonNull
  @Override
  public final View getRoot() {
    return rootLayout;
  }

  /**
   * Binds a view the caller already owns instead of inflating one, so attaching it to a parent is
   * the caller's concern.
   */
  @NonNull
  public static SimpleTextBinding bind(@NonNull final View view) {
    final int msg;

    // The text view is required in the layout but not kept by the binding
    LatoTextView textView = (LatoTextView) ViewBindings.findChildViewById(view, 2131363760);

    if(textView == null){
      msg = 2131363760;
      String name = view.getResources().getResourceName(msg);
      throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
    // The cast comes after the child check, so a missing child is reported before a wrong root
    // type.
    return new SimpleTextBinding(((LinearLayout)view));
  }
}
