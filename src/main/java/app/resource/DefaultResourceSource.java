package app.resource;

import android.content.Context;

import app.core.ResourceAccess;

/**
 * Reads from the app's own resources.
 */
public class DefaultResourceSource implements ResourceSource {

    @Override
    public ResourceAccess createAccess(Context context) {
        return new ResourceAccess(context);
    }
}
