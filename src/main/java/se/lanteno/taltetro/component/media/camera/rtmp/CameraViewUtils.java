package se.lanteno.taltetro.component.media.camera.rtmp;

import android.view.View;

import java.util.List;

import se.lanteno.taltetro.Binder;

/**
 * Stateless helpers for binding cells and naming camera facings.
 */
public abstract class CameraViewUtils {

    /**
     * Create a Binder for the cell.
     *
     * @param cell Cell to bind
     * @param bindings List of bindings
     * @return Binder
     */
    public static final Binder bindCell(View cell, List bindings) {
        return createAndBind(cell, bindings);
    }

    public static final String facingToName(int facing) {
        return cameraFacingName(facing);
    }

    private static final Binder createAndBind(View view, List bindings) {
        Binder binder = new Binder(bindings);
        binder.bind(view.getContext(), view, null);
        return binder;
    }

    private static final String cameraFacingName(int facing) {
        // Only 0 gives "front". Any other value, negatives included, gives "back".
        return facing == 0 ? "front" : "back";
    }
}
