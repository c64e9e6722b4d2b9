package resources;

import se.lanteno.taltetro.R;

public abstract class AppStrings {
    /**
     * Firebase app id. It stays "OVERRIDE ME" until a build supplies a real one.
     */
    public static final int googleAppId = R.string.google_app_id;
}
