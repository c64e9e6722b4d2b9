package se.lanteno.taltetro;

import android.app.Application;
import android.media.MediaPlayer;

import androidx.fragment.app.FragmentActivity;

import app.event.bus.EventBusManager;

/**
 * The application: holds the app-wide event bus, the activity that currently hosts the fragments
 * and the shared media player.
 */
public class TaltetroApplication extends Application {

    private EventBusManager eventBusManager;
    private FragmentActivity activeFragmentHost;
    private MediaPlayer mediaPlayer;

    /**
     * The event listeners of the configuration are loaded here, and again whenever root.json
     * changes.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        eventBusManager = new EventBusManager(this);
        eventBusManager.loadListeners();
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
