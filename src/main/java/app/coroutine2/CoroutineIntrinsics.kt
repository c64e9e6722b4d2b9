/*
 * Turns a suspend lambda that takes one argument into a continuation that starts it when resumed,
 * and lets a continuation be routed through its interceptor. If the lambda is a
 * BaseContinuationImpl, its own create builds the coroutine. Otherwise an anonymous continuation
 * wraps it: the first resume calls the lambda, and the second hands the lambda's result on to the
 * completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine2

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

@Suppress("UNCHECKED_CAST")
public fun <R, T> (suspend (R) -> T).createCoroutine(r: R, completion: Continuation<T>): Continuation<Unit> {
    // Debug probes may swap in their own completion here, so every branch below finishes through
    // probeCompletion rather than through the completion that was passed in.
    val probeCompletion = probeCoroutineCreated(completion)
    return when (this) {
        is BaseContinuationImpl ->
            create(r, probeCompletion)
        else -> {
            val context = probeCompletion.context
            // an empty context gets a restricted continuation, any other one a full continuation bound to it
            if (context === EmptyCoroutineContext)
                object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                    // 0 means the lambda has not been called, 1 means it was called and may be
                    // suspended, and 2 means it has finished, so any further resume hits the error
                    // branch.
                    private var label = 0

                    override fun invokeSuspend(result: Result<Any?>): Any? =
                        when (label) {
                            // The start resume normally carries Unit; a failed result is rethrown
                            // before the lambda runs, and passing this as the continuation brings
                            // the lambda's later resume back here with label 1.
                            0 -> {
                                label = 1
                                result.throwOnFailure()
                                (this@createCoroutine as Function2<R, Continuation<T>, Any?>).invoke(r, this)
                            }
                            // The lambda's final value or exception arrives here and is passed on
                            // as this continuation's own result.
                            1 -> {
                                label = 2
                                result.throwOnFailure()
                                result.getOrNull()
                            }
                            else -> error("This coroutine had already completed")
                        }
                }
            else
                object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                    /**
                     * Same state machine as the restricted version, but bound to the completion's
                     * context so that interceptors apply.
                     */
                    private var label = 0

                    override fun invokeSuspend(result: Result<Any?>): Any? =
                        when (label) {
                            0 -> {
                                label = 1
                                result.throwOnFailure()
                                (this@createCoroutine as Function2<R, Continuation<T>, Any?>).invoke(r, this)
                            }
                            1 -> {
                                label = 2
                                result.throwOnFailure()
                                result.getOrNull()
                            }
                            else -> error("This coroutine had already completed")
                        }
                }
        }
    }
}

/**
 * Returns the intercepted continuation, or this one if it is not a [ContinuationImpl].
 */
public fun <T> Continuation<T>.intercepted(): Continuation<T> =
        (this as? ContinuationImpl)?.intercepted() ?: this
