package app.core;

import se.lanteno.taltetro.R;

public abstract class StringResources {
    /**
     * Appended to the package name to give the FileProvider authority declared in the manifest.
     */
    public static final int fileProviderSuffix = R.string.file_provider_suffix;
}
