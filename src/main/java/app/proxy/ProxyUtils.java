/*
 * Creates a single-interface dynamic proxy, returning null without a handler, and checks whether a
 * feature key is enabled in a collection.
 */
package app.proxy;

import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;

public abstract class ProxyUtils {

    public static Object newProxy(Class type, InvocationHandler handler) {
        return handler == null ? null : type.cast(Proxy.newProxyInstance(ProxyUtils.class.getClassLoader(), new Class[]{type}, handler));
    }

    /**
     * A key with a ":dev" suffix also counts, but only on eng or userdebug builds.
     */
    public static boolean isEnabled(Collection c, String key) {
        return c.contains(key) || (isDebugBuild() && c.contains(key + ":dev"));

    }

    private static boolean isDebugBuild() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);

    }
}
