/*
 * Returns a new InteractionApi instance on every invoke call.
 */
package app.collab;

import app.api.InteractionApi;
import app.functions.NullaryFunction;

public final class ObjectSupplier implements NullaryFunction {
    public final Object invoke() {
        return new InteractionApi();
    }
}
