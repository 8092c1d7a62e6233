// Stand-in for Flutter's MessageCodec (the Pigeon codec). The in-process messenger passes objects
// as they are, so nothing is encoded: the codec only names the encoding a channel uses.
package messenger;

public interface MessageCodec {
    MessageCodec STANDARD = new MessageCodec() {
    };
}
