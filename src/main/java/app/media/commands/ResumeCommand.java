package app.media.commands;

import android.net.Uri;
import android.view.View;

import e5.h_2;

import ie.n0_2;

import java.util.Set;

import app.ui.UriCommand;

import ve.g_2;
import ve.l_2;

public final class ResumeCommand implements UriCommand {

    public static final Companion COMPANION = new Companion(null);
    private final Set actions = n0_2.c("resume");

    @Override
    public Set getCommands() {
        return this.actions;
    }

    @Override
    public void handle(View view, Uri request) {
        // The router must pass an h_2 view here; any other view fails this cast with
        // ClassCastException.
        resume((h_2) view, request);
    }

    public void resume(h_2 view, Uri request) {
        l_2.e(view, "view");
        l_2.e(request, "request");
        view.w();
    }

    public static final class Companion {
        /**
         * The marker argument is ignored and only selects this constructor, nothing else.
         */
        public Companion(g_2 defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
