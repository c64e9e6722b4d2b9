package permissions;

import android.content.Context;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * Displays a message to the user in case the requested permission has been denied. Simply wire this to the
 * Dexter library when calling withListener().
 */
public abstract class PermissionDeniedListener implements PermissionListener {

    private final String permission;

    private final Context context;

    public PermissionDeniedListener(Context context, String permission) {
        this.context = context;
        this.permission = permission;
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        PermissionDialogs.getInstance().showPermissionDeniedDialog(this.context, this.permission);
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
        token.continuePermissionRequest();
    }
}
