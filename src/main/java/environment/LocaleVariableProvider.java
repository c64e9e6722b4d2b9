/*
 * Exposes the language and country of the LocalizationManager's current locale as the
 * "env_locale_language" and "env_locale_country" variables.
 */
package environment;

import app.util.SetUtils;

import java.util.Locale;
import java.util.Set;

import app.core.LocalizationManager;

public class LocaleVariableProvider implements VariableProvider {

    private final Set keys = SetUtils.setOf(new String[]{"env_locale_language", "env_locale_country"});

    @Override
    public String getValue(String key) {
        // The locale is fetched on every call, so the values follow locale changes. Keys other
        // than the two above yield null.
        LocalizationManager lm = LocalizationManager.getInstance();
        Locale locale = lm.getLocale();

        if ("env_locale_language".equals(key)) {
            return locale.getLanguage();
        }

        if ("env_locale_country".equals(key)) {
            return locale.getCountry();
        }

        return null;
    }

    @Override
    public Set getKeys() {
        return keys;
    }

}
