/*
 * Abstract data-binding base that holds three child views, host, item1 and item2, next to the
 * root; subclasses supply them through the protected constructor.
 */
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
            View host,
            View item1,
            View item2
    ) {
        // Passes 0 as the local field count, so ViewDataBinding tracks no observable variables for
        // this binding.
        super((Object) dataBindingComponent, view, 0);
        this.host = host;
        this.item1 = item1;
        this.item2 = item2;
    }
}
