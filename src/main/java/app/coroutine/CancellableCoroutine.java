package app.coroutine;

import kotlinx.coroutines.internal.ScopeCoroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

final class CancellableCoroutine extends ScopeCoroutine {

	public CancellableCoroutine(CoroutineContext context, Continuation continuation) {
		super(context, continuation);
	}

	/**
	 * Overrides childCancelled to forward the throwable to cancelCoroutine and return its result unchanged.
	 */
	@Override
	public boolean childCancelled(Throwable t) {
        return cancelCoroutine(t);

	}

}
