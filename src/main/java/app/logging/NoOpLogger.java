/*
 * Sink whose six methods do nothing: messages are neither formatted nor written, so no format
 * errors or Log output occur. It implements LogSink directly and does not extend AbstractLogger.
 */
package app.logging;

final class NoOpLogger implements LogSink {
    @Override
    public void warn(String tag, String message, Object... args) {
    }

    @Override
    public void info(String tag, String message, Object... args) {
    }

    @Override
    public void errorWithThrowable(Throwable throwable, String tag, String message, Object... args) {
    }

    @Override
    public void warnWithThrowable(Throwable throwable, String tag, String message, Object... args) {
    }

    @Override
    public void debug(String tag, String message, Object... args) {
    }

    @Override
    public void error(String tag, String message, Object... args) {
    }
}
