/*
 * Runs an action behind a lock that is described by the parameter string. When the lock asks for
 * the device credential, the device is secure and the context is an Activity, perform starts the
 * system credential screen and stores the lock and action in static fields. The host must then
 * call onActivityResult, which runs the unlock action on an OK result and clears the pending lock.
 * Otherwise a still valid saved secret runs the unlock action at once, and failing that a
 * LockDialog is shown. Any exception makes the action unhandled.
 */
package app.action;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Set;

import androidx.fragment.app.FragmentActivity;
import app.dialog.LockDialog;
import app.util.SetUtils;
import app.util.ViewUtils;
import org.json.JSONException;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.LockConfig;

/**
 * Handles opening a locked action. The parameter holds the lock configuration.
 */

public class OpenLockHandler extends AbstractActionHandler
{
    private final static Set ACTIONS = SetUtils.setOf("openlock");
    private static final String TAG = OpenLockHandler.class.getSimpleName();
    /**
     * These fields are static, so the pending state is shared by all handler instances until
     * onActivityResult. Only one lock can wait at a time.
     */
    private static LockConfig pendingLock = null;
    private static Action pendingAction = null;

    /**
     * Only resultCode is checked. Any OK result while a lock is pending runs its unlock action
     * with the stored action's content, title and extra.
     */
    public static void onActivityResult(int requestCode, int resultCode)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            if (pendingLock != null)
            {
                try
                {
                    pendingLock.runUnlockAction(pendingAction.getContent(), pendingAction.getTitleOrEmpty(), pendingAction.getExtra());
                }
                catch (JSONException e)
                {
                    Log.e(TAG, "Device Credential Confirmed but could not open unlock action");
                }
            }
        }
        // Cleared on every result, OK or not, so a cancelled prompt does not leave a lock for a
        // later result to run.
        pendingLock = null;
    }

    @Override
    public Set getHandledActions()
    {
        return ACTIONS;
    }

    @Override
    protected boolean perform(Context context, Action action)
    {
        try
        {
            if (!TextUtils.isEmpty(action.getParameter()))
            {
                LockConfig lock = new LockConfig(context, action.getParameter());
                if (lock.isUnlockDevice())
                {
                    // Use keyguard to confirm the device credential
                    int currentApiVersion = Build.VERSION.SDK_INT;
                    KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    boolean deviceSecure = true;
                    // isDeviceSecure exists from API 23 (M) on. Earlier devices use
                    // isKeyguardSecure.
                    if (currentApiVersion >= Build.VERSION_CODES.M)
                    {
                        deviceSecure = keyguardManager.isDeviceSecure();
                    }
                    else
                    {
                        deviceSecure = keyguardManager.isKeyguardSecure();
                    }

                    // On a device that is not secure, or without an Activity, the keyguard path is
                    // skipped and the code falls through to the saved-secret and dialog checks.
                    if (context instanceof Activity && deviceSecure)
                    {
                        Intent authIntent = keyguardManager.createConfirmDeviceCredentialIntent(action.getTitleOrEmpty(), lock.getMessage());
                        ((Activity) context).startActivityForResult(authIntent, 18909);
                        pendingLock = lock;
                        pendingAction = action;
                        // Returns before the user answers; the unlock itself happens later in
                        // onActivityResult.
                        return true;
                    }
                }

                // Fallthrough if we did not have keyguard confirmation: use a valid saved secret, else an unlock dialog
                if (lock.isSavedSecretValid())
                {
                    return lock.runUnlockAction(action.getContent(), action.getTitleOrEmpty(), action.getExtra());
                }

                LockDialog unlockDialog = LockDialog.newInstance(action.getParameter(), action.getContent(), action.getTitleOrEmpty(), action.getExtra());
                // The cast assumes a FragmentActivity. With any other context it throws, the
                // exception is caught below, and false is returned.
                ViewUtils.showDialogFragment(((FragmentActivity) context), unlockDialog);
                return true;
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "Bad lock configuration", e);
        }

        return false;
    }
}
