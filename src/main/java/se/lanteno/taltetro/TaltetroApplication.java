package se.lanteno.taltetro;

import android.app.Application;
import android.media.MediaPlayer;

import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import app.event.bus.EventBusManager;
import se.lanteno.taltetro.sync.SyncWorker;

/**
 * The application: holds the app-wide event bus, the activity that currently hosts the fragments
 * and the shared media player.
 */
public class TaltetroApplication extends Application implements Configuration.Provider {

    private EventBusManager eventBusManager;
    private FragmentActivity activeFragmentHost;
    private MediaPlayer mediaPlayer;

    /**
     * The event listeners of the configuration are loaded here, and again whenever root.json
     * changes. The background sync is scheduled as often as WorkManager allows; a schedule already
     * made is kept.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        eventBusManager = new EventBusManager(this);
        eventBusManager.loadListeners();
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(SyncWorker.class.getName(), ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(SyncWorker.class, PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS).build());
    }

    /**
     * WorkManager starts on its first use, in onCreate, with its default configuration.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public EventBusManager getEventBusManager() {
        return eventBusManager;
    }

    /**
     * The activity that last became active, or null when none is.
     */
    public FragmentActivity getActiveFragmentHost() {
        return activeFragmentHost;
    }

    public void setActiveFragmentHost(FragmentActivity activity) {
        activeFragmentHost = activity;
    }

    /**
     * Clears the host only when it is this activity, so a newer host stays.
     */
    public void clearActiveFragmentHost(FragmentActivity activity) {
        if (activeFragmentHost == activity) {
            activeFragmentHost = null;
        }
    }

    /**
     * The shared player, reset so a new data source can be set.
     */
    public synchronized MediaPlayer acquireMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        return mediaPlayer;
    }
}
