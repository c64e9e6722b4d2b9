/*
 * Passes connection events on to stream listeners. startStream records the stream name, then sends
 * a command over the connection. addListener stores a listener and subscribes this handler on the
 * connection for the given type. Each event's parsed "code" picks the branch: the connect-success
 * code calls onConnected with the recorded name on every listener, and any other code calls
 * onError.
 */
package stream;

import java.util.ArrayList;
import java.util.List;

import messaging.Connection;

import event.Event;
import event.EventListener;
import event.EventParser;

import app.logging.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class StreamEventHandler implements EventListener {
   private final Connection connection;
   private final List listeners;
   /**
    * Set only by startStream, and it must be set before a connect-success event reaches a
    * listener.
    */
   private String streamName;

   public StreamEventHandler(Connection connection) {
      Intrinsics.checkNotNullParameter(connection, "connection");
      this.connection = connection;
      this.listeners = new ArrayList();
   }

   @Override
   public void onEvent(Event event) {
      Intrinsics.checkNotNullParameter(event, "event");
      Logger.debug("handleEvent %s", String.valueOf(event.getPayload()));
      // String.valueOf turns a missing code into the text "null", which falls into the error
      // branch.
      String code = String.valueOf(EventParser.INSTANCE.parse(event).get("code"));
      if (Intrinsics.areEqual(code, Connection.Code.CONNECT_SUCCESS.getValue())) {
         for (StreamListener listener : (List<StreamListener>) this.listeners) {
            String name = this.streamName;
            // With no recorded stream name, this throws before the first listener is notified.
            if (name == null) {
               Intrinsics.throwUninitializedPropertyAccessException("streamName");
               name = null;
            }

            listener.onConnected(name);
         }
      } else {
         for (StreamListener listener : (List<StreamListener>) this.listeners) {
            listener.onError(code);
         }
      }

   }

   public final void addListener(String type, StreamListener listener) {
      Intrinsics.checkNotNullParameter(type, "type");
      Intrinsics.checkNotNullParameter(listener, "listener");
      this.listeners.add(listener);
      this.connection.addListener(type, this);
   }

   /**
    * The name is stored before the command is sent, so a success reply reports this stream's name.
    */
   public final void startStream(String command, String streamName) {
      Intrinsics.checkNotNullParameter(command, "command");
      Intrinsics.checkNotNullParameter(streamName, "streamName");
      this.streamName = streamName;
      this.connection.send(command);
   }

   public final void removeListener(String type, StreamListener listener) {
      Intrinsics.checkNotNullParameter(type, "type");
      Intrinsics.checkNotNullParameter(listener, "listener");
      this.listeners.remove(listener);
      this.connection.removeListener(type, this);
   }

   public interface StreamListener {
      void onConnected(String streamName);

      void onError(String error);
   }
}
