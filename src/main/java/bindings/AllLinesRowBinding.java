package bindings;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for all_lines_row. The layout declares no variables and no view ids, so a binding pass
 * has nothing to evaluate.
 */
public class AllLinesRowBinding extends ViewDataBinding {
  /**
   * Starts with all bits set, and the constructor's invalidateAll narrows it to one bit.
   */
  private long mDirtyFlags = -1L;

  public AllLinesRowBinding(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
  }

  private AllLinesRowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super((Object) bindingComponent, root, 0);
    // The root's layout tag is cleared, then it is tagged with this binding.
    ((LinearLayout) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
