/*
 * Binds a layout whose root includes a nested layout, and keeps that nested binding as a contained
 * child that receives forwarded rebind work. mapBindings fills 12 slots: includedLayouts puts the
 * child binding in slot 1, and viewIdMap places views by id in slots 2 to 11. invalidateAll,
 * executeBindings, hasPendingBindings and setLifecycleOwner each handle this binding's own flags
 * or state and then headerBinding, which keeps parent and child in step.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.dalsanix.anywhereworks.customviews.GBoardEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class HeaderSaveBinding extends LayoutBindingBase {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdMap;
    private long pendingFlags = -1L;
    @Nullable
    private final ItemDetailBinding headerBinding;

    public HeaderSaveBinding(@NonNull View view, @Nullable DataBindingComponent dataBindingComponent) {
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 12, includedLayouts, viewIdMap));
    }

    private HeaderSaveBinding(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view, @NonNull Object[] objArr) {
        super(dataBindingComponent, view, (LinearLayout) objArr[2], (LatoTextView) objArr[11], (LinearLayout) objArr[7], (LatoTextView) objArr[10], (LatoTextView) objArr[9], (LatoTextView) objArr[6], (LatoTextView) objArr[8], (GBoardEditText) objArr[3], (LatoTextView) objArr[5]);
        // only checks the type of a bound view that has no field
        LatoTextView labelView = (LatoTextView) objArr[4];
        this.headerBinding = (ItemDetailBinding) objArr[1];
        // Registering the child as contained routes its rebind requests through this binding
        // instead of letting it schedule its own.
        setContainedBinding(this.headerBinding);
        ((LinearLayout) objArr[0]).setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            this.pendingFlags = 0;
        }
        // Runs the child's pending bindings as part of this pass, after this binding's own flag
        // has been cleared under the lock.
        executeBindingsOn(this.headerBinding);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.pendingFlags != 0) {
                return true;
            }
        }
        // Reached only when this binding is clean, so a child with pending work still makes the
        // whole binding report as dirty.
        return this.headerBinding.hasPendingBindings();
    }

    @Override
    public final boolean setVariable(int i, @Nullable Object obj) {
        // Returns true for every id, so any variable looks accepted to the caller even though none
        // is stored.
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.pendingFlags = 1;
        }
        // The child is invalidated before requestRebind, so its flags are already set when the
        // next pass reaches executeBindingsOn.
        this.headerBinding.invalidateAll();
        requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int i, Object obj, int i2) {
        return false;
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Giving the child the same owner ties anything it observes to the same lifecycle as this
        // binding.
        this.headerBinding.setLifecycleOwner(lifecycleOwner);
    }

    static {
        ViewDataBinding.IncludedLayouts includedLayouts2 = new ViewDataBinding.IncludedLayouts(12);
        includedLayouts = includedLayouts2;
        // The view in slot 0 includes one layout, whose binding goes into slot 1. The name and
        // layout id identify that layout to the inflater.
        includedLayouts2.setIncludes(0, new String[]{"header_layout_with_save_btn"}, new int[]{1}, new int[]{2131558625});
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        sparseIntArray.put(2131362116, 2);
        viewIdMap.put(2131363022, 3);
        viewIdMap.put(2131363362, 4);
        viewIdMap.put(2131363369, 5);
        viewIdMap.put(2131363018, 6);
        viewIdMap.put(2131362508, 7);
        viewIdMap.put(2131363019, 8);
        viewIdMap.put(2131362605, 9);
        viewIdMap.put(2131362520, 10);
        viewIdMap.put(2131362447, 11);
    }
}
