/*
 * Switches translations to the locale named by the parameter through the shared localization
 * manager. It always reports success, without checking that the locale exists.
 */
package app.action;

import android.content.Context;

import java.util.Set;

import app.core.LocalizationManager;
import app.util.SetUtils;
import se.lanteno.taltetro.Action;

/**
 * Set the language for translations
 * <p><b>Parameter</b>: The translations locale to use</p>
 */
public class SetLanguageAction extends AbstractActionHandler {
    private static final Set ACTIONS = SetUtils.setOf("set-language");

    @Override
    public Set getHandledActions() {
        return ACTIONS;
    }

    @Override
    protected boolean perform(Context context, Action action) {
        LocalizationManager.getInstance().setLanguage(action.getParameter());
        return true;
    }
}
