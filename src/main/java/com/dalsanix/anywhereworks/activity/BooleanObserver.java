/*
 * Observer that casts each change to Boolean and then drops it, so null passes and other types
 * throw.
 */
package com.dalsanix.anywhereworks.activity;

import androidx.lifecycle.Observer;

final class BooleanObserver implements Observer {
    @Override
    public final void onChanged(Object obj) {
        Boolean bool = (Boolean) obj;
    }

    public BooleanObserver() {
    }
}
