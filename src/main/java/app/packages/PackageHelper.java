/*
 * Thin wrappers over the PackageManager of one held Context; each call fetches the manager afresh
 * and lets NameNotFoundException reach the caller for unknown packages.
 */
package app.packages;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageHelper {

    protected final Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    public int checkPermission2(String permission, String pkgName) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return context.getPackageManager().checkPermission(permission, pkgName);
    }

    public ApplicationInfo queryApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public CharSequence getAppLabel(String packageName) throws PackageManager.NameNotFoundException {
        // Looks the package up with flags 0, then asks the manager for its display label.
        return context.getPackageManager().getApplicationLabel(
                context.getPackageManager().getApplicationInfo(packageName, 0)
        );
    }

    public PackageInfo queryPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        // flags choose which optional parts, such as GET_PERMISSIONS, the returned PackageInfo
        // fills in.
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

}
