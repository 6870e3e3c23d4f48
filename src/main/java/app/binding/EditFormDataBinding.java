/*
 * Data binding whose root is a RelativeLayout. mapBindings walks the tree once into a 19-slot
 * array: slot 0 holds the root, and slots 1 to 18 are picked by view id through viewIdMap. The
 * constructor passes the odd slots 3 to 13 to the six base fields. Pending work is one dirtyFlags
 * word guarded by synchronized(this): invalidateAll sets it and requests a rebind, executeBindings
 * clears it, and hasPendingBindings reports it while it is non-zero.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class EditFormDataBinding extends BaseSixViewDataBinding {
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    // View ids mapped to their slot in the bindings array.
    static {final SparseIntArray sparseIntArray = viewIdMap;
        // A slot index must stay below the 19 given to mapBindings; an id not found in the tree
        // leaves its slot null.
        sparseIntArray.put(2131362532, 1);
        sparseIntArray.put(2131363075, 2);
        sparseIntArray.put(2131363734, 3);
        sparseIntArray.put(2131363076, 4);
        sparseIntArray.put(2131363735, 5);
        sparseIntArray.put(2131363077, 6);
        sparseIntArray.put(2131363736, 7);
        sparseIntArray.put(2131363078, 8);
        sparseIntArray.put(2131363737, 9);
        sparseIntArray.put(2131363079, 10);
        sparseIntArray.put(2131363738, 11);
        sparseIntArray.put(2131363080, 12);
        sparseIntArray.put(2131363739, 13);
        sparseIntArray.put(2131362748, 14);
        sparseIntArray.put(2131363346, 15);
        sparseIntArray.put(2131362787, 16);
        sparseIntArray.put(2131363728, 17);
        sparseIntArray.put(2131362806, 18);
    }private long dirtyFlags = -1;

    public EditFormDataBinding(@NonNull View _root, @Nullable DataBindingComponent _bindingComponent
            ) {
        // Maps the views first so that the private constructor reads an already filled array.
        this(_bindingComponent, _root, bindings(_bindingComponent, _root));
    }

    private EditFormDataBinding(DataBindingComponent _bindingComponent, View _root, Object[] bindings) {
        // Order matters: slots 3, 5, 7, 9, 11 and 13 become headerView, bodyView, footerView,
        // leftView, rightView and overlayView, in that order.
        super(_bindingComponent, _root, (android.view.View) bindings[3], (android.view.View) bindings[5], (android.view.View) bindings[7], (android.view.View) bindings[9], (android.view.View) bindings[11], (android.view.View) bindings[13]);
        final LatoTextView titleText1 = (LatoTextView) bindings[1];
        final LatoTextView titlehoder = (LatoTextView) bindings[14];
        final LatoTextView titletext1 = (LatoTextView) bindings[16];
        final LatoTextView latoTextView = (LatoTextView) bindings[18];
        final LatoEditText value1 = (LatoEditText) bindings[2];
        final LatoEditText value11 = (LatoEditText) bindings[4];
        final LatoEditText value2 = (LatoEditText) bindings[6];
        final LatoEditText value3 = (LatoEditText) bindings[8];
        final LatoEditText padding15dp = (LatoEditText) bindings[10];
        final LatoEditText paddingleft = (LatoEditText) bindings[12];
        final LatoTextView latotext1 = (LatoTextView) bindings[15];
        final LatoTextView latotext2 = (LatoTextView) bindings[17];
        final RelativeLayout mboundView0 = (RelativeLayout) bindings[0];
        // Clears the root's plain tag before setRootTag attaches this binding to the root.
        mboundView0.setTag(null);
        setRootTag(_root);
        // Sets the dirty bit and schedules executeBindings, so hasPendingBindings stays true until
        // that run.
        invalidateAll();
    }

    private static Object[] bindings(DataBindingComponent bindingComponent, View root) {
        // 19 covers slot 0 plus the 18 mapped ids; null means no included layouts are handled.
        return ViewDataBinding.mapBindings(bindingComponent, root, 19, null, viewIdMap);
    }

    @Override
    protected final void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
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

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Replaces the initial -1 with a single bit; any non-zero value counts as pending.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Returns true for any id and keeps nothing, so no value passed in reaches a view.
            return variableSet;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With 0 local fields nothing is observed, so no change is handled.
        return false;
    }

}
