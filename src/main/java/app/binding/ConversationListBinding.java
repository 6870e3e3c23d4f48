/*
 * Maps the conversation list view tree into five slots, passes four views to ListHeaderBinding and
 * clears the root's tag. It declares no variables, so the dirty flag is its only state:
 * invalidateAll sets it and requests a rebind, executeBindings clears it, and hasPendingBindings
 * reports it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class ConversationListBinding extends ListHeaderBinding {
  @Nullable
  private static final SparseIntArray viewIdMap;

  static {
    // Slots 1 to 4 are found by view ID; slot 0, the root, is not listed here and comes from its
    // tag.
    viewIdMap = new SparseIntArray();
    viewIdMap.put(2131362186, 1);
    viewIdMap.put(2131362975, 2);
    viewIdMap.put(2131362321, 3);
    viewIdMap.put(2131362540, 4);
  }

  @Override
  protected final boolean onFieldChange(final int localFieldId, final Object object,
      final int fieldId) {
    return false;
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  /**
   * Initialised to -1 so all bits read as pending; the constructor's invalidateAll then reduces
   * the value to the single 0x1 bit.
   */
  private long dirtyFlags = -1L;
  public ConversationListBinding(@NonNull final View root_,
      @Nullable final DataBindingComponent bindingComponent_) {
    this(bindingComponent_, root_,
        ViewDataBinding.mapBindings(bindingComponent_, root_, 5, null, viewIdMap));
  }

  private ConversationListBinding(final DataBindingComponent bindingComponent_, final View root_,
      final Object[] bindings) {
    super(bindingComponent_, root_, (AppCompatImageView) bindings[1], (RecyclerView) bindings[3],
        (LatoTextView) bindings[4], (LatoTextView) bindings[2]);
    ((LinearLayout) bindings[0]).setTag(null);
    // Attaches this binding to the root view so it can be fetched from that view later.
    setRootTag(root_);
    invalidateAll();
  }

  @Override
  protected final void executeBindings() {
    synchronized(this) {
        dirtyFlags = 0;
    }
  }

  @Override
  public final boolean setVariable(final int variableId, @Nullable final Object variable) {
    boolean variableSet = true;
      return variableSet;
    }
}
