/*
 * Writes warnings and errors, with or without a throwable, to android.util.Log after
 * AbstractLogger formatting. Info and debug calls are dropped.
 */
package app.logging;

import android.util.Log;

final class ReleaseLogger extends AbstractLogger {
    @Override
    public void warn(String tag, String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    /**
     * Info is dropped here, unlike in AndroidLogger, which writes it through Log.i.
     */
    @Override
    public void info(String tag, String message, Object... args) {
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
    }

    @Override
    public void error(String tag, String message, Object... args) {
        Log.e(tag, format(message, args));
    }
}
