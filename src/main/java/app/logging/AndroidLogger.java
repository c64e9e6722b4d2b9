/*
 * Sends warnings, info and errors to android.util.Log after formatting them through
 * AbstractLogger, and passes any throwable to Log with the message. LoggerFactory.getLogger
 * returns this sink, so it serves every Logger call.
 */
package app.logging;

import android.util.Log;

final class AndroidLogger extends AbstractLogger {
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

    /**
     * Debug output is discarded here. DebugLogger is the sink that writes it through Log.d.
     */
    @Override
    public void debug(String tag, String message, Object... args) {
    }

    @Override
    public void error(String tag, String message, Object... args) {
        Log.e(tag, format(message, args));
    }
}
