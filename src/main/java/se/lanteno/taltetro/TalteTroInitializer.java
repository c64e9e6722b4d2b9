package se.lanteno.taltetro;

import android.content.Context;

import androidx.lifecycle.x_2;

import he.v_2;

import ie.n;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import activity.ActivityUtils;
import app.content.ContentModificationStore;
import app.core.Environment;
import app.core.LocalizationManager;
import app.core.SystemInsets;
import app.core.ThemeState;
import se.lanteno.taltetro.statistics.StatisticsHub;
import se.lanteno.taltetro.sync.SyncNotifier;
import setup.ContextSetup;
import app.sync.GroupRegistry;

public final class TalteTroInitializer implements o4.a_2 {

    @Override
    public Object create(Context context) throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        this.initialize(context);
        return v_2.a;
    }

    @Override
    public List a() {
        return n.i();
    }

    public void initialize(Context context) throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        // yk.a_2.a.r is installed only for debuggable builds.
        if (ActivityUtils.isDebuggable(context)) {
            yk.a_2.a.r(new yk.a_2.a_3());
        }

        // Steps run in this fixed order, so stale groups are removed before Environment or any
        // other component is initialized.
        GroupRegistry.removeStaleGroups(context);
        Environment.initialize(context);
        LocalizationManager.init(context);
        ThemeState.update(context);
        StatisticsHub.INSTANCE.init(context);
        ContextSetup.init(context);
        SystemInsets.loadTopInset(context);
        ContentModificationStore.init(context);
        androidx.lifecycle.h_2 lifecycle = x_2.t.a().R();
        SyncNotifier notifier = SyncNotifier.INSTANCE;
        // The notifier is initialized before lifecycle.a receives it.
        notifier.init(context);
        lifecycle.a(notifier);
    }
}
