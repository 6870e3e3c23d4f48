/*
 * Gives typed access to the phone entry row: flag, dial code, number input, underline, error label
 * and add button. bind takes a root that is already inflated and has no inflate companion. It
 * looks up the six views in a fixed order and builds the binding only when every one is found;
 * otherwise the thrown message names the first id that was missing. The fields are public and
 * final, so the owner reads the views directly.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * Binds the first phone row included in ToolbarPanelBinding: country flag and dial code, the
 * number input, its underline, the error label and the add button.
 */
public final class IncludedFooterBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final View rowView;

    @NonNull
    public final LatoEditText phoneInput;

    @NonNull
    public final LatoTextView countryCodeText;

    @NonNull
    public final AppCompatImageView flagView;

    @NonNull
    public final LatoTextView errorText;

    @NonNull
    public final AppCompatImageView addButton;

    private IncludedFooterBinding(@NonNull RelativeLayout rootLayout, @NonNull View rowView,
            @NonNull LatoEditText phoneInput, @NonNull LatoTextView countryCodeText,
            @NonNull AppCompatImageView flagView, @NonNull LatoTextView errorText,
            @NonNull AppCompatImageView addButton) {
        this.rootLayout = rootLayout;
        this.rowView = rowView;
        this.phoneInput = phoneInput;
        this.countryCodeText = countryCodeText;
        this.flagView = flagView;
        this.errorText = errorText;
        this.addButton = addButton;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static IncludedFooterBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so the exception names the first view that was missing.
        int id = R.id.in_phone;
        // Lookups run in a different order from the fields: input, add button, flag, dial code,
        // error label, underline. If both the flag and the error label were absent, the message
        // would name iv_country_flag_exp, because the flag is checked first.
        missingId: {
            LatoEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
            if (phoneInput == null) {
                break missingId;
            }

            id = R.id.iv_add_phone_exp;
            AppCompatImageView addButton = ViewBindings.findChildViewById(rootView, id);
            if (addButton == null) {
                break missingId;
            }

            id = R.id.iv_country_flag_exp;
            AppCompatImageView flagView = ViewBindings.findChildViewById(rootView, id);
            if (flagView == null) {
                break missingId;
            }

            id = R.id.tv_countrycode_exp;
            LatoTextView countryCodeText = ViewBindings.findChildViewById(rootView, id);
            if (countryCodeText == null) {
                break missingId;
            }

            id = R.id.tv_phone_error_exp;
            LatoTextView errorText = ViewBindings.findChildViewById(rootView, id);
            if (errorText == null) {
                break missingId;
            }

            id = R.id.view_phone_exp;
            // The underline is held as a plain View, so any widget type satisfies this lookup.
            View rowView = ViewBindings.findChildViewById(rootView, id);
            if (rowView == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout, so the included row must have a RelativeLayout
            // root, or this throws ClassCastException.
            return new IncludedFooterBinding((RelativeLayout) rootView, rowView, phoneInput,
                    countryCodeText, flagView, errorText, addButton);
        }
        // The full resource name of the first missing id is put into the exception message.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
