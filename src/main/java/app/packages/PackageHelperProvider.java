/*
 * Hands out one PackageHelper per process, created lazily under the instance lock.
 */
package app.packages;

import android.content.Context;

/**
 * Singleton used to get an instance of {@link PackageHelper}
 */
public class PackageHelperProvider {

    private static PackageHelperProvider instance = new PackageHelperProvider();
    private PackageHelper helper = null;

    public static PackageHelper getPackageHelper(Context context) {
        return instance.obtainHelper(context);
    }

    public final synchronized PackageHelper obtainHelper(Context context) {
        if (helper == null) {
            // The first caller's context fixes the helper; its application context is preferred,
            // falling back to the given context when that is null.
            Context baseContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            helper = new PackageHelper(baseContext);
        }
        return helper;
    }

}
