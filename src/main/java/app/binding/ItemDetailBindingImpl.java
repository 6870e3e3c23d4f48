/*
 * Concrete data binding for the item layout. A static table maps three child view ids to slots of
 * the array that mapBindings fills, and the constructor passes those slots to the parent's fields.
 * A single dirty flag, guarded by the instance lock, tracks whether a binding pass is pending. No
 * variables or observed fields are bound, so executing bindings only clears the flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class ItemDetailBindingImpl extends ItemDetailBinding {
    @Nullable
    private static final SparseIntArray viewIdIndex;
    /**
     * Starts as -1 (all bits set), so the binding reads as pending before the constructor's
     * invalidateAll sets the flag to 1.
     */
    private long dirtyFlags = -1L;

    static {
        SparseIntArray viewIndex = new SparseIntArray();
        viewIndex.put(2131362186, 1);
        viewIndex.put(2131362697, 2);
        viewIndex.put(2131363275, 3);
        viewIdIndex = viewIndex;
    }

    public ItemDetailBindingImpl(@NonNull View root, @Nullable DataBindingComponent component) {
        // An array size of 4 leaves slot 0 for the root and slots 1 to 3 for the ids in
        // viewIdIndex.
        this(root, component, ViewDataBinding.mapBindings(component, root, 4, null, viewIdIndex));
    }

    private ItemDetailBindingImpl(@NonNull View root, @Nullable DataBindingComponent component, Object[] bindings) {
        super(root, (AppCompatImageView) bindings[1], component, (LatoTextView) bindings[2], (LatoTextView) bindings[3]);
        RelativeLayout rootLayout = (RelativeLayout) bindings[0];
        // The layout tag on the root is cleared before setRootTag stores this binding on the view.
        rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads the flag under the same lock that invalidateAll and executeBindings use to
            // write it.
            return dirtyFlags != 0L;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object object) {
        return true;
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        // requestRebind runs outside the lock, after the flag is set, so the scheduled pass finds
        // pending work.
        this.requestRebind();
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so the pass only marks the binding clean, and hasPendingBindings
            // returns false until invalidateAll runs again.
            dirtyFlags = 0L;
        }
    }
}
