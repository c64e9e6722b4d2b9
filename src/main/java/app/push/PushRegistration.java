/*
 * Registers and unregisters this device's FCM token with the app server at
 * <appUrl>/push-registrations/<deviceId>. fetchTokenAndRegister gets the token from Firebase and
 * stores it through FcmPreferences. It then sends a PUT with the token, after a notification
 * permission check on Android 13 and later, or a DELETE when the token is empty. checkRegistration
 * sends a GET and, when the server already knows the device, marks it registered and runs
 * fetchTokenAndRegister again. Each request runs in its own AsyncTask on the shared thread pool,
 * so several can run at once, and onPostExecute logs each result on the main thread.
 */
package app.push;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.IOException;

import app.core.AppConfig;
import app.core.OkHttpProvider;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.PermissionDialogs;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Request;

import app.logging.Logger;

public abstract class PushRegistration {

    static MediaType getJsonMediaType() {
        return jsonMediaType;
    }

    /**
     * Content type of the registration body, built once and shared.
     */
    private static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");

    /**
     * alert controls whether a permission-denied dialog may be shown; if getting the token fails,
     * the failure is only logged and nothing is stored or registered.
     */
    public static void fetchTokenAndRegister(final Context context, final boolean alert) {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token ->
            onTokenReady(context, alert, (String) token)
        ).addOnFailureListener(Logger::logException);
    }

    /**
     * An empty or null token means there is nothing to register, so the device's registration is
     * removed on the server.
     */
    public static void registerOrUnregister(Context context, String token, boolean alert) {
        if (TextUtils.isEmpty(token)) {
            unregister(context);
        } else {
            registerWithServer(context, token, alert);
        }
    }

    /**
     * The token is stored first, so getToken returns it even if the server call fails later.
     */
    private static void onTokenReady(Context context, boolean alert, String token) {
        FcmPreferences.setToken(context, token);
        registerOrUnregister(context, token, alert);
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older versions
     * register directly. If the permission is denied, nothing is sent, and the dialog appears only
     * when alert is true.
     */
    private static void registerWithServer( final Context context, String token, boolean alert) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withContext(context).withPermission(Manifest.permission.POST_NOTIFICATIONS).withListener(new PermissionListener() {

                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    new RegisterTask(context, token).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    if (alert) {
                        PermissionDialogs.getInstance().showPermissionDeniedDialog(context, Manifest.permission.POST_NOTIFICATIONS);
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    // Continues the request without showing a rationale first.
                    token.continuePermissionRequest();
                }
            }).check();
        } else {
            new RegisterTask(context, token).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }
    /**
     * Removes the registration on the server without touching the stored token or the registered
     * flag.
     */
    public static void unregister(Context context) {
        new UnregisterTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public static void checkRegistration(Context context) {
        new CheckRegistrationTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Holds the application context rather than the caller's context, because the task outlives
     * the call.
     */
    private static class RegisterTask extends AsyncTask<Void, Void, String> {
        private final Application application;
        private final String token;

        RegisterTask(Context context, String token) {
            this.application = (Application)context.getApplicationContext();
            this.token = token;
        }

        /**
         * The body is {"regId": token, "deviceType": "google"}.
         */
        private JSONObject buildPayload(String token) throws JSONException {
            JSONObject payload = new JSONObject();
            payload.put("regId", token);
            payload.put("deviceType", "google");
            return payload;
        }

        /**
         * Sends the token, with the signature and installation id headers, through the processor
         * from AppConfig. A non-2xx status becomes an IOException whose message includes the code
         * and the URL, and try-with-resources closes the response either way.
         */
        private void sendRegistration() throws IOException, JSONException {
            AppConfig config = AppConfig.load(this.application);
            String pushReg = config.getAppUrl() + "/push-registrations" + "/" + config.getDeviceId();

            RequestBody body = RequestBody.create(buildPayload(this.token).toString(), PushRegistration.getJsonMediaType());

            Request request = new Request.Builder()
                .url(pushReg)
                .put(body)
                .header("Authorization", config.getSignature())
                .header("X-Installation-Identifier", config.getInstallationId())
                .build();

            try (Response response = config.createProcessor().createProcessor(OkHttpProvider.getClient(this.application), request)) {
                if (!response.isSuccessful()) {
                    throw new IOException("Failed to register with TalteTro, not 2xx Ok: " + response.code() + " using url: " + pushReg);
                }
            }
        }

        /**
         * Returns null when Firebase auto-init is off, so nothing is sent and showResult logs
         * nothing. Any exception becomes an "Error: ..." message instead of failing the task.
         */
        protected String registerInBackground(Void... voidArr) {
            String message;
            try {
                if (!FcmPreferences.isMessagingEnabled()) {
                    return null;
                }
                sendRegistration();
                message = "Registered FCM with TalteTro server.";
            } catch (Exception e1) {
                message = "Error: " + e1.getMessage();
            }
            return message;
        }

        protected void showResult(String result) {
            if (!TextUtils.isEmpty(result)) {
                Logger.debug(result);
            }
        }

        @Override
        protected String doInBackground(Void... voidArr) {
            return registerInBackground(voidArr);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }
    }

    private static class UnregisterTask extends AsyncTask<Void, Void, String> {
        private final Application application;

        UnregisterTask(Context context) {
            this.application = (Application)context.getApplicationContext();
        }

        /**
         * Sends a DELETE to the same URL that registration uses. Only an IOException is caught and
         * turned into a message, and the message is logged in both cases.
         */
        protected String unregisterInBackground(Void... voidArr) {
            String msg;
            try {
                AppConfig config = AppConfig.load(this.application);
                String url = config.getAppUrl() + "/push-registrations/" + config.getDeviceId();
                Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .delete()
                    .header("Content-Type", "application/json")
                    .header("Authorization", config.getSignature())
                    .header("X-Installation-Identifier", config.getInstallationId());

                try (Response response = config.createProcessor().createProcessor(
                    OkHttpProvider.getClient(this.application), requestBuilder.build())) {
                    if (!response.isSuccessful()) {
                        throw new IOException(
                            "Failed to unregister with TalteTro, not 2xx Ok: " + response.code() +
                                " using url: " + url);
                    }
                }
                msg = "Unregistered for push notifications from: " + config.getAppUrl();
            } catch (IOException e1) {
                msg = "Failed to unregister app: " + e1.getMessage();
            }
            return msg;
        }

        protected void showResult(String result) {
            Logger.debug(result);
        }

        @Override
        protected String doInBackground(Void... voidArr) {
            return unregisterInBackground(voidArr);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }
    }

    private static class CheckRegistrationTask extends AsyncTask<Void, Void, RegistrationState> {
        private final Application application;

        CheckRegistrationTask(Context context) {
            this.application = (Application)context.getApplicationContext();
        }

        /**
         * Maps the server's answer to a state: 2xx means registered, 404 means checked but not
         * registered, and any other status or an I/O failure leaves the state unchecked, so the
         * checked flag is not set. The request is a GET, OkHttp's default method.
         */
        protected RegistrationState checkRegistrationInBackground(Void... voidArr) {
            try {
                AppConfig config = AppConfig.load(this.application);
                String pushRegUrl = config.getAppUrl() + "/push-registrations" + "/" + config.getDeviceId();
                Request request = new Request.Builder().url(pushRegUrl)
                        .header("Authorization", config.getSignature())
                        .build();

                try (Response response = config.createProcessor().createProcessor(OkHttpProvider.getClient(this.application), request)) {
                    if (response.isSuccessful()) {
                        return RegistrationState.checkedWith(true);
                    }
                    if (response.code() == 404) {
                        return RegistrationState.checkedWith(false);
                    }
                    return RegistrationState.unchecked();
                }
            } catch (IOException e1) {
                return RegistrationState.unchecked();
            }
        }

        /**
         * A checked state sets the checked flag. A registered state also stores TRUE and registers
         * again with alert false, so no dialog appears. A 404 leaves the stored registered flag
         * unchanged.
         */
        protected void applyResult(RegistrationState response) {
            if (RegistrationState.isChecked(response)) {
                FcmPreferences.setRegistrationChecked(this.application, true);
            }
            if (RegistrationState.isRegistered(response)) {
                FcmPreferences.setRegistered(this.application, Boolean.TRUE);
                PushRegistration.fetchTokenAndRegister(this.application, false);
            }
        }

        @Override
        protected RegistrationState doInBackground(Void... voidArr) {
            return checkRegistrationInBackground(voidArr);
        }

        @Override
        protected void onPostExecute(RegistrationState registrationState) {
            applyResult(registrationState);
        }
    }

    /**
     * Immutable result pair; unchecked() always has registered false, so applyResult does nothing
     * for it.
     */
    private static class RegistrationState {
        private final boolean checked;
        private final boolean registered;

        private RegistrationState(boolean checked, boolean registered) {
            this.checked = checked;
            this.registered = registered;
        }

        static boolean isRegistered(RegistrationState response) {
            return response.registered;
        }

        static boolean isChecked(RegistrationState response) {
            return response.checked;
        }

        public static RegistrationState unchecked() {
            return new RegistrationState(false, false);
        }

        public static RegistrationState checkedWith(boolean registered) {
            return new RegistrationState(true, registered);
        }
    }
}
