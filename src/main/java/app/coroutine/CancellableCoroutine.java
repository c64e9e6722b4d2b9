package app.coroutine;

import coroutine.internal.d0_2;

import le.d_2;
import le.g_2;

final class CancellableCoroutine extends d0_2 {

	public CancellableCoroutine(g_2 context, d_2 continuation) {
		super(context, continuation);
	}

	/**
	 * Overrides C to forward the throwable to w and return w's result unchanged.
	 */
	@Override
	public boolean C(Throwable t) {
        return w(t);

	}

}
