/*
 * Abstract data binding that stores a list view and an icon view and tracks no observable fields.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerImageBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Takes the list before the icon, the opposite of the field order.
   */
  protected RecyclerImageBinding(DataBindingComponent _bindingComponent, View _root,
      RecyclerView recyclerView, AppCompatImageView iconView) {
    super((Object) _bindingComponent, _root, 0);
    this.recyclerView = recyclerView;
    this.iconView = iconView;
  }
}
