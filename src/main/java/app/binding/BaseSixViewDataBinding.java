/*
 * Base for a data binding that exposes six child views as public final fields. A subclass finds
 * the views and hands them to the protected constructor, which stores them unchanged.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class BaseSixViewDataBinding extends ViewDataBinding {
  @NonNull
  public final View headerView;

  @NonNull
  public final View bodyView;

  @NonNull
  public final View footerView;

  @NonNull
  public final View leftView;

  @NonNull
  public final View rightView;

  @NonNull
  public final View overlayView;

  protected BaseSixViewDataBinding(DataBindingComponent _bindingComponent, View _root, View headerView,
      View bodyView, View footerView, View leftView, View rightView, View overlayView) {
    // The 0 tells ViewDataBinding that no observable local fields are tracked, so no field
    // listeners are registered.
    super((Object) _bindingComponent, _root, 0);
    this.headerView = headerView;
    this.bodyView = bodyView;
    this.footerView = footerView;
    this.leftView = leftView;
    this.rightView = rightView;
    this.overlayView = overlayView;
  }
}
