/*
 * Forwards each LiveData change to a wrapped Kotlin function. Observers are compared by the
 * function they wrap.
 */
package se.lanteno.taltetro.component.media.camera.rtmp;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

// Adapts a Kotlin function to a LiveData observer
final class FunctionObserver implements Observer, FunctionAdapter {
    private final Function1 function;

    FunctionObserver(Function1 function) {
        this.function = function;
    }

    @Override
    public final Function getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final void onChanged(Object value) {
        this.function.invoke(value);
    }

    /**
     * Two observers are equal only when the other is also a FunctionAdapter whose delegate equals
     * this function. An Observer that wraps no function is never equal.
     */
    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof Observer)) {
            return false;
        } else {
            boolean same;
            if (other instanceof FunctionAdapter) {
                same = Intrinsics.areEqual(this.getFunctionDelegate(), ((FunctionAdapter) other).getFunctionDelegate());
            } else {
                same = false;
            }

            return same;
        }
    }

    @Override
    public final int hashCode() {
        // Hashes the delegate so the result agrees with equals.
        return this.getFunctionDelegate().hashCode();
    }
}
