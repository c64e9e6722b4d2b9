package app.coroutine2;

import continuation.Continuation;
import function.SuspendFunction;

/**
 * Thin static facade: every method forwards its arguments unchanged and adds no checks.
 */
public abstract class CoroutineIntrinsics extends CoroutineSuspension {
        public static Continuation createCoroutine(SuspendFunction block, Object receiver, Continuation completion) {
    return CoroutineIntrinsicsKt.createCoroutine(block, receiver, completion);
  }
            public static Continuation intercepted(Continuation continuation) {
    return CoroutineIntrinsicsKt.intercepted(continuation);
  }
    public static Object getCOROUTINE_SUSPENDED() {
    return CoroutineSuspension.coroutineSuspended();
  }
}
