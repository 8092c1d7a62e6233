// Stand-in for the Flutter embedding's KeyEmbedderResponder: keeps the pressed keys and sends
// synthesized key data to Dart on "flutter/keydata".
package engine;

import java.util.Arrays;
import java.util.HashMap;

import messenger.BinaryMessenger;

public final class KeyEventHandler {
    public final BinaryMessenger messenger;
    public final HashMap<Long, Long> pressingRecords = new HashMap<>();

    public KeyEventHandler(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    /** Sends [timestamp, type (0 down, 1 up), physical, logical, synthesized 1]. */
    public void sendKeyEvent(boolean isDown, long physicalKey, long logicalKey, long timestamp) {
        if (isDown) {
            pressingRecords.put(physicalKey, logicalKey);
        } else {
            pressingRecords.remove(physicalKey);
        }
        messenger.send("flutter/keydata", Arrays.asList(timestamp, isDown ? 0 : 1, physicalKey, logicalKey, 1), null);
    }
}
