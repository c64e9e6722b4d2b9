/*
 * Relays sync completion to listeners in the same process. sendSyncCompleted broadcasts an intent
 * carrying an elapsed time through LocalBroadcastManager. Each listener registered through
 * addListener gets its own receiver, which unwraps that time and passes it to onProgress. The
 * listener map is shared static state, and all access to it synchronizes on the map.
 */
package se.lanteno.taltetro.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.sync.ProgressListener;

import java.util.HashMap;
import java.util.Map;

public abstract class SyncEvents
{
    private static final String logTag = "a";
    /**
     * Resolves to "se.lanteno.taltetro.sync.SyncEvents.SYNC_COMPLETED".
     */
    private static final String syncCompletedAction = SyncEvents.class.getName() + ".SYNC_COMPLETED";
    /**
     * Keyed by listener, with its receiver as the value, so a second addListener call for the same
     * listener is refused and only logged.
     */
    private static final Map listeners = new HashMap();

    static void sendSyncCompleted( final Context context, long time )
    {
        final Intent intent = new Intent( syncCompletedAction );
        // The value is a duration in milliseconds computed by callers, e.g. 4200 for a sync that
        // took 4.2 seconds.
        intent.putExtra( "time", time );
        LocalBroadcastManager.getInstance( context ).sendBroadcast( intent );
    }

    public static void addListener( final Context context, final ProgressListener listener )
    {
        synchronized( listeners )
        {
            if( !listeners.containsKey( listener ) )
            {
                final ListenerReceiver receiver = new ListenerReceiver( listener );
                // The receiver only matches the completion action, so no other local broadcast
                // reaches the listener.
                LocalBroadcastManager.getInstance( context )
                    .registerReceiver( receiver, new IntentFilter( syncCompletedAction ) );
                listeners.put( listener, receiver );
            }
            else
            {
                Log.w( logTag, "Listener already registered: " + listener );
            }
        }
    }

    private static final class ListenerReceiver extends BroadcastReceiver
    {
        private ProgressListener listener;

        private ListenerReceiver( final ProgressListener listener )
        {
            this.listener = listener;
        }

        @Override
        public void onReceive( final Context context, final Intent intent )
        {
            // A missing extra yields -1 instead of a duration.
            final long time = intent.getLongExtra( "time", -1 );
            this.listener.onProgress( time );
        }
    }
}
