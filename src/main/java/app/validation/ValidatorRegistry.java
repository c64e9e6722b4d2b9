/*
 * Holds one provider per process, created on the first getProvider call. The class named in the
 * app config's field validator provider setting is loaded by reflection. An empty setting falls
 * back to TalteTroFieldValidatorProvider, and any failure is rethrown as a RuntimeException.
 */
package app.validation;

import android.content.Context;
import android.text.TextUtils;

import app.core.AppConfig;
import se.lanteno.taltetro.view.form.validation.TalteTroFieldValidatorProvider;

public abstract class ValidatorRegistry {
    private static ValidatorProvider provider;

    private static ValidatorProvider createProvider(Context context) {
        try {
            final var appConfig = AppConfig.loadFromAssets(context);

            if (!TextUtils.isEmpty(appConfig.getFieldValidatorProvider())) {
                final var cls = Class.forName(appConfig.getFieldValidatorProvider());
                // Uses the first public constructor and calls it with no arguments.
                final var ctor = cls.getConstructors()[0];

                var obj = ctor.newInstance();

                return (ValidatorProvider) obj;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return new TalteTroFieldValidatorProvider();
    }

    public static ValidatorProvider getProvider(Context context) {
        // The context is used only on the first call; later calls return the cached provider.
        if (provider == null) {
            provider = createProvider(context);
        }
        return provider;
    }
}
