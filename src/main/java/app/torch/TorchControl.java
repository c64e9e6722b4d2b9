package app.torch;

import android.content.Context;

/**
 * Something whose camera torch can be switched on and off.
 */
public interface TorchControl {

    enum State {
        ON,
        OFF,
        ERROR
    }

    /**
     * Returns the state the torch was set to, or ERROR when there is no camera to set it on.
     */
    State setTorch(Context context, boolean enabled);
}
