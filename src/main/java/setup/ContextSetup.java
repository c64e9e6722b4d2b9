package setup;

import android.content.Context;

/**
 * Keeps the application context from app start. Called once by TalteTroInitializer.
 */
public abstract class ContextSetup {

    private static Context appContext;

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
