package app.collab;

import app.coroutines.CoroutineScopes;
import app.coroutines.DispatcherConfig;
import app.dispatchers.MainDispatcher;
import app.functions.NullaryFunction;

/**
 * Each call builds a new coroutine scope on the main dispatcher; nothing is shared between calls.
 */
public final class ContextSupplier implements NullaryFunction {
    public final Object invoke() {
        int state = DispatcherConfig.state;
        return CoroutineScopes.create(MainDispatcher.instance);
    }
}
