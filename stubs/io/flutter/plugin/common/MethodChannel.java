// Stand-in for Flutter's MethodChannel: a method call travels as [method, arguments].
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.function.Consumer;

import messenger.BinaryMessenger;

public final class MethodChannel {
    public final BinaryMessenger messenger;
    public final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments, Consumer<Object> onReply) {
        messenger.send(name, Arrays.asList(method, arguments), onReply);
    }
}
