/*
 * Shows one TalteTroPlayerView full-screen on black, with its source URI taken from the launching
 * intent. Callers build that intent with Companion.createIntent, which stores the URI under
 * "sourceUri"; the lazy provider reads it back on first use in onCreate. The view's transition
 * name and finishAfterTransition pair it with a same-named view on the launching screen. Pressing
 * the view's fullscreen button closes the activity. System bars are hidden in immersive mode.
 */
package se.lanteno.taltetro.cell.dynamic.content.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.player.PlayPauseIcon;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Full-screen host for a single TalteTroPlayerView. The URI comes only from the intent extra set by
 * createIntent.
 */
public final class FullscreenPlayerActivity extends AppCompatActivity {
    /**
     * Static holder for createIntent, so launchers need no instance.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Holds the URI provider until onCreate first asks for it.
     */
    private final Lazy sourceUriLazy;

    public FullscreenPlayerActivity() {
        // Reads the source URI from the launching intent on first access.
        final class SourceUriProvider extends Lambda implements Function0 {
            @Override
            public final Uri invoke() {
                Intent intent = FullscreenPlayerActivity.this.getIntent();
                Intrinsics.checkNotNullExpressionValue(intent, "getIntent(...)");
                Parcelable parcelableExtra;
                // API 33 and up has a typed lookup; older versions read the extra untyped and
                // check its type by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    parcelableExtra = intent.getParcelableExtra("sourceUri", Uri.class);
                } else {
                    Parcelable legacyExtra = intent.getParcelableExtra("sourceUri");
                    // An extra of any other Parcelable type is treated as missing.
                    parcelableExtra = (Uri) (!(legacyExtra instanceof Uri) ? null : legacyExtra);
                }
                if (parcelableExtra == null) {
                    // Surfaces in onCreate when the activity was started without createIntent's
                    // extra.
                    throw new IllegalStateException("No value exists for key: " + "sourceUri");
                }
                return (Uri) parcelableExtra;
            }

            SourceUriProvider() {
                super(0);
            }
        }
        // Lazy because the intent is attached only after construction, so reading it here would be
        // too early.
        this.sourceUriLazy = LazyKt.lazy(new SourceUriProvider());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * The key must match the one SourceUriProvider reads.
         */
        public final Intent createIntent(Context context, Uri uri) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(uri, "sourceUri");
            Intent intent = new Intent(context, FullscreenPlayerActivity.class);
            intent.putExtra("sourceUri", uri);
            return intent;
        }
    }

    private final Uri getSourceUri() {
        return (Uri) this.sourceUriLazy.getValue();
    }

    /**
     * Closes the activity whatever isFullScreen is, reversing any shared-element transition.
     */
    private static final void onFullscreenButtonClick(FullscreenPlayerActivity fullscreenPlayerActivity, boolean isFullScreen) {
        Intrinsics.checkNotNullParameter(fullscreenPlayerActivity, "this$0");
        fullscreenPlayerActivity.finishAfterTransition();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.BLACK);
        // Mask 6 sets bits 2 and 4, so the delegating constructor passes a null attribute set and
        // a default style of 0.
        TalteTroPlayerView talteTroPlayerView = new TalteTroPlayerView(this, null, 0, 6, null);
        talteTroPlayerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Must equal the transition name of the view on the launching screen for the
        // shared-element animation to match them.
        talteTroPlayerView.setTransitionName("playerView");
        // The view is not attached yet, so attachPlayer returns at once; playback starts from
        // onAttachedToWindow or onStart.
        talteTroPlayerView.setSourceUri(getSourceUri());
        talteTroPlayerView.setFullscreenButtonClickListener(isFullScreen -> onFullscreenButtonClick(this, isFullScreen));
        PlayPauseIcon.instance.updateIcon(talteTroPlayerView, true);
        frameLayout.addView(talteTroPlayerView);
        setContentView(frameLayout);
        // Lets content draw behind the system bars so the player fills the whole screen.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // A swipe shows the bars briefly without
        // leaving immersive mode.
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // Hides the status and navigation bars together.
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
    }
}
