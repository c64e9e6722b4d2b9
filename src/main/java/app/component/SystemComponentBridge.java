/*
 * Exposes each registered component as an action named "system-component-" plus its factory name,
 * and routes such actions to the component the registry holds. Because it listens to the registry,
 * a newly registered factory makes it re-register with the ActionRegistry under the refreshed set
 * of names.
 */
package app.component;

import android.content.Context;
import android.text.TextUtils;

import app.action.AbstractActionHandler;
import app.logging.Logger;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ActionRegistry;

import java.util.HashSet;
import java.util.Set;

public class SystemComponentBridge extends AbstractActionHandler implements ComponentListener {

    private final HashSet actionNames = new HashSet();

    public SystemComponentBridge() {
        super();
        refreshActionNames();
        ComponentRegistry.getInstance().addListener(this);
    }

    /**
     * For "system-component-foo" this returns "foo". Empty or foreign action text is logged and
     * rejected with the lookup exception, which perform turns into false.
     */
    private static String extractComponentName(Action action) throws ComponentLookupException {
        String actionText = action.getAction();
        if (TextUtils.isEmpty(actionText) || !actionText.startsWith("system-component-")) {
            Logger.w("Can not handle action: %s", action);
            throw new ComponentLookupException("The action " + action + " is not intended for component");
        }
        // strip the "system-component-" prefix
        return actionText.substring(17);
    }

    private void refreshActionNames() {
        Set<String> names = ComponentRegistry.getInstance().getFactoryNames();
        actionNames.clear();
        for (String name: names) {
            actionNames.add("system-component-" + name);
        }
    }

    @Override
    public void onFactoryRegistered(PluginFactory factory) {
        // Unregistering before the refresh and registering after it hands the ActionRegistry the
        // updated getHandledActions set.
        ActionRegistry.getInstance().unregister(this);
        refreshActionNames();
        ActionRegistry.getInstance().register(this);
    }

    @Override
    public Set getHandledActions() {
        return actionNames;
    }

    @Override
    public boolean handleUrl(Context context, String url) {
        // Only exact matches count, so a URL with any extra text is not handled.
        return actionNames.contains(url);
    }

    @Override
    protected boolean perform(Context context, Action action) {
        // A missing component yields false. Unchecked exceptions thrown from the component's
        // handle propagate.
        try {
            return ComponentRegistry.getInstance().getComponent(context, extractComponentName(action)).handle(context, action);
        } catch (ComponentLookupException e) {
            return false;
        }
    }
}
