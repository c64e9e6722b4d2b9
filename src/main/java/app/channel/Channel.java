/*
 * Declares a closable channel: closing with an optional cause, registering a close handler,
 * sending with a continuation and checking whether sending has closed. A nested helper supplies
 * the default close argument.
 */
package app.channel;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public interface Channel {

    void invokeOnClose(Function1 handler);

    boolean close(Throwable cause);

    Object receive(Object value);

    Object sendAwait(Object element, Continuation continuation);

    boolean isClosedForSend();

    abstract class ChannelDefaults {
        /**
         * Bit 1 of mask marks cause as omitted, making it null; a non-null marker is refused with
         * UnsupportedOperationException.
         */
        public static boolean closeWithDefaults(Channel channel, Throwable cause, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 1) != 0) {
                    cause = null;
                }
                return channel.close(cause);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: close");
        }
    }
}
