package app.collab;

import java.util.ArrayList;

import app.coroutines.CoroutineScopes;
import app.coroutines.DispatcherConfig;
import app.dispatchers.MainDispatcher;
import app.functions.NullaryFunction;

/**
 * Kind 0 supplies a new empty ArrayList; any other kind supplies a new coroutine scope on the main
 * dispatcher.
 */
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
                int state = DispatcherConfig.state;
                return CoroutineScopes.create(MainDispatcher.instance);
        }
    }
}
