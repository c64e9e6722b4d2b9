package se.lanteno.taltetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidkeystore.AndroidKeyStore;
import app.storage.LocalCacheFactory;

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
        // the device's key store, which Robolectric lacks
        AndroidKeyStore.install();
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
     * Each test has a new Application, as a new process would, but Robolectric keeps static state: the
     * singletons made with the Application before are dropped (LocalBroadcastManager would deliver nothing
     * after the first test), and App Startup would not run the initializers again.
     */
    public static void freshProcess() throws Exception {
        field(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance").set(null, null);
        field(androidx.startup.AppInitializer.class, "sInstance").set(null, null);
        // the process lifecycle, one for the JVM: new, with no observer and no activity started
        androidx.lifecycle.ProcessLifecycleOwner owner = (androidx.lifecycle.ProcessLifecycleOwner) androidx.lifecycle.ProcessLifecycleOwner.get();
        field(owner.getClass(), "registry").set(owner, new androidx.lifecycle.LifecycleRegistry(owner));
        field(owner.getClass(), "startedCounter").set(owner, 0);
        field(owner.getClass(), "resumedCounter").set(owner, 0);
        field(owner.getClass(), "pauseSent").set(owner, true);
        field(owner.getClass(), "stopSent").set(owner, true);
        for (Class<?> type : new Class<?>[] {taltetro.backend.BackendRegistry.class, app.network.CredentialManager.class,
                taltetro.backend.PreloadManager.class, app.store.StoreManager.class, app.localcontent.LocalContentStore.class,
                app.content.ContentModificationStore.class, app.core.ReadTracker.class, app.dialog.ProgressDialogManager.class,
                app.core.LocalizationManager.class, app.cells.CellManager.class, app.core.Environment.class,
                com.karumi.dexter.Dexter.class}) {
            field(type, "instance").set(null, null);
        }
        // the theme it loaded, the push delegate and ML Kit's context, which its provider makes once a process
        field(app.core.ThemeLoader.class, "cachedTheme").set(null, null);
        field(app.push.FcmDelegateFactory.class, "delegate").set(null, null);
        field(com.google.mlkit.common.sdkinternal.MlKitContext.class, "zzb").set(null, null);
        // the open store databases, the components made for the Application before, and FileProvider's file roots
        ((Map<?, ?>) field(app.store.StoreDatabase.class, "instances").get(null)).clear();
        ((Map<?, ?>) field(app.component.ComponentRegistry.class, "instances").get(app.component.ComponentRegistry.getInstance())).clear();
        ((Map<?, ?>) field(androidx.core.content.FileProvider.class, "sCache").get(null)).clear();
    }

    /** A declared field of the type, made accessible. */
    public static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A data item as a sync leaves it. */
    public static void item(Context context, String name, String content) throws Exception {
        LocalCacheFactory.getCache(context).write(context, name, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
    }

    /** Hands an action, as configuration JSON holds it, to the app's ActionRegistry and lets the main looper run. */
    public static boolean dispatch(Context context, String json) throws Exception {
        Action action = new Action.ActionBuilder().fromJson(context, new JSONObject(json), null).build(context);
        boolean handled = ActionRegistry.getInstance().handleRequest(context, action);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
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
