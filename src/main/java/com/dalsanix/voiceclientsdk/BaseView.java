/*
 * View contract for the progress dialog, connectivity check and toasts, which BaseActivity
 * implements.
 */
package com.dalsanix.voiceclientsdk;

public interface BaseView {
    void showProgressDialog();
    void hideProgressDialog();
    boolean isInternetAvailable();
    void showToast(String msg);
}
