/*
 * Static forwarders that let Java code create, intercept and detect suspension of Kotlin
 * coroutines.
 */
package app.coroutine2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendFunction;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public abstract class CoroutineIntrinsics {
        public static Continuation createCoroutine(SuspendFunction block, Object receiver, Continuation completion) {
    // The block is cast to Function2, so it must accept a receiver and a continuation; any other
    // type fails with ClassCastException.
    return CoroutineIntrinsicsKt.createCoroutine((Function2) block, receiver, completion);
  }
            public static Continuation intercepted(Continuation continuation) {
    return CoroutineIntrinsicsKt.intercepted(continuation);
  }
    public static Object getCOROUTINE_SUSPENDED() {
    return IntrinsicsKt.getCOROUTINE_SUSPENDED();
  }
}
