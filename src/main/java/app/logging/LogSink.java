/*
 * Defines the six calls every sink implements: four levels keyed by tag, plus warning and error
 * variants that carry a throwable.
 */
package app.logging;

public interface LogSink  {
    void  warn(String tag, String message, Object... args);
    void info(String tag, String message, Object... args);
    void errorWithThrowable(Throwable throwable, String tag, String message, Object... args);
    void  warnWithThrowable(Throwable throwable, String tag, String message, Object... args);
    void debug(String tag, String message, Object... args);
    void error(String tag, String message, Object... args);
}
