/*
 * Concrete data binding for a ConstraintLayout-rooted layout with no variables. It maps views by
 * id into a slot array, hands three of them to its superclass and tracks a single dirty flag.
 * Construction marks the binding dirty and requests a rebind; executeBindings only clears the
 * flag, because no view values are bound.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public final class ConstraintContentBinding extends ThreeViewDataBinding {
  /**
   * Maps each view id to a slot index from 1 to 7 in the eight-slot array built by mapBindings.
   * Slot 0 is the one the constructor treats as the root layout.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(2131361807, 1);
    sViewsWithIds.put(2131361813, 2);
    sViewsWithIds.put(2131361865, 3);
    sViewsWithIds.put(2131361814, 4);
    sViewsWithIds.put(2131362014, 5);
    sViewsWithIds.put(2131361815, 6);
    sViewsWithIds.put(2131361831, 7);
  }

  private long mDirtyFlags = -1L;

  public ConstraintContentBinding(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
    this(bindingComponent, root,
      ViewDataBinding.mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
  }

  private ConstraintContentBinding(DataBindingComponent bindingComponent, View root,
    Object[] bindings) {
    // Only slots 2, 4 and 6 are passed on; the other mapped views are not kept.
    super(bindingComponent, root, (View) bindings[2], (View) bindings[4], (View) bindings[6]);
    ((ConstraintLayout) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Sets exactly one bit, replacing the initial all-bits value, so hasPendingBindings stays
      // true until executeBindings clears the flag.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      default:
        return false;
    }
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
