// Stand-in for the Flutter engine's BinaryMessenger: the Dart side of a platform channel.
// In this process messages pass as they are; whoever implements it (a test, say) plays Dart.
package messenger;

import java.util.function.Consumer;

public interface BinaryMessenger {
    /** Sends message on channel; the Dart side answers through reply (null when none is wanted). */
    void send(String channel, Object message, Consumer<Object> reply);
}
