package com.dalsanix.anywhereworks.fragment;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

public final class MoreFragmentClickListener implements View.OnClickListener {
    public final MoreFragment moreFragment;

    public MoreFragmentClickListener(MoreFragment moreFragment) {
        this.moreFragment = moreFragment;
    }

    @Override
    public final void onClick(View view) {
        // Each click starts loadContacts in a new coroutine, tied to the fragment's lifecycle scope
        // rather than to a view scope.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(moreFragment), Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, continuation) -> moreFragment.loadContacts(continuation));
    }
}
