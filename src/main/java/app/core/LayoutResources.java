package app.core;

import se.lanteno.taltetro.R;

/**
 * Layouts of the camera dialog, taken from the generated R.
 */
public abstract class LayoutResources {
    public static final int cameraDialog = R.layout.camera_dialog;
    public static final int cellLayout = R.layout.camera_dialog_cell;
}
