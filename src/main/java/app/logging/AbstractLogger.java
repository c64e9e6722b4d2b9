/*
 * Formats messages with String.format only when arguments are given; otherwise returns them
 * unchanged.
 */
package app.logging;

abstract class AbstractLogger implements LogSink {
    protected String format(String message, Object... args) {
        if (args.length != 0) {
            return String.format(message, args);
        }
        return message;
    }
}
