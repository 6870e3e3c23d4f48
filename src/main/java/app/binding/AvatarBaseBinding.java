/*
 * Holds the six views of an avatar row as public final fields for data-binding subclasses, which
 * resolve the views and hand them to the constructor; this class looks up nothing itself.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public abstract class AvatarBaseBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView icon;
  @NonNull
  public final View divider;
  @NonNull
  public final LatoTextView title;
  @NonNull
  public final AvatarView avatar;
  @NonNull
  public final LatoTextView subtitle;
  @NonNull
  public final LinearLayout container;

  protected AvatarBaseBinding(final DataBindingComponent bindingComponent,
      final View root, final AppCompatImageView icon,
      final View divider, final LatoTextView title, final AvatarView avatar,
      final LatoTextView subtitle, final LinearLayout container) {
    // Passes zero as the local field count, so no observable fields are tracked for change
    // notifications.
    super((Object) bindingComponent, root, 0);
    this.icon = icon;
    this.divider = divider;
    this.title = title;
    this.avatar = avatar;
    this.subtitle = subtitle;
    this.container = container;
  }
}
