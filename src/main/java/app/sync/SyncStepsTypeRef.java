/*
 * Jackson type token that keeps the Set<String> element type, which erasure would lose, for
 * SyncStepsManager's readValue.
 */
package app.sync;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Set;

final class SyncStepsTypeRef extends TypeReference<Set<String>>
{

    SyncStepsTypeRef()
    {
    }
}
