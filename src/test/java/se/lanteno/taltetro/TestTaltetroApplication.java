package se.lanteno.taltetro;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The application Robolectric makes for each test (it takes Test + the manifest's application class when there is
 * one): the app's own, whose WorkManager starts anew with it, as in a new process, and keeps the work it starts
 * (startedWork) until a test runs it, instead of running it on a thread of its own while the test goes on.
 */
public class TestTaltetroApplication extends TaltetroApplication {

    /** WorkManager's own bookkeeping, on one thread for all the tests' applications. */
    private static final Executor TASKS = Executors.newSingleThreadExecutor();

    /** The workers WorkManager has started, each to be run once. */
    public final List<Runnable> startedWork = new ArrayList<>();

    @Override
    public void onCreate() {
        try {
            StartApp.field(WorkManagerImpl.class, "sDelegatedInstance").set(null, null);
            StartApp.field(WorkManagerImpl.class, "sDefaultInstance").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Android names the app's process after its package; Robolectric leaves the name out, and WorkManager would
        // take the process for another one of the app's and start no work in it.
        getApplicationInfo().processName = getPackageName();
        super.onCreate();
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setExecutor(startedWork::add).setTaskExecutor(TASKS).build();
    }
}
