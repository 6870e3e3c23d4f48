/*
 * Declares the data-binding type for an item layout with an icon, a title and a subtitle, and
 * leaves change tracking to a concrete subclass. bind attaches it to an existing view through the
 * library's default component.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public abstract class ItemDetailBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView icon;
    @NonNull
    public final LatoTextView title;
    @NonNull
    public final LatoTextView subtitle;

    protected ItemDetailBinding(View root, AppCompatImageView icon, DataBindingComponent bindingComponent, LatoTextView title, LatoTextView subtitle) {
        // The final argument of zero means this binding observes no local observable fields.
        super((Object) bindingComponent, root, 0);
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
    }

    public static ItemDetailBinding bind(@NonNull View view) {
        // The cast holds only if the library maps this layout id to a subclass of this type.
        return (ItemDetailBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, 2131558625);
    }
}
