/*
 * Returns a new coroutine scope on the main dispatcher each time invoke is called.
 */
package app.collab;

import app.functions.NullaryFunction;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

public final class ContextSupplier implements NullaryFunction {
    public final Object invoke() {
        return CoroutineScopeKt.CoroutineScope(Dispatchers.getMain());
    }
}
