package app.callscreen;

import engine.PerEventCallbackBuilder;

import android.view.KeyEvent;

/**
 * Implements the `onKeyEventHandled` callback, a one-shot function that
 * reports back whether a key event was consumed, and a first-strong
 * text direction check.
 */
public final class KeyEventHandler {
    /** Result of the direction scan: a strong right-to-left character came first. */
    private static final int STRONG_RTL = 0;
    /** Result of the direction scan: a strong left-to-right character came first. */
    private static final int STRONG_LTR = 1;
    /** Result of the direction scan: no strong character found yet. */
    private static final int NO_STRONG = 2;

    /**
     * After the first finishKeyEvent call this is true, and a second call throws. The other
     * constructors also use it as the default result of isRtlText.
     */
    public boolean handled;
    /**
     * Holds a PerEventCallbackBuilder, a TextDirectionAlgorithm or a String depending on the
     * constructor; isRtlText casts it to TextDirectionAlgorithm and finishKeyEvent to
     * PerEventCallbackBuilder, so each method needs the matching constructor.
     */
    public final Object target;



    /**
     * Constructs the KeyEventHandler for the specified key event dispatcher state.
     *
     * @param keyEventDispatcherState The target that is updated when this callback has been invoked.
     */
    public KeyEventHandler(PerEventCallbackBuilder keyEventDispatcherState) {
        this.target = keyEventDispatcherState;
        handled = false;
    }

    /**
     * Constructs the KeyEventHandler with the specified direction algorithm and default state.
     *
     * @param directionAlgorithm The direction algorithm; when null the default is used.
     * @param handled            The initial state, also the default direction result.
     */
    public KeyEventHandler(TextDirectionAlgorithm directionAlgorithm, boolean handled) {
        this.target = directionAlgorithm;
        this.handled = handled;
    }

    public KeyEventHandler(String keyEventDispatcherState, boolean handled) {
        this.target = keyEventDispatcherState;
        this.handled = handled;
    }

    public boolean isHandled() {
        return handled;
    }

    /**
     * Checks whether the first strongly directional character of the text is
     * right-to-left, treating RLE/RLO as right-to-left and LRE/LRO as left-to-right.
     *
     * @param text  The text to check.
     * @param count The number of characters to check, starting at index 0.
     * @return `true` if a strong RTL character comes first, `false` if a strong
     *      LTR character comes first, otherwise {@link #isHandled()}.
     */
    public boolean isRtlText(CharSequence text, int count) {
        // The count must lie between 0 and text.length(); for example, "abc" with a count of 4
        // throws.
        if (text == null || count < 0 || text.length() - count < 0) {
            throw new IllegalArgumentException();
        }
        if ((TextDirectionAlgorithm) target == null) return isHandled();

        int result = NO_STRONG;
        // Stops at the first strong character. Weak and neutral characters keep the scan going, so
        // "12 abc" returns false at 'a'. A count of 0 yields the default.
        for (int i = 0; i < count && result == NO_STRONG; i++) {
            // Reads single UTF-16 chars; surrogate halves have undefined directionality, so
            // right-to-left characters outside the BMP are skipped.
            byte dir = Character.getDirectionality(text.charAt(i));
            switch (dir) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    result = STRONG_LTR;
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    result = STRONG_RTL;
                    break;
                default:
                    result = NO_STRONG;
                    break;
            }
        }
        if (result == STRONG_LTR) return false;
        else if (result == STRONG_RTL) return true;
        else return isHandled();
    }




    /**
     * Finishes handling of the key event; when no sink handled it and no
     * callbacks are pending, the event is passed on as unhandled.
     *
     * Must be called exactly once.
     */
    public void finishKeyEvent(boolean handled) {
        if (this.handled) {
           throw new IllegalStateException("The onKeyEventHandledCallback should be called exactly once.");
       }
       this.handled = true;
       PerEventCallbackBuilder keyEventDispatcherState = ((PerEventCallbackBuilder) target);
       // Each call counts one reply and ORs its flag into isEventHandled; the event goes back as
       // unhandled only when every responder has replied and none has passed true.
       keyEventDispatcherState.unrepliedCount--;
       keyEventDispatcherState.isEventHandled |= handled;
       if (keyEventDispatcherState.unrepliedCount == 0 && !keyEventDispatcherState.isEventHandled)
          ((engine.KeyboardManager) keyEventDispatcherState.keyboardManager).onUnhandled((KeyEvent) keyEventDispatcherState.keyEvent);
    }
}
