/*
 * Returns the activity's ViewModelStore each time it is invoked. The ViewModelLazy in
 * CameraRtmpActivity uses it to keep RtmpViewModel in that store.
 */
package se.lanteno.taltetro.component.media.camera.rtmp;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider extends Lambda implements Function0 {
    final ComponentActivity activity;

    public ViewModelStoreProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewModelStore invoke() {
        return this.activity.getViewModelStore();
    }
}
