/*
 * Presenter contract with one method for asking the view to show a toast.
 */
package com.dalsanix.voiceclientsdk;

public interface BasePresenter {

    void showToast(String msg);
}
