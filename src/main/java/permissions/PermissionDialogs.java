/*
 * Builds and shows a localized dialog when a permission is denied, offering to open the app's page
 * in system settings. A lazily created singleton maps each supported permission to a string
 * resource id. showPermissionDeniedDialog looks up the message and shows the dialog only when one
 * exists; otherwise it logs a warning.
 */
package permissions;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.core.LocalizationManager;
import app.core.StringIds;
import app.logging.Logger;

/**
 * Factory for localized dialogs to tell the user about denied permissions.
 */
public class PermissionDialogs {

    private static PermissionDialogs instance;

    /**
     * Maps a permission name to its StringIds message id; permissions not listed here get no
     * dialog.
     */
    private final Map supportedPermissions = new HashMap();

    private PermissionDialogs() {
        supportedPermissions.put(Manifest.permission.CAMERA, StringIds.permissionCameraMessage);
        supportedPermissions.put(Manifest.permission.ACCESS_FINE_LOCATION, StringIds.permissionLocationMessage);
        supportedPermissions.put(Manifest.permission.RECORD_AUDIO, StringIds.permissionMicrophoneMessage);
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so it is
        // registered only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            supportedPermissions.put(Manifest.permission.POST_NOTIFICATIONS, StringIds.permissionNotificationsMessage);
        }/* add as needed*/
    }

    public static synchronized PermissionDialogs getInstance() {
        if (instance == null) {
            instance = new PermissionDialogs();
        } return instance;
    }

    /**
     * Returns null and logs an error for a permission missing from the map.
     */
    private String getPermissionMessage(String permission) {
        Integer stringId = (Integer) supportedPermissions.get(permission);
        if (stringId == null) {
            Logger.error(new NullPointerException(permission + " does not exist in supportedPermissions: " + supportedPermissions),
                    "Unsupported permission %s", permission);
            return null;
        }
        return LocalizationManager.getInstance().getString(stringId);
    }

    private String getTitle() {
        return LocalizationManager.getInstance().getString(StringIds.permissionDeniedTitle);
    }

    public void showPermissionDeniedDialog(Context context, final String permission) {
        // An unsupported permission logs an error here and then the warning below; a supported one
        // is looked up twice, here and at setMessage.
        if (!TextUtils.isEmpty(getPermissionMessage(permission))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getTitle());
            builder.setMessage(getPermissionMessage(permission));
            builder.setPositiveButton(LocalizationManager.getInstance().getString(StringIds.openSettings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens this app's details screen in system settings, where the user can grant
                    // the permission.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));
                    // NEW_TASK lets startActivity work when the context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            // Cancel needs no action of its own, since the AlertDialog dismisses itself after any
            // button click.
            builder.setNegativeButton(
                    LocalizationManager.getInstance().getString(StringIds.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    });
            builder.show();
        } else {
            Logger.warn("No message registered to handle %s permission.", permission);
        }
    }
}
