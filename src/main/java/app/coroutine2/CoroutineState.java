package app.coroutine2;

import enums.StateTable;

public enum CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;
    /**
     * Built once when the enum class initialises, from all constants in declaration order.
     */
    private static final StateTable states = enums.CoroutineUtils.tableOf(CoroutineState.values());
}
