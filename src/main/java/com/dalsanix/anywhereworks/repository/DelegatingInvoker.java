/*
 * Wraps one of two static calls as a no-argument function. Kind 0 runs
 * ShareChatRepository.createStreamTable on the target, and every other kind runs
 * AllContactFragment.createPreferences on it.
 */
package com.dalsanix.anywhereworks.repository;

import com.dalsanix.anywhereworks.fragment.AllContactFragment;

import app.functions.NullaryFunction;

public final class DelegatingInvoker implements NullaryFunction {
    public final int kind;
    public final Object target;


    public DelegatingInvoker(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }


    @Override
    public final Object invoke() {
        // The target must match the kind's type, or the cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                return ShareChatRepository.createStreamTable((ShareChatRepository) this.target);
            default:
                return AllContactFragment.createPreferences((AllContactFragment) this.target);
        }
    }
}
