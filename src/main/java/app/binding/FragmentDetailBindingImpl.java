/*
 * Fills the detail binding's view fields from the slot array that ViewDataBinding.mapBindings
 * builds from the inflated hierarchy, with viewIdMap placing views by id into slots 1 to 24. The
 * constructor chain runs mapBindings first, hands the slots to the superclass by fixed index, then
 * tags the root and calls invalidateAll. Rebind state lives in pendingFlags, guarded by
 * synchronizing on this: invalidateAll sets it, hasPendingBindings reads it, and executeBindings
 * clears it without applying any values.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.viewmodel.ViewProfileViewModel;

import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class FragmentDetailBindingImpl extends FragmentDetailBinding {
    @Nullable
    private static final SparseIntArray viewIdMap;
    /**
     * -1 sets every bit, so the binding reports pending work even before the constructor's
     * invalidateAll replaces the value with 2.
     */
    private long pendingFlags = -1L;

    public FragmentDetailBindingImpl(@NonNull View view, @Nullable DataBindingComponent component) {
        // 25 is the slot count, covering slots 0 to 24, and viewIdMap fills slots 1 to 24. No
        // included layouts are passed.
        this(component, view, ViewDataBinding.mapBindings(component, view, 25, null, viewIdMap));
    }

    private FragmentDetailBindingImpl(@Nullable DataBindingComponent component, @NonNull View view,
            @NonNull Object[] os) {
        // Slot indexes must follow the superclass parameter order. For example, os[0] becomes
        // bottomOverlayLayout and os[4] becomes avatarView.
        super(component, view, (AppCompatImageView) os[9], (ProgressBar) os[10], (LatoTextView) os[24],
                (AppCompatImageView) os[14], (AppCompatImageView) os[13], (FrameLayout) os[23],
                (AppCompatImageView) os[7], (AppCompatImageView) os[15], (LatoTextView) os[19],
                (LatoTextView) os[11], (AppCompatImageView) os[17], (LatoTextView) os[8],
                (LatoTextView) os[18], (AppCompatImageView) os[6], (AppCompatImageView) os[16],
                (FrameLayout) os[22], (RelativeLayout) os[20], (FrameLayout) os[0], (AvatarView) os[4]);
        Object obj = os[1];
        // Slot 1 may be null. When it is present, it is bound with BlockedCustomerContactBinding,
        // and the returned binding is not stored.
        if (obj != null) {
            BlockedCustomerContactBinding.bind((View) obj);
        }
        // these casts only check the types of bound views that have no field
        ScrollView scrollView = (ScrollView) os[2];
        AppCompatImageView appCompatImageView = (AppCompatImageView) os[3];
        AppCompatImageView appCompatImageView2 = (AppCompatImageView) os[5];
        RelativeLayout relativeLayout = (RelativeLayout) os[12];
        AppCompatImageView appCompatImageView3 = (AppCompatImageView) os[21];
        // Clears the tag on the slot-0 view before setRootTag stores this binding on the root
        // view.
        this.bottomOverlayLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final boolean setVariable(int i, @Nullable Object obj) {
        // Only variable id 4 is recognised. The cast throws ClassCastException for a non-null
        // value of another type, while null is accepted.
        if (4 == i) {
            // the view model is accepted but nothing is bound from it
            ViewProfileViewModel viewProfileViewModel = (ViewProfileViewModel) obj;
            return true;
        }
        // false tells the caller that this binding has no variable with that id.
        return false;
    }

    @Override
    protected final boolean onFieldChange(int i, Object obj, int i2) {
        return false;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.pendingFlags != 0;
        }
    }

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so executing only marks the binding clean, and hasPendingBindings
            // returns false until invalidateAll runs again.
            this.pendingFlags = 0;
            return;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.pendingFlags = 2;
        }
        // requestRebind runs after the lock is released, so the flag is already set when a rebind
        // is scheduled.
        requestRebind();
    }

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        sparseIntArray.put(2131362204, 1);
        viewIdMap.put(2131361982, 2);
        viewIdMap.put(2131362393, 3);
        viewIdMap.put(2131363148, 4);
        viewIdMap.put(2131362205, 5);
        viewIdMap.put(2131361948, 6);
        viewIdMap.put(2131361928, 7);
        viewIdMap.put(2131361943, 8);
        viewIdMap.put(2131361800, 9);
        viewIdMap.put(2131361801, 10);
        viewIdMap.put(2131361937, 11);
        viewIdMap.put(2131362865, 12);
        viewIdMap.put(2131361895, 13);
        viewIdMap.put(2131361823, 14);
        viewIdMap.put(2131361933, 15);
        viewIdMap.put(2131361949, 16);
        viewIdMap.put(2131361941, 17);
        viewIdMap.put(2131361946, 18);
        viewIdMap.put(2131361936, 19);
        viewIdMap.put(2131361951, 20);
        viewIdMap.put(2131362023, 21);
        viewIdMap.put(2131361950, 22);
        viewIdMap.put(2131361927, 23);
        viewIdMap.put(2131361803, 24);
    }
}
