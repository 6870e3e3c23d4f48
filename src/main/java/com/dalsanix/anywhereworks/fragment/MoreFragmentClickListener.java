package com.dalsanix.anywhereworks.fragment;

import F5.M_2;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

public final class MoreFragmentClickListener implements View.OnClickListener {
    public final MoreFragment moreFragment;

    public MoreFragmentClickListener(MoreFragment moreFragment) {
        this.moreFragment = moreFragment;
    }

    @Override
    public final void onClick(View view) {
        // Each click creates a new LoadContactsCoroutine, tied to the fragment's lifecycle scope
        // rather than to a view scope.
        F5.d.b(LifecycleOwnerKt.getLifecycleScope(moreFragment), M_2.b(), new MoreFragment.LoadContactsCoroutine(moreFragment, null), 2);
    }
}
