/*
 * A URI command named "play" that starts a Lottie animation view playing. handle casts the routed
 * view, and play uses the request only for a null check.
 */
package app.media.commands;

import android.net.Uri;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import kotlin.collections.SetsKt;

import java.util.Set;

import app.ui.UriCommand;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PlayCommand implements UriCommand {

    public static final Companion COMPANION = new Companion(null);
    /**
     * The command names this handler answers to; here only "play".
     */
    private final Set actions = SetsKt.setOf("play");

    @Override
    public Set getCommands() {
        return this.actions;
    }

    @Override
    public void handle(View view, Uri request) {
        // The router must pass a LottieAnimationView here; any other view fails this cast with
        // ClassCastException.
        play((LottieAnimationView) view, request);
    }

    public void play(LottieAnimationView view, Uri request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        view.playAnimation();
    }

    /**
     * Holds no members; the public constructor with the marker parameter only delegates to the
     * private one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
