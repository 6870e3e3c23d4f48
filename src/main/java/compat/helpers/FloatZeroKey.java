/*
 * Key type whose instances are all equal and share one hash code, because equals and hashCode
 * depend only on the class and the constant zero, never on instance state.
 */
package compat.helpers;

import androidx.annotation.Nullable;

public final class FloatZeroKey {

      public FloatZeroKey() {}
      
      @Override
      public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
          FloatZeroKey that = (FloatZeroKey) obj;
        return Float.compare(0.0f, 0.0f) == 0;
        // Always true since both are zero
      }
      
      @Override
      public int hashCode() {
        return Float.floatToIntBits(0.0f) + 16337;
      }

      public FloatZeroKey(int i) {}
    }
