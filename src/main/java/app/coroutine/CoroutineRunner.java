package app.coroutine;

import ne.h_2;

import ue.p_2;

import le.d_2;

public abstract class CoroutineRunner {

    public static final Object runCoroutine(p_2 f, d_2 continuation) {
        // The coroutine takes its context from continuation.f() and also wraps the continuation
        // itself.
        CancellableCoroutine coroutine = new CancellableCoroutine(continuation.f(), continuation);
        Object result = kf.b_2.b(coroutine, coroutine, f);

        // Only when the result is the me.b_2.c() marker is the continuation also passed to h_2.c.
        if(result == me.b_2.c()) {
            h_2.c(continuation);

        }

        return result;

    }

}
