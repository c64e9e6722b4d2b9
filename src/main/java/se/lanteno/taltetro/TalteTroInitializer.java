/*
 * Runs app-wide setup once through AndroidX App Startup: create calls initialize, which may plant
 * a debug logger, brings up a fixed sequence of subsystems from the same Context, and finally
 * registers the sync notifier as an observer of the process lifecycle. The subsystems are called
 * one after another on the calling thread in the order written.
 */
package se.lanteno.taltetro;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.Initializer;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import app.util.ActivityUtils;
import app.content.ContentModificationStore;
import app.core.Environment;
import app.core.LocalizationManager;
import app.core.SystemInsets;
import app.core.ThemeState;
import se.lanteno.taltetro.statistics.StatisticsHub;
import se.lanteno.taltetro.sync.SyncNotifier;
import setup.ContextSetup;
import app.sync.GroupRegistry;

public final class TalteTroInitializer implements Initializer {

    @Override
    public Object create(Context context) {
        try {
            this.initialize(context);
        } catch (ReflectiveOperationException e) {
            // Reflective failures become unchecked, since Initializer.create declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }
        return Unit.INSTANCE;
    }

    @Override
    public List dependencies() {
        // No dependencies, so App Startup runs no other initializer before this one.
        return CollectionsKt.emptyList();
    }

    public void initialize(Context context) throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Timber's DebugTree is planted only for debuggable builds.
        if (ActivityUtils.isDebuggable(context)) {
            timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        }

        GroupRegistry.removeStaleGroups(context);
        Environment.initialize(context);
        LocalizationManager.init(context);
        ThemeState.update(context);
        StatisticsHub.INSTANCE.init(context);
        ContextSetup.init(context);
        SystemInsets.loadTopInset(context);
        ContentModificationStore.init(context);
        Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
        SyncNotifier notifier = SyncNotifier.INSTANCE;
        // The notifier is initialized before the lifecycle receives it.
        notifier.init(context);
        // addObserver moves the notifier up to the current process state at once, so it can
        // receive callbacks during this call.
        lifecycle.addObserver(notifier);
    }
}
