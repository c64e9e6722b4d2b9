/*
 * Maps each level to the matching android.util.Log call after formatting through AbstractLogger,
 * including debug. Throwables go to Log as their own parameter, so Log prints their stack trace
 * after the message.
 */
package app.logging;

import android.util.Log;

final class DebugLogger extends AbstractLogger {
    @Override
    public void warn(String tag, String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    @Override
    public void info(String tag, String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    @Override
    public void errorWithThrowable(Throwable throwable, String tag, String message, Object... args) {
        Log.e(tag, format(message, args), throwable);
    }

    @Override
    public void warnWithThrowable(Throwable throwable, String tag, String message, Object... args) {
        Log.w(tag, format(message, args), throwable);
    }

    @Override
    public void debug(String tag, String message, Object... args) {
        // Of the sinks here, only this one writes debug messages.
        Log.d(tag, format(message, args));
    }

    @Override
    public void error(String tag, String message, Object... args) {
        Log.e(tag, format(message, args));
    }
}
