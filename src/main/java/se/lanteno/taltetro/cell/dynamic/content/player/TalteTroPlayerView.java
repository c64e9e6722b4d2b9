/*
 * Extends the media3 PlayerView. It borrows an ExoPlayer for its sourceUri from PlayerHolder's
 * cache, but only while it is attached to a window and its lifecycle owner is at least STARTED,
 * and it schedules the player's return when either condition fails. A config string, either inline
 * JSON or an id starting "config-" loaded through AsyncConfig, yields TopicCommands that are
 * subscribed on the event bus while attached. onStop saves the playing flag and position into
 * lastState, which the next attach restores if the cache supplies no state. ambient, repeatMode,
 * playWhenReady and auth take effect only on the next attachPlayer, so set them before the URI.
 */
package se.lanteno.taltetro.cell.dynamic.content.player;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.ui.TopicCommand;
import app.core.AsyncConfig;
import app.event.bus.EventBusManager;
import app.logging.Logger;
import app.player.PlayerHolder;
import app.util.ViewUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class TalteTroPlayerView extends PlayerView implements DefaultLifecycleObserver {
    /**
     * TRUE plays without audio focus handling; null or FALSE lets the player handle focus.
     */
    private Boolean ambient;
    private String auth;
    /**
     * TopicCommands rebuilt on every configuration; subscribed only while the view is attached.
     */
    private final List commands = new ArrayList();
    private String config;
    /**
     * The live async source, stopped and dropped before any new one is created.
     */
    private AsyncConfig configSource;
    private JSONObject configuration;
    /**
     * Playback snapshot taken in onStop and cleared on detach.
     */
    private TalteTroPlayerView.PlayerState lastState;
    private Boolean playWhenReady;
    private Integer repeatMode;
    private Uri sourceUri;
    /**
     * Owner found at construction, reused to add and remove this observer on attach and detach.
     */
    private LifecycleOwner observedOwner;

    /**
     * Clearing first drops commands that reloadConfiguration has already unsubscribed; a null map
     * leaves the list empty.
     */
    private final void loadCommands(JSONObject object) {
        this.commands.clear();
        Map<String, JSONObject> commandConfigs = CommandConfigKt.parseCommands(object);
        if (commandConfigs != null) {
            for (Map.Entry entry : commandConfigs.entrySet()) {
                String topic = (String) entry.getKey();
                JSONObject commandConfig = (JSONObject) entry.getValue();
                this.commands.add(TopicCommand.CommandFactory.create(this, topic, commandConfig));
            }
        }
    }

    /**
     * A null configuration from the async source is stored, but the current commands stay
     * registered.
     */
    private final void setConfiguration(JSONObject object) {
        this.configuration = object;
        JSONObject jSONObject = this.configuration;
        if (jSONObject != null) {
            reloadConfiguration(jSONObject);
        }
    }

    /**
     * Unsubscribing must come before loadCommands clears the list, or the old commands would stay
     * on the bus with no reference to remove them. When detached, onAttachedToWindow does the
     * registering later.
     */
    private final void reloadConfiguration(JSONObject jSONObject) {
        unregisterCommands();
        loadCommands(jSONObject);
        if (ViewCompat.isAttachedToWindow(this)) {
            registerCommands();
        }
    }

    private final void registerCommands() {
        Iterator it = this.commands.iterator();
        while (it.hasNext()) {
            TopicCommand topicCommand = (TopicCommand) it.next();
            EventBusManager.Companion.subscribe(getContext(), topicCommand, topicCommand.getTopic());
        }
    }

    private final void unregisterCommands() {
        Iterator it = this.commands.iterator();
        while (it.hasNext()) {
            TopicCommand topicCommand = (TopicCommand) it.next();
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            EventBusManager.Companion.unsubscribe(context, topicCommand);
        }
    }

    /**
     * Case-sensitive prefix test: for example "config-home" goes to AsyncConfig, while
     * "{\"commands\":[]}" is parsed inline.
     */
    private final void resolveConfig(String configValue) {
        if (StringsKt.startsWith(configValue, "config-", false)) {
            // onStart calls this on every start, so the earlier source must be stopped before a
            // new one replaces it.
            releaseConfigSource();
            AsyncConfig asyncConfig = new AsyncConfig(getContext(), configValue);
            LifecycleOwner lifecycleOwner = ViewUtils.getLifecycleOwner(this);
            // Without an owner the source is kept for later release, but its results are never
            // applied.
            if (lifecycleOwner != null) {
                // Applies each configuration delivered by the async source.
                final class ConfigObserver extends Lambda implements Function1 {
                    @Override
                    public Object invoke(Object o) {
                        invoke((JSONObject) o);
                        return Unit.INSTANCE;
                    }

                    public final void invoke(JSONObject object) {
                        setConfiguration(object);
                    }

                    ConfigObserver() {
                        super(1);
                    }
                }
                asyncConfig.getConfig().observe(lifecycleOwner, new ObserverAdapter(new ConfigObserver()));
            }
            this.configSource = asyncConfig;
            return;
        }
        try {
            // Invalid inline JSON is logged and the previous configuration stays in force.
            setConfiguration(new JSONObject(configValue));
        } catch (JSONException e) {
            Logger.e(e, "Failed to resolve player view config as inline: " + configValue);
        }
    }

    /**
     * removeObservers drops every observer the owner holds on that LiveData, including the
     * ConfigObserver.
     */
    private void releaseConfigSource() {
        AsyncConfig asyncConfig = this.configSource;
        LifecycleOwner lifecycleOwner = ViewUtils.getLifecycleOwner(this);
        if (asyncConfig != null) {
            if (lifecycleOwner != null) {
                asyncConfig.getConfig().removeObservers(lifecycleOwner);
            }
            asyncConfig.stop();
        }
        this.configSource = null;
    }

    /**
     * Does nothing unless isReadyToPlay holds and a URI is set. Restored state is applied after
     * the playWhenReady field, so it overrides that field.
     */
    private final void attachPlayer() {
        if (isReadyToPlay()) {
            Uri uri = this.sourceUri;
            if (uri != null) {
                Context context = getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                // The cache hands back a player for this URI and auth, together with any state it
                // kept.
                PlayerCache.PlayerWithState playerWithState = PlayerHolder.instance.getPlayer(context).obtainPlayer(uri, this.auth, this);
                Player exoPlayer = playerWithState.getExoPlayer();
                PlayerState state = playerWithState.getState();
                // Ambient playback does not take audio focus.
                exoPlayer.setAudioAttributes(AudioAttributes.DEFAULT, !Intrinsics.areEqual(this.ambient, Boolean.TRUE));
                Integer num = this.repeatMode;
                if (num != null) {
                    exoPlayer.setRepeatMode(num.intValue());
                }
                Boolean bool = this.playWhenReady;
                if (bool != null) {
                    exoPlayer.setPlayWhenReady(bool.booleanValue());
                }
                // Cache state wins over lastState; for example a null cache state and a lastState
                // of (false, 12000) leaves the player paused at 12000 ms.
                PlayerState playerState = state;
                if (playerState == null) {
                    playerState = this.lastState;
                }
                if (!(playerState == null || playerState.getIsPlaying() == null)) {
                    exoPlayer.setPlayWhenReady(playerState.getIsPlaying().booleanValue());
                }
                if (!(playerState == null || playerState.getCurrentPosition() == null)) {
                    exoPlayer.seekTo(playerState.getCurrentPosition().longValue());
                }
                setPlayer(exoPlayer);
            }
        }
    }

    /**
     * Runs when the owner has dropped below STARTED or the view is detached. A player that is not
     * an ExoPlayer is only unset, not handed back.
     */
    private final void releasePlayer() {
        if (shouldReleasePlayer()) {
            Player player = getPlayer();
            ExoPlayer exoPlayer = player instanceof ExoPlayer ? (ExoPlayer) player : null;
            if (exoPlayer != null) {
                Context context = getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                PlayerHolder.instance.getPlayer(context).scheduleRelease(exoPlayer, this);
            }
            setPlayer(null);
        }
    }

    /**
     * Posted from onDetachedFromWindow; if the view is attached again under a started owner before
     * this runs, shouldReleasePlayer is false and the player is kept.
     */
    private static final void releasePlayerOnUi(TalteTroPlayerView view) {
        Intrinsics.checkNotNullParameter(view, "this$0");
        view.releasePlayer();
    }

    /**
     * Requires an owner at least STARTED and attachment to a window; no owner means false.
     */
    private final boolean isReadyToPlay() {
        Lifecycle lifecycle;
        Lifecycle.State currentState;
        LifecycleOwner lifecycleOwner = ViewUtils.getLifecycleOwner(this);
        return (lifecycleOwner == null || (lifecycle = lifecycleOwner.getLifecycle()) == null || (currentState = lifecycle.getCurrentState()) == null || !currentState.isAtLeast(Lifecycle.State.STARTED) || !ViewCompat.isAttachedToWindow(this)) ? false : true;
    }

    /**
     * Not the negation of isReadyToPlay: with no owner and the view attached, both are false, so
     * the player is neither attached nor released.
     */
    private final boolean shouldReleasePlayer() {
        Lifecycle lifecycle;
        Lifecycle.State currentState;
        LifecycleOwner lifecycleOwner = ViewUtils.getLifecycleOwner(this);
        return ((lifecycleOwner == null || (lifecycle = lifecycleOwner.getLifecycle()) == null || (currentState = lifecycle.getCurrentState()) == null || currentState.isAtLeast(Lifecycle.State.STARTED)) ? false : true) || !ViewCompat.isAttachedToWindow(this);
    }

    public final Boolean getAmbient() {
        return this.ambient;
    }

    public final String getAuth() {
        return this.auth;
    }

    public final String getConfig() {
        return this.config;
    }

    public final Boolean getPlayWhenReady() {
        return this.playWhenReady;
    }

    public final Integer getRepeatMode() {
        return this.repeatMode;
    }

    public final Uri getSourceUri() {
        return this.sourceUri;
    }

    @Override
    public void onCreate(LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onCreate(lifecycleOwner);
    }

    @Override
    public void onDestroy(LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onDestroy(lifecycleOwner);
    }

    @Override
    public void onPause(LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onPause(lifecycleOwner);
    }

    @Override
    public void onResume(LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onResume(lifecycleOwner);
    }

    public final void setAmbient(Boolean ambient) {
        this.ambient = ambient;
    }

    public final void setAuth(String auth) {
        this.auth = auth;
    }

    /**
     * Resolves at once only when the owner is at least STARTED; otherwise onStart resolves the
     * stored value. Null is stored without changing the current commands.
     */
    public final void setConfig(String config) {
        this.config = config;
        if (config != null) {
            LifecycleOwner lifecycleOwner = ViewUtils.getLifecycleOwner(this);
            if (lifecycleOwner != null) {
                Lifecycle lifecycle = lifecycleOwner.getLifecycle();
                if (lifecycle != null) {
                    Lifecycle.State currentState = lifecycle.getCurrentState();
                    if (currentState != null && currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        resolveConfig(config);
                    }
                }
            }
        }
    }

    public final void setPlayWhenReady(Boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public final void setRepeatMode(Integer repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Attaches at once if ready; otherwise attach or start picks up the new URI.
     */
    public final void setSourceUri(Uri uri) {
        this.sourceUri = uri;
        attachPlayer();
    }

    /**
     * Default-argument constructor: bit 2 replaces attributeSet with null and bit 4 replaces i
     * with 0.
     */
    public TalteTroPlayerView(Context context, AttributeSet attributeSet, int i, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : i);
    }

    /**
     * Lifecycle registration here can deliver catch-up events at once, such as onStart when the
     * owner is already started.
     */
    public TalteTroPlayerView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Intrinsics.checkNotNullParameter(context, "context");
        LifecycleOwner lifecycleOwner = ViewUtils.getLifecycleOwner(this);
        if (lifecycleOwner != null) {
            Lifecycle lifecycle = lifecycleOwner.getLifecycle();
            if (lifecycle != null) {
                lifecycle.addObserver(this);
                this.observedOwner = lifecycleOwner;
            }
        }
    }

    /**
     * Re-adds the observer that detach removed, so lifecycle events resume after reattachment.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachPlayer();
        registerCommands();
        LifecycleOwner lifecycleOwner = this.observedOwner;
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().addObserver(this);
        }
    }

    /**
     * The player release is posted so a quick reattach can keep its player. The config source is
     * released only when an owner was found.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterCommands();
        LifecycleOwner lifecycleOwner = this.observedOwner;
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(this);
            releaseConfigSource();
        }
        post(() -> releasePlayerOnUi(this));
        // Detach drops the snapshot, so the next attach uses the cache state or the player's
        // defaults.
        this.lastState = null;
    }

    /**
     * Re-resolves the config on every start, since onStop released the previous source.
     */
    @Override
    public void onStart(LifecycleOwner lifecycleOwner) {
        Intrinsics.checkNotNullParameter(lifecycleOwner, "owner");
        attachPlayer();
        String str = this.config;
        if (str != null) {
            resolveConfig(str);
        }
    }

    /**
     * The snapshot must be taken before releasePlayer, which may unset the player; a null player
     * gives a state with both values null.
     */
    @Override
    public void onStop(LifecycleOwner lifecycleOwner) {
        Intrinsics.checkNotNullParameter(lifecycleOwner, "owner");
        this.lastState = PlayerState.Companion.fromPlayer(getPlayer());
        releasePlayer();
        releaseConfigSource();
    }

    /**
     * Value pair used to restore playback; a null field means nothing to restore for that value.
     */
    public static final class PlayerState {
        public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
        private final Long currentPosition;
        private final Boolean isPlaying;

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            public final PlayerState fromPlayer(Player player) {
                // Position is read in milliseconds, the unit that seekTo in attachPlayer expects.
                return new PlayerState(player != null ? Boolean.valueOf(player.isPlaying()) : null, player != null ? Long.valueOf(player.getCurrentPosition()) : null);
            }
        }

        /** The static form of Companion.fromPlayer, for Kotlin callers. */
        public static PlayerState fromPlayer(Player player) {
            return Companion.fromPlayer(player);
        }

        public PlayerState(Boolean bool, Long l) {
            this.isPlaying = bool;
            this.currentPosition = l;
        }

        public final Long getCurrentPosition() {
            return this.currentPosition;
        }

        public final Boolean getIsPlaying() {
            return this.isPlaying;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PlayerState)) {
                return false;
            }
            PlayerState playerState = (PlayerState) obj;
            if (!Intrinsics.areEqual(this.isPlaying, playerState.isPlaying)) {
                return false;
            }
            return Intrinsics.areEqual(this.currentPosition, playerState.currentPosition);
        }

        @Override
        public int hashCode() {
            Boolean bool = this.isPlaying;
            int i = 0;
            // Combines as 31 × hash(isPlaying) + hash(currentPosition), with null as 0; for
            // example (true, null) gives 1231 × 31 = 38161.
            int hashCode = (bool == null ? 0 : bool.hashCode()) * 31;
            Long l = this.currentPosition;
            if (l != null) {
                i = l.hashCode();
            }
            return hashCode + i;
        }

        @Override
        public String toString() {
            Boolean bool = this.isPlaying;
            Long l = this.currentPosition;
            return "State(isPlaying=" + bool + ", currentPosition=" + l + ")";
        }
    }
}
