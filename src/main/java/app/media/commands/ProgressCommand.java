package app.media.commands;

import android.net.Uri;
import android.view.View;

import e5.h_2;

import ie.n0_2;

import java.util.Set;

import app.ui.UriCommand;

import ve.g_2;
import ve.l_2;

import yk.a_2;

public final class ProgressCommand implements UriCommand {

    public static final Companion COMPANION = new Companion(null);
    private final Set actions = n0_2.c("progress");

    @Override
    public Set getCommands() {
        return this.actions;
    }

    @Override
    public void handle(View view, Uri request) {
        // The router must pass an h_2 view here; any other view fails this cast with
        // ClassCastException.
        progress((h_2) view, request);
    }

    public void progress(h_2 view, Uri request) {
        l_2.e(view, "view");
        l_2.e(request, "request");
        // Example: value=50 gives a progress of 0.5, while a non-numeric value makes parseFloat
        // throw NumberFormatException.
        String str = request.getQueryParameter("value");
        // A missing or empty value resets progress to 0 rather than leaving it unchanged.
        if (str == null || str.length() == 0) {
            a_2.a.c("Could not resolve progress.");
            view.setProgress(0.0f);
            return;
        }
        // The query value is a percentage, the view expects a fraction.
        view.setProgress(Float.parseFloat(str) / 100);
    }

    public static final class Companion {
        /**
         * The marker argument is ignored and only selects this constructor.
         */
        public Companion(g_2 defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
