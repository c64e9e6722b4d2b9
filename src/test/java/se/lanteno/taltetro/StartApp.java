package se.lanteno.taltetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's host here: starts the app as the launcher would (the launcher intent of the app's own
 * manifest), lets the main looper run, follows each activity that gets started and prints the screen
 * it ends on. Run it with the README's start command; the test run leaves it out (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = run(null);
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen, screen.getWindow().getDecorView(), "  ");
    }

    /** Launches the app (or the given intent) and returns the activity it ends on. */
    public static Activity run(Intent start) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        freshProcess();
        installProviders(app);
        Intent intent = start != null ? start
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = launch(intent);
        for (int quiet = 0; quiet < 20; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                // other apps' screens (permission requests, browser, dialer) are only recorded
                current = launch(next);
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(50);
            }
        }
        return current;
    }

    /**
     * Each test has a new Application, as a new process would, but Robolectric keeps static state:
     * LocalBroadcastManager would keep the first test's Application and deliver nothing after it.
     */
    public static void freshProcess() throws Exception {
        java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // so would the backend, credential and store singletons, and App Startup would not run the initializers again
        for (Class<?> type : new Class<?>[] {androidx.startup.AppInitializer.class, taltetro.backend.BackendRegistry.class,
                app.network.CredentialManager.class, taltetro.backend.PreloadManager.class, app.store.StoreManager.class,
                app.localcontent.LocalContentStore.class, app.content.ContentModificationStore.class,
                app.core.ReadTracker.class, app.dialog.ProgressDialogManager.class, app.core.LocalizationManager.class}) {
            instance = type.getDeclaredField(type == androidx.startup.AppInitializer.class ? "sInstance" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // and the theme it loaded
        instance = app.core.ThemeLoader.class.getDeclaredField("cachedTheme");
        instance.setAccessible(true);
        instance.set(null, null);
        instance = app.store.StoreDatabase.class.getDeclaredField("instances");
        instance.setAccessible(true);
        ((java.util.Map<?, ?>) instance.get(null)).clear();
        // and the components made for the Application before, and FileProvider's file roots
        instance = app.component.ComponentRegistry.class.getDeclaredField("instances");
        instance.setAccessible(true);
        ((java.util.Map<?, ?>) instance.get(app.component.ComponentRegistry.getInstance())).clear();
        instance = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        instance.setAccessible(true);
        ((java.util.Map<?, ?>) instance.get(null)).clear();
        // and the push delegate made with the Application before
        instance = app.push.FcmDelegateFactory.class.getDeclaredField("delegate");
        instance.setAccessible(true);
        instance.set(null, null);
        // and ML Kit's context, which its provider makes once a process
        instance = com.google.mlkit.common.sdkinternal.MlKitContext.class.getDeclaredField("zzb");
        instance.setAccessible(true);
        instance.set(null, null);
        // and Dexter's permission request of the process before
        instance = com.karumi.dexter.Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Android makes the manifest's content providers (App Startup's among them) at process start; Robolectric doesn't. */
    private static void installProviders(Application app) throws Exception {
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void print(Activity activity, View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
            try {
                line.append(" #").append(activity.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException unnamed) {
                // an id made at run time has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(activity, group.getChildAt(i), indent + "  ");
            }
        }
    }
}
