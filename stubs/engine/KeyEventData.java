// Stand-in for the Flutter embedding's KeyboardMap.KeyPair: a physical and a logical key.
package engine;

public final class KeyEventData {
    public final long physicalKey;
    public final long logicalKey;

    public KeyEventData(long physicalKey, long logicalKey) {
        this.physicalKey = physicalKey;
        this.logicalKey = logicalKey;
    }
}
