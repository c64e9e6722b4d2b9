/*
 * Lets a component hear about cell configuration changes through local broadcasts. A sender calls
 * broadcastChanged with changed cell ids serialized as a JSON array string. Each registered
 * receiver checks those ids against the set it built with addCell and addCells, and notifies its
 * listener once per broadcast when any id matches. register and unregister are guarded by a flag,
 * so repeating either call does nothing, and a receiver only hears broadcasts sent while it is
 * registered.
 */
package app.cells;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class CellChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "b";
    /**
     * Built from the simple class name, so the sender in broadcastChanged and every receiver's
     * filter use the same action string.
     */
    private static final String ACTION_CHANGED = CellChangeReceiver.class.getSimpleName()+".CHANGED";
   
    private boolean registered = false;

    private final Context context;
    private final CellChangeListener listener;
    /**
     * A HashSet, so duplicate ids collapse and the lookup in onReceive is a hash check rather than
     * a scan.
     */
    private Set cellIds = new HashSet<>();

    public CellChangeReceiver(Context context, CellChangeListener listener) {
        // Keeps the application context, so the receiver holds no activity; register and
        // unregister both resolve the LocalBroadcastManager through this same context.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static void broadcastChanged(Context context, ArrayList changedCells) {
        // Each element becomes an array entry, e.g. ids "a" and "b" are sent as ["a","b"] under
        // the "changed" extra that onReceive parses back.
        JSONArray changed = new JSONArray(changedCells);
        Intent intent = new Intent(ACTION_CHANGED);
        intent.putExtra("changed", changed.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void addCells(List cells) {
        // A null list is ignored; otherwise the entries join the set as given.
        if(cells == null) {
            return;
        }
        this.cellIds.addAll(cells);
    }

    public void addCell(String cellId) {
        if(TextUtils.isEmpty(cellId)) {
            Log.w(TAG, "Ignoring empty cell");
            return;
        }
        this.cellIds.add(cellId);
    }

    public void register() {
        // The flag stops a second registerReceiver call for the same receiver.
        if (!registered) {
            LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_CHANGED));
            registered = true;
        }
    }

    public void unregister() {
        // Calling unregister before register, or twice, does nothing.
        if (registered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            registered = false;
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Scans the ids in order and returns at the first watched one, so one broadcast yields at
        // most one callback; e.g. with {a,b} watched, ["x","b","a"] stops at "b".
        if(intent.hasExtra("changed")) {
            String changedStr = intent.getStringExtra("changed");
            if(!TextUtils.isEmpty(changedStr)) {
                try {
                    JSONArray changed = new JSONArray(changedStr);
                    for (int i = 0; i < changed.length(); i++) {
                        String key = changed.getString(i);
                        if (cellIds.contains(key)) {
                            if (listener != null) {
                                listener.onCellsChanged();
                            }
                            // Only once
                            return;
                        }
                    }
                } catch (JSONException e) {
                    // A malformed payload is logged and dropped without notifying the listener.
                    Log.e(TAG, "Could not parse changed cells", e);
                }
            }
        }
    }
    

    /**
     * Implemented by the owner of the receiver; called once per broadcast that names any watched
     * id.
     */
    public interface CellChangeListener {
        void onCellsChanged();
    }
}
