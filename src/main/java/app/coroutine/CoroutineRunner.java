package app.coroutine;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

public abstract class CoroutineRunner {

    public static final Object runCoroutine(Function2 f, Continuation continuation) {
        // The coroutine takes its context from continuation.getContext() and also wraps the continuation
        // itself.
        CancellableCoroutine coroutine = new CancellableCoroutine(continuation.getContext(), continuation);
        Object result = kotlinx.coroutines.intrinsics.UndispatchedKt.startUndispatchedOrReturn(coroutine, coroutine, f);

        // Only when the result is the COROUTINE_SUSPENDED marker is the continuation also passed to
        // probeCoroutineSuspended.
        if(result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);

        }

        return result;

    }

}
