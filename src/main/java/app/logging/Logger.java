package app.logging;

/**
 * Static facade: every call forwards to the one sink picked by LoggerFactory when this class is
 * first initialized.
 */
public abstract class Logger {
    private static LogSink logger = LoggerFactory.getLogger();
    private static boolean enabled = false;

    static public void debug(String tag, String message, Object... args) {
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

    /**
     * Only reports the flag; none of the methods here check it, they always forward to the sink.
     */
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
}
