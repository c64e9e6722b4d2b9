/*
 * Holds three shared Symbol sentinels, named NULL, UNINITIALIZED and DONE, as single static
 * instances.
 */
package app.coroutine;

import kotlinx.coroutines.internal.Symbol;

public abstract class CoroutineStates {


	public static final Symbol nullState = new Symbol("NULL");
	public static final Symbol uninitializedState = new Symbol("UNINITIALIZED");
	public static final Symbol doneState = new Symbol("DONE");
}
