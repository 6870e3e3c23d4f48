/*
 * Observer that checks each LiveData value is a non-null Boolean: null throws NullPointerException
 * and other types throw ClassCastException.
 */
package com.dalsanix.anywhereworks.activity;

import androidx.lifecycle.Observer;

final class BooleanNullCheckObserver implements Observer {
    @Override
    public final void onChanged(Object obj) {
        ((Boolean) obj).getClass();
    }

    public BooleanNullCheckObserver() {
    }
}
