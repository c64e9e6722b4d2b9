/*
 * Supplies CreationExtras to the ViewModelLazy in CameraRtmpActivity. It prefers extras from an
 * optional producer and otherwise falls back to the activity's defaults. That activity passes a
 * null producer, so it always receives the defaults.
 */
package se.lanteno.taltetro.component.media.camera.rtmp;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CreationExtrasProvider extends Lambda implements Function0 {
    final Function0 extrasProducer;
    final ComponentActivity activity;

    public CreationExtrasProvider(Function0 extrasProducer, ComponentActivity activity) {
        super(0);
        this.extrasProducer = extrasProducer;
        this.activity = activity;
    }

    @Override
    public final CreationExtras invoke() {
        // A producer that returns null also falls through to the defaults.
        Function0 producer = this.extrasProducer;
        CreationExtras extras;
        // Extras from the producer when it gives any, else the activity's defaults
        if (producer != null) {
            extras = (CreationExtras) producer.invoke();
            if (extras != null) {
                return extras;
            }
        }
        extras = this.activity.getDefaultViewModelCreationExtras();
        return extras;
    }
}
