/*
 * Returns a new, empty, raw ArrayList on every invoke call.
 */
package app.collab;

import java.util.ArrayList;

import app.functions.NullaryFunction;

public final class ArrayListSupplier implements NullaryFunction {
    public final Object invoke() {
        return new ArrayList();
    }
}
