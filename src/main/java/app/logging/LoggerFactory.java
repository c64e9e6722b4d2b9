/*
 * Holds one instance of each sink. getLogger always returns the Android sink, which drops debug
 * output.
 */
package app.logging;

public abstract class LoggerFactory {
    private static final LogSink noOpLogger = new NoOpLogger();
    private static final LogSink debugLogger = new DebugLogger();
    private static final LogSink androidLogger = new AndroidLogger();
    private static final LogSink quietLogger = new ReleaseLogger();

    static public LogSink getLogger() {
        return androidLogger;
    }
}
