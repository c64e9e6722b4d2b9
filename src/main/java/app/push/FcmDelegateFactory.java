/*
 * Lazily builds one FcmDelegate per process: the class named in the asset AppConfig, or
 * DefaultFCMDelegate when no class is named.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import app.core.AppConfig;

import se.lanteno.taltetro.push.fcm.DefaultFCMDelegate;

public abstract class FcmDelegateFactory {

    private static volatile FcmDelegate delegate;

    /**
     * The named class is created through the first public constructor that getConstructors
     * returns, with the context as its only argument; any loading or reflection failure is
     * rethrown unchecked.
     */
    private static FcmDelegate createDelegate(Context context) {
        try {
            AppConfig config = AppConfig.loadFromAssets(context);
            String fcmDelegateClass = config.getFcmDelegate();
            if (!TextUtils.isEmpty(fcmDelegateClass)) {
                Class<?> clazz = Class.forName(fcmDelegateClass);
                Object[] args = new Object[1];
                args[0] = context;
                return (FcmDelegate) clazz.getConstructors()[0].newInstance(args);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return new DefaultFCMDelegate(context);
    }

    /**
     * Double-checked locking on the volatile field; the first caller's context builds the
     * delegate, and contexts passed later are ignored.
     */
    public static FcmDelegate getDelegate(Context context) {
        if (delegate == null) {
            synchronized (FcmDelegateFactory.class) {
                if (delegate == null) {
                    delegate = createDelegate(context);
                }
            }
        }
        return delegate;
    }
}
