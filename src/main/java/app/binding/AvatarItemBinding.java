/*
 * Builds the avatar row binding by mapping the view tree into seven slots and passing six of them
 * to AvatarBaseBinding. It declares no variables or observed fields, so the dirty flag is its only
 * state. invalidateAll sets one bit and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports whether it is still set.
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

import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class AvatarItemBinding extends AvatarBaseBinding {
  @Nullable
  private static final SparseIntArray viewIdMap;

  static {
    // Maps each child view ID to its slot in the bindings array. Slot 0 is not listed here and is
    // filled from the root's tag.
    viewIdMap = new SparseIntArray();
    viewIdMap.put(2131362186, 1);
    viewIdMap.put(2131363684, 2);
    viewIdMap.put(2131362421, 3);
    viewIdMap.put(2131362975, 4);
    viewIdMap.put(2131362328, 5);
    viewIdMap.put(2131362313, 6);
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
   * Starts at -1 so every bit reads as pending until the constructor's invalidateAll narrows it to
   * the single 0x1 bit.
   */
  private long dirtyFlags = -1L;
  public AvatarItemBinding(@NonNull final View root_,
      @Nullable final DataBindingComponent bindingComponent_) {
    this(bindingComponent_, root_,
        ViewDataBinding.mapBindings(bindingComponent_, root_, 7, null, viewIdMap));
  }

  private AvatarItemBinding(final DataBindingComponent bindingComponent_, final View root_,
      final Object[] bindings) {
    super(bindingComponent_, root_, (AppCompatImageView) bindings[1], (View) bindings[6],
        (LatoTextView) bindings[5], (AvatarView) bindings[3], (LatoTextView) bindings[4],
        (LinearLayout) bindings[2]);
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
