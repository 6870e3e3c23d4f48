/*
 * Builds a fresh object on each invoke, chosen by kind: 0 gives an empty ArrayList, and any other
 * value gives a coroutine scope on the main dispatcher.
 */
package app.collab;

import java.util.ArrayList;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import app.functions.NullaryFunction;

public final class SwitchSupplier implements NullaryFunction {
    public final int kind;

    public SwitchSupplier(int id) {
        this.kind = id;
    }

    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return new ArrayList();
            default:
                return CoroutineScopeKt.CoroutineScope(Dispatchers.getMain());
        }
    }
}
