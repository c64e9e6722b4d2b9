/*
 * Enumerates three coroutine states and caches them as Kotlin EnumEntries in a private field.
 */
package app.coroutine2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;
    private static final EnumEntries states = EnumEntriesKt.enumEntries(CoroutineState.values());
}
