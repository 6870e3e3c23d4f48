/*
 * Holds a Context given at construction and uses it to show short toast messages.
 */
package com.dalsanix.voiceclientsdk.helpers;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

public class ViewHelper {

    Context mContext;

    public ViewHelper(Context pContext) {
        mContext = pContext;
    }

    public Dialog createDialog(String pMessage) {
        return null;
    }

    public void displayToast(String pMessage) {
        Toast.makeText(mContext, pMessage, Toast.LENGTH_SHORT).show();
    }
}
