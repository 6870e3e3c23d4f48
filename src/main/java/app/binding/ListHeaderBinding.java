/*
 * Abstract data binding holding an icon, a list and two text views of a header layout; it declares
 * no variables and tracks no observable fields.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public abstract class ListHeaderBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LatoTextView subtitleText;

  @NonNull
  public final LatoTextView titleText;

  /**
   * The parameter list puts titleText before subtitleText, unlike the field order, so callers must
   * follow this list.
   */
  protected ListHeaderBinding(DataBindingComponent _bindingComponent, View _root,
      AppCompatImageView iconView, RecyclerView recyclerView, LatoTextView titleText,
      LatoTextView subtitleText) {
    super((Object) _bindingComponent, _root, 0);
    this.iconView = iconView;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }
}
