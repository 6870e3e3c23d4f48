/*
 * Observer that casts each change to List and then discards it, so null passes and non-lists throw
 * ClassCastException.
 */
package com.dalsanix.anywhereworks.activity;

import androidx.lifecycle.Observer;

import java.util.List;

final class ChatActivityListObserver implements Observer {
    @Override
    public final void onChanged(Object obj) {
        List list = (List) obj;
    }

    public ChatActivityListObserver() {
    }
}
