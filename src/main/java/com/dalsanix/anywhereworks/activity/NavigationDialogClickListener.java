/*
 * Dialog button handler that, whichever button is pressed, calls completeUpdate on the navigation
 * activity's appUpdateManager.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.DialogInterface;

public final class NavigationDialogClickListener implements DialogInterface.OnClickListener {
    public final NavigationActivity navigation;

    public NavigationDialogClickListener(NavigationActivity navigationActivity) {
        navigation = navigationActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        navigation.appUpdateManager.completeUpdate();
    }
}
