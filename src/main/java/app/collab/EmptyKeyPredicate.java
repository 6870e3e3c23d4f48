/*
 * Matches working-hour entries whose key equals the empty string; a null key does not match.
 */
package app.collab;

import com.dalsanix.anywhereworks.object.WorkingHourJDO;

import java.util.function.Predicate;

public final class EmptyKeyPredicate implements Predicate<WorkingHourJDO> {

    @Override
    public final boolean test(WorkingHourJDO workingHourJDO) {
        return "".equals(workingHourJDO.getKey());
    }
}
