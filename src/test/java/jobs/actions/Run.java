package jobs.actions;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import app.shell.BackgroundExecutor;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.StartApp;
import se.lanteno.taltetro.TaltetroActivity;

/** Starts the app and hands it actions as a configuration would hold them. */
final class Run {

    private Run() {
    }

    /** The app's start (StartApp, the README's host): the main activity showing root.json's view. */
    static TaltetroActivity start() throws Exception {
        // The user allowed notifications: a push registration at the start (a backend on 127.0.0.1:8080
        // saying the device is registered) does not open Dexter's permission screen over the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        return (TaltetroActivity) StartApp.run(null);
    }

    static Action action(Context context, String json) throws JSONException {
        return new Action.ActionBuilder().fromJson(context, new JSONObject(json), null).build(context);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the work queued on the app's background executor, then runs the main looper. */
    static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.getInstance().getExecutor().execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        idle();
    }

    /** Lets the main looper run until the condition holds (work finishing on other threads), 5 s at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** The next activity the app asked Android to start, or null. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity started, waiting for it when the start comes from another thread. */
    static Intent awaitStarted() throws InterruptedException {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return started();
    }

    /** Installs another app whose activity takes this kind of intent (dialer, browser, ...). */
    static void offer(Intent intent) throws IntentFilter.MalformedMimeTypeException {
        offer(intent, "org.example.other");
    }

    static void offer(Intent intent, String packageName) throws IntentFilter.MalformedMimeTypeException {
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(intent.getAction());
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String category : intent.getCategories() != null ? intent.getCategories() : java.util.Collections.<String>emptySet()) {
            filter.addCategory(category);
        }
        if (intent.getScheme() != null) {
            filter.addDataScheme(intent.getScheme());
        }
        if (intent.getType() != null) {
            filter.addDataType(intent.getType());
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }
}
