// Stand-in for Flutter's BasicMessageChannel as Pigeon-generated code uses it.
package plugin;

import java.util.function.Consumer;

import messenger.BinaryMessenger;
import messenger.MessageCodec;

public final class PigeonMessageChannel {
    public final BinaryMessenger messenger;
    public final String name;
    public final MessageCodec codec;

    public PigeonMessageChannel(BinaryMessenger messenger, String name, MessageCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sends message to the Dart side; its reply reaches reply. */
    public void send(Object message, Consumer<Object> reply) {
        messenger.send(name, message, reply);
    }
}
