package app.media.commands;

import android.net.Uri;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import kotlin.collections.SetsKt;

import java.util.Set;

import app.ui.UriCommand;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class ProgressCommand implements UriCommand {

    public static final Companion COMPANION = new Companion(null);
    private final Set actions = SetsKt.setOf("progress");

    @Override
    public Set getCommands() {
        return this.actions;
    }

    @Override
    public void handle(View view, Uri request) {
        // The router must pass a LottieAnimationView here; any other view fails this cast with
        // ClassCastException.
        progress((LottieAnimationView) view, request);
    }

    public void progress(LottieAnimationView view, Uri request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        // Example: value=50 gives a progress of 0.5; a non-numeric value is logged and resets
        // progress to 0.
        String value = request.getQueryParameter("value");
        // A missing or empty value resets progress to 0 rather than leaving it unchanged.
        if (value == null || value.length() == 0) {
            Timber.e("Could not resolve progress.");
            view.setProgress(0.0f);
            return;
        }
        // The query value is a percentage, the view expects a fraction.
        try {
            view.setProgress(Float.parseFloat(value) / 100);
        } catch (NumberFormatException e) {
            Timber.e(e, "Could not resolve progress.");
            view.setProgress(0.0f);
        }
    }

    public static final class Companion {
        /**
         * The marker argument is ignored and only selects this constructor.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
