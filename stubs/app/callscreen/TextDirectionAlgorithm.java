// Stand-in for androidx.core.text's TextDirectionHeuristicsCompat.TextDirectionAlgorithm; the
// first-strong algorithm itself is inlined in KeyEventHandler.isRtlText.
package app.callscreen;

public interface TextDirectionAlgorithm {
}
