/*
 * Gives typed access to the three views of one account chooser row. inflate creates the row from
 * choose_account_item and passes it to bind. bind looks up each child by id and builds the binding
 * only when all three are found; otherwise it throws, naming the first id that was not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * Binding for one row of the account chooser (choose_account_item): type icon, title and account
 * number.
 */
public final class ChooseAccountItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final AppCompatImageView typeIcon;

    @NonNull
    public final LatoTextView titleView;

    @NonNull
    public final LatoTextView accountNoView;

    private ChooseAccountItemBinding(@NonNull LinearLayout rootLayout,
            @NonNull AppCompatImageView typeIcon, @NonNull LatoTextView titleView,
            @NonNull LatoTextView accountNoView) {
        this.rootLayout = rootLayout;
        this.typeIcon = typeIcon;
        this.titleView = titleView;
        this.accountNoView = accountNoView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflated against parent for its layout parameters but not attached: the RecyclerView adds
     * the row itself.
     */
    @NonNull
    public static ChooseAccountItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        return bind(inflater.inflate(R.layout.choose_account_item, parent, false));
    }

    @NonNull
    public static ChooseAccountItemBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so the exception names the first view that was missing.
        int id = R.id.account_no_view;
        // Each failed lookup breaks out of this labelled block to the throw below; only a complete
        // set reaches the return. Lookups run as account number, then title, then icon, so if both
        // the title and the icon are absent, the message names title_view.
        missingId: {
            LatoTextView accountNoView = ViewBindings.findChildViewById(rootView, id);
            if (accountNoView == null) {
                break missingId;
            }

            id = R.id.title_view;
            LatoTextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.type_icon;
            AppCompatImageView typeIcon = ViewBindings.findChildViewById(rootView, id);
            if (typeIcon == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so a row layout with a different root type throws
            // ClassCastException.
            return new ChooseAccountItemBinding((LinearLayout) rootView, typeIcon, titleView,
                    accountNoView);
        }
        // getResourceName gives the id in its full "package:type/name" form, which goes into the
        // message.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
