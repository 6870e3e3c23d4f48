package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ThreeViewDataBinding extends ViewDataBinding {
    @NonNull
    public final View host;

    @NonNull
    public final View item1;

    @NonNull
    public final View item2;

    protected ThreeViewDataBinding(
            DataBindingComponent dataBindingComponent,
            View view,
            View view2,
            View view3,
            View view4
    ) {
        // A localFieldCount of 0 means no observable fields are tracked. The Object cast selects
        // the superclass constructor taking Object.
        super((Object) dataBindingComponent, view, 0);
        this.host = view2;
        this.item1 = view3;
        this.item2 = view4;
    }
}
