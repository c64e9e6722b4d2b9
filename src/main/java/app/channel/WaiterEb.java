/*
 * Holds one Waiter in a final field and prints it as WaiterEB(waiter).
 */
package app.channel;

import kotlinx.coroutines.Waiter;

final class WaiterEb {

    public final Waiter waiter;

    public WaiterEb(Waiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public String toString() {
        return "WaiterEB(" + waiter + ")";
    }
}
