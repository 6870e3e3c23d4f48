/*
 * Each invoke builds and returns a new empty ArrayList, so no two callers get the same list
 * instance.
 */
package app.listeners;

import app.functions.NullaryFunction;

import com.dalsanix.anywhereworks.activity.ContactListActivity;

import java.util.ArrayList;

public final class ContactListSupplier implements NullaryFunction {
    @Override
    public final Object invoke() {
        return new ArrayList();
    }
}
