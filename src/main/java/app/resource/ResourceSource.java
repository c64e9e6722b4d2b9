package app.resource;

import android.content.Context;

import app.core.ResourceAccess;

/**
 * Gives the ResourceAccess that a Theme reads its images from.
 */
public interface ResourceSource {

    ResourceAccess createAccess(Context context);
}
