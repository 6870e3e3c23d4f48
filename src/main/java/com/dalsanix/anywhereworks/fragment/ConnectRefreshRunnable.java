/*
 * Runnable that, when run, calls refresh on the connect helper reached through the given
 * callback's connectFragment.
 */
package com.dalsanix.anywhereworks.fragment;

public final class ConnectRefreshRunnable implements Runnable {

    public final ConnectFragmentNew.Callback owner;

    public ConnectRefreshRunnable(ConnectFragmentNew.Callback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.connectFragment.connectHelper.refresh();
    }
}
