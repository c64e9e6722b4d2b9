/*
 * Stacks one full-size child FrameLayout per subview key and shows one of them at a time,
 * switching between them with a named transition. The constructor builds the containers from the
 * config's keys, and the config's apply later supplies either a fixed animation name or a list of
 * from/to rules. transitionTo looks up the rule for the current and next key, falls back to the
 * default rule and then to "empty", and plays that transition from the registry. Only the
 * "subviews" container starts visible.
 */
package app.layout;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.core.Theme;

import org.json.JSONArray;
import org.json.JSONObject;

import transitions.Transitions;

public abstract class AnimatedFrameLayout extends FrameLayout {
    // FrameLayout of the specified key => layout
    private Map subviewContainers = new HashMap();
    /**
     * When non-null, this name is used for every transition and the from/to rules are ignored.
     */
    private String animationType;
    private ArrayList animations = new ArrayList();
    /**
     * Rule used when no from/to pair matches.
     */
    private AnimationSpec defaultAnimation;
    /**
     * Key of the container currently shown; starts as "subviews".
     */
    private String currentKey;

    public AnimatedFrameLayout(Context context, AnimatedConfig animatedConfig) {
        super(context);
        initContainers(animatedConfig);
    }

    /**
     * Unknown keys fall back to the "subviews" container, so a transition from "subviews" to an
     * unknown key does nothing.
     */
    private FrameLayout getContainerOrDefault(String key) {
        FrameLayout view =  (FrameLayout)this.subviewContainers.get(key);
        return (view == null) ? getSubviewsContainer() : view;
    }

    private void initContainers(AnimatedConfig config) {
        this.currentKey = "subviews";

        FrameLayout container = new FrameLayout(getContext());
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        this.subviewContainers.put("subviews", container);
        this.addView(container);

        for(Object o : config.getSubviewKeys()) {
            String key = (String)o;
            container = new FrameLayout(this.getContext());
            container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Keyed containers start gone so only the main container shows at first.
            container.setVisibility(View.GONE);

            this.subviewContainers.put(key, container);
            this.addView(container);
        }

    }

    public void showLoading(Theme theme, JSONObject theming) {
        ProgressBar progressBar = new ProgressBar(getContext());
        // The theme color name comes from the theming object's "color" entry, defaulting to
        // "tint".
        String colorName = theming != null ? theming.optString("color", "tint") : "tint";

        progressBar.getIndeterminateDrawable().setColorFilter(theme.getColor(colorName), PorterDuff.Mode.SRC_IN);

        ViewGroup loadingContainer = getLoadingSubviewsContainer();
        // If no loading container exists, the progress bar is dropped.
        if(loadingContainer != null) {
            loadingContainer.addView(progressBar, ViewGroup.LayoutParams.FILL_PARENT);
        }

    }

    public FrameLayout getContainer(String key) {
        return (FrameLayout)subviewContainers.get(key);
    }

    /**
     * Example: with the rule {from:"subviews", to:"error", animation:"fade"} and no fixed type,
     * transitionTo("error") plays "fade" from the subviews container to the error container and
     * records "error" as current.
     */
    public void transitionTo(String newKey) {
        String animation = null;
        boolean reverse = false;

        if(newKey != null) {
            if(!(newKey.equals(currentKey))) {
                // With no current key the new container is made visible directly, with no
                // animation and without recording the key.
                if(currentKey == null) {
                    FrameLayout newContainer = getContainerOrDefault(newKey);
                    newContainer.setVisibility(View.VISIBLE);
                    return;
                }

                FrameLayout current = getContainerOrDefault(currentKey);
                FrameLayout next = getContainerOrDefault(newKey);

                // Both keys can resolve to the same container through the fallback; then nothing
                // plays and currentKey stays unchanged.
                if(current == next) {
                    return;
                }

                if(animationType != null) {
                    animation = animationType;

                } else {

                    Iterator iterator = animations.iterator();
                    while(iterator.hasNext()) {
                        AnimationSpec animationSpec = (AnimationSpec)iterator.next();
                        // The first rule whose from and to both match wins; later duplicates are
                        // ignored.
                        if (currentKey.equals(AnimationSpec.getFrom(animationSpec)) && newKey.equals(AnimationSpec.getTo(animationSpec))) {
                            animation = AnimationSpec.getAnimation(animationSpec);
                            reverse = AnimationSpec.isReverse(animationSpec);
                            break;
                        }
                    }

                    if(animation == null) {
                        if(defaultAnimation != null) {
                            animation = AnimationSpec.getAnimation(defaultAnimation);
                            reverse = AnimationSpec.isReverse(defaultAnimation);
                        }
                    }
                }

                // With no fixed type, no matching rule and no default, the "empty" transition is
                // used.
                if(animation == null) {
                    animation = "empty";
                }

                // The key is updated before the transition plays, so the next call compares
                // against the new key.
                currentKey = newKey;
                Transitions.registry.get(animation).play(current, next, reverse);
                return;
            }

        }

    }

    public FrameLayout getLoadingSubviewsContainer() {
        return getContainer("loadingsubviews");
    }

    public FrameLayout getSubviewsContainer() {
        return getContainer("subviews");
    }

    /**
     * Each object entry becomes a rule and non-object entries are skipped; missing string fields
     * become empty strings. Rules are appended to any already present.
     */
    public void setAnimationConfig(JSONArray animations) {
        if(animations != null) {
            for(int i = 0; i < animations.length(); i++) {
                JSONObject configObject = animations.optJSONObject(i);
                if(configObject != null) {
                    AnimationSpec animationSpec = new AnimationSpec(
                            configObject.optString("from"),
                            configObject.optString("to"),
                            configObject.optBoolean("reverse", false),
                            configObject.optString("animation")
                    );
                    // If several entries are marked default the last one wins, and it also stays
                    // in the ordinary rule list.
                    if(configObject.optBoolean("default", false)) {
                        defaultAnimation = animationSpec;
                    }

                    this.animations.add(animationSpec);
                }
            }

        }

    }

    public void setAnimationType(String animationType) {
        this.animationType = animationType;
    }

    /**
     * One from/to rule naming the transition to play between two keys and whether to reverse it.
     */
    private static class AnimationSpec {
        private String from;
        private String to;
        private boolean reverse;
        private String animation;

        AnimationSpec(String from, String to, boolean reverse, String animation) {
            this.from = from;
            this.to = to;
            this.reverse = reverse;
            this.animation = animation;
        }

        static String getAnimation(AnimationSpec spec) {
            return spec.animation;
        }

        static boolean isReverse(AnimationSpec spec) {
            return spec.reverse;
        }

        static String getFrom(AnimationSpec spec) {
            return spec.from;
        }

        static String getTo(AnimationSpec spec) {
            return spec.to;
        }
    }
}
