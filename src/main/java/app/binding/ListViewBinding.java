/*
 * Binds an already-inflated view whose root is a LinearLayout to a header text view and a
 * ListView. bind looks both up by ID and throws naming the first one missing; otherwise it stores
 * them, and getRoot returns the view passed in.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class ListViewBinding implements ViewBinding {
    @NonNull
    public final ListView listView;

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LatoTextView headerText;

    private ListViewBinding(
            @NonNull
            LinearLayout rootView,
            @NonNull
            LatoTextView headerText,
            @NonNull
            ListView listView
    ) {
        this.rootView = rootView;
        this.headerText = headerText;
        this.listView = listView;
    }

    @NonNull
    public static ListViewBinding bind(@NonNull View view) {
        // id holds the ID of the lookup in progress. If the header is absent, the message uses the
        // resource name of 2131362861; if only the list is absent, it uses that of 2131362864.
        int id = 2131362861;
        LatoTextView latoTextView = (LatoTextView) ViewBindings.findChildViewById(view, 2131362861);
        if (latoTextView != null) {
            id = 2131362864;
            ListView listView = (ListView) ViewBindings.findChildViewById(view, 2131362864);
            if (listView != null) {
                return new ListViewBinding((LinearLayout) view, latoTextView, listView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }
}
