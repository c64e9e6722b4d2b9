package app.coroutine;

import coroutine.internal.h0_2;

public abstract class CoroutineStates {


	/**
	 * Three distinct instances, each labelled by its string, so two states never share an
	 * instance.
	 */
	public static final h0_2 nullState = new h0_2("NULL");
	public static final h0_2 uninitializedState = new h0_2("UNINITIALIZED");
	public static final h0_2 doneState = new h0_2("DONE");
}
