/*
 * Carries the arguments for a deferred call. Each constructor records which of two targets it got,
 * plus a string, a flag and a dialog, and onClick forwards them unchanged to that target's static
 * handler.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import presenter.BrandingLoginPresenter;

public final class BottomSheetClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final String text;
    public final boolean flag;
    /**
     * Typed as Dialog to fit both targets. The first constructor only ever stores a
     * BottomSheetDialog here, which its branch casts back.
     */
    public final Dialog dialog;

    public BottomSheetClickListener(MessageDetailActivityNew messageDetailActivityNew, String text, boolean flag, BottomSheetDialog bottomSheetDialog) {
        this.kind = 0;
        this.target = messageDetailActivityNew;
        this.text = text;
        this.flag = flag;
        this.dialog = bottomSheetDialog;
    }

    public BottomSheetClickListener(BrandingLoginPresenter branding, Dialog dialog, boolean flag, String text) {
        this.kind = 1;
        this.target = branding;
        this.dialog = dialog;
        this.flag = flag;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                MessageDetailActivityNew.onPhoneOptionClicked((MessageDetailActivityNew) target, this.text, this.flag, (BottomSheetDialog) this.dialog);
                return;
            // Kind 1 is set only by the presenter constructor and reaches submitPassword with the
            // dialog first and the text last, the reverse of the activity call's order.
            default:
                BrandingLoginPresenter.submitPassword((BrandingLoginPresenter) target, this.dialog, this.flag, this.text);
                return;
        }
    }
}
