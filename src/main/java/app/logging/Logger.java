/*
 * Static front end that forwards every call to the single LogSink obtained from LoggerFactory when
 * this class is initialized. Tagged forms pass the caller's tag, and all other forms log under the
 * fixed TAG. Most methods are aliases that only pick one of the sink's six methods, so formatting
 * and level filtering happen in the sink, not here. Which overload a call reaches decides both its
 * level and which argument becomes the tag.
 */
package app.logging;

public abstract class Logger {
    /**
     * Read once during class initialization and never reassigned in this class, so the sink cannot
     * change at run time. A different sink needs a different LoggerFactory.getLogger result.
     */
    private static LogSink logger = LoggerFactory.getLogger();
    /**
     * Starts false, and isEnabled only returns it; no logging method here checks it before
     * forwarding.
     */
    private static boolean enabled = false;
    /** Tag of the calls that name no tag of their own. */
    private static final String TAG = "Taltetro";

    static public void debug(String tag, String message, Object... args) {
        // The varargs array is forwarded as is, not wrapped, so the sink receives the caller's own
        // arguments.
        logger.debug(tag, message, args);
    }

    static public void error(String tag, String message, Object... args) {
        logger.error(tag, message, args);
    }

    static public void errorWithThrowable(Throwable throwable, String tag,
                                          String message, Object... args) {
        logger.errorWithThrowable(throwable, tag, message, args);
    }

    static public void info(String tag, String message, Object... args) {
        logger.info(tag, message, args);
    }

    static public boolean isEnabled() {
        return enabled;
    }

    static public void warn(String tag, String message, Object... args) {
        logger.warn(tag, message, args);
    }

    static public void warnWithThrowable(Throwable throwable, String tag,
                                         String message, Object... args) {
        logger.warnWithThrowable(throwable, tag, message, args);
    }

    /**
     * Reached by calls with no arguments, or with three or more when the second is not a String.
     * For example, debug("done") arrives with an empty array and the text is logged unformatted.
     */
    static public void debug(String message, Object... args) {
        logger.debug(TAG, message, args);
    }

    /*
     * The fixed-arity forms below take a format with one or two arguments; without them a call
     * such as warn("No color for %s", key) would pick the tag form above and log the format as
     * the tag.
     */
    static public void debug(String message, Object arg) {
        logger.debug(TAG, message, arg);
    }

    static public void debug(String message, Object arg1, Object arg2) {
        logger.debug(TAG, message, arg1, arg2);
    }

    static public void info(String message, Object arg) {
        logger.info(TAG, message, arg);
    }

    static public void info(String message, Object arg1, Object arg2) {
        logger.info(TAG, message, arg1, arg2);
    }

    static public void warn(String message, Object arg) {
        logger.warn(TAG, message, arg);
    }

    static public void warn(String message, Object arg1, Object arg2) {
        logger.warn(TAG, message, arg1, arg2);
    }

    static public void error(String message, Object arg) {
        logger.error(TAG, message, arg);
    }

    static public void error(String message, Object arg1, Object arg2) {
        logger.error(TAG, message, arg1, arg2);
    }

    static public void d(String message, Object... args) {
        logger.debug(TAG, message, args);
    }

    static public void info(String message, Object... args) {
        logger.info(TAG, message, args);
    }

    /**
     * Although it shares its name with log(Throwable, ...), this form logs at info level.
     */
    static public void log(String message, Object... args) {
        logger.info(TAG, message, args);
    }

    static public void logMessage(String message) {
        // With no arguments, AbstractLogger.format returns the text untouched, so "50% done" is
        // logged as written instead of going through String.format.
        logger.info(TAG, message);
    }

    static public void logFormatted(String message, Object... args) {
        logger.info(TAG, message, args);
    }

    /**
     * With three or more arguments and a String second, the tag form wins. For example, warn("%s
     * %s %s", "a", b, c) logs under tag "%s %s %s" with message "a".
     */
    static public void warn(String message, Object... args) {
        logger.warn(TAG, message, args);
    }

    static public void w(String message, Object... args) {
        logger.warn(TAG, message, args);
    }

    static public void warning(String message, Object... args) {
        logger.warn(TAG, message, args);
    }

    static public void warnf(String message, Object... args) {
        logger.warn(TAG, message, args);
    }

    static public void warn(Throwable throwable, String message, Object... args) {
        // The throwable travels as its own parameter, so Log-backed sinks print its stack trace
        // after the formatted message.
        logger.warnWithThrowable(throwable, TAG, message, args);
    }

    static public void warnException(Throwable throwable, String message, Object... args) {
        logger.warnWithThrowable(throwable, TAG, message, args);
    }

    static public void logWarning(Throwable throwable, String message, Object... args) {
        logger.warnWithThrowable(throwable, TAG, message, args);
    }

    static public void error(String message, Object... args) {
        logger.error(TAG, message, args);
    }

    static public void unexpected(String message, Object... args) {
        // Logs at error level without a throwable, the same as error(String, Object...).
        logger.error(TAG, message, args);
    }

    static public void error(Throwable throwable, String message, Object... args) {
        logger.errorWithThrowable(throwable, TAG, message, args);
    }

    static public void e(Throwable throwable, String message, Object... args) {
        logger.errorWithThrowable(throwable, TAG, message, args);
    }

    static public void log(Throwable throwable, String message, Object... args) {
        logger.errorWithThrowable(throwable, TAG, message, args);
    }

    static public void exception(Throwable throwable, String message, Object... args) {
        logger.errorWithThrowable(throwable, TAG, message, args);
    }

    static public void logException(Throwable throwable, String message, Object... args) {
        logger.errorWithThrowable(throwable, TAG, message, args);
    }

    static public void logException(Throwable throwable) {
        // String.valueOf turns a null throwable into the message "null". With no arguments, the
        // exception text does not pass through String.format, so any % in it is logged as written.
        logger.errorWithThrowable(throwable, TAG, String.valueOf(throwable));
    }

    static public void logError(Throwable throwable, String message, Object... args) {
        logger.errorWithThrowable(throwable, TAG, message, args);
    }

    static public void critical(Throwable throwable, String message, Object... args) {
        logger.errorWithThrowable(throwable, TAG, message, args);
    }

    static public void report(Throwable throwable, String message, Object... args) {
        logger.errorWithThrowable(throwable, TAG, message, args);
    }
}
