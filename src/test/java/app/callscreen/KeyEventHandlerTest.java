package app.callscreen;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyEventHandlerTest {
    private final List<KeyEvent> redispatched = new ArrayList<>();
    private final KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);

    private engine.PerEventCallbackBuilder state(int responders) {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnKeyListener((v, code, e) -> redispatched.add(e));
        return new engine.PerEventCallbackBuilder(new engine.KeyboardManager(view), event, responders);
    }

    @Test
    public void eventIsRedispatchedOnceWhenNoRespondersHandledIt() {
        engine.PerEventCallbackBuilder state = state(2);
        KeyEventHandler first = new KeyEventHandler(state);
        KeyEventHandler second = new KeyEventHandler(state);
        first.finishKeyEvent(false);
        assertTrue(redispatched.isEmpty());
        second.finishKeyEvent(false);
        assertEquals(List.of(event), redispatched);
        assertThrows(IllegalStateException.class, () -> second.finishKeyEvent(false));
        assertEquals(1, redispatched.size());

        engine.PerEventCallbackBuilder handled = state(2);
        new KeyEventHandler(handled).finishKeyEvent(true);
        new KeyEventHandler(handled).finishKeyEvent(false);
        assertEquals(1, redispatched.size());
    }

    @Test
    public void firstStrongCharacterDecidesTheDirection() {
        KeyEventHandler firstStrong = new KeyEventHandler(new TextDirectionAlgorithm() {
        }, false);
        assertTrue(firstStrong.isRtlText("12 \u05d0bc", 6));
        assertTrue(firstStrong.isRtlText("\u202babc", 4));
        assertFalse(firstStrong.isRtlText("12 abc \u05d0", 8));
        assertFalse(firstStrong.isRtlText("12 \u05d0", 3));
        assertTrue(new KeyEventHandler(new TextDirectionAlgorithm() {
        }, true).isRtlText("12 ", 3));
        assertTrue(new KeyEventHandler((TextDirectionAlgorithm) null, true).isRtlText("abc", 3));
        assertThrows(IllegalArgumentException.class, () -> firstStrong.isRtlText("abc", 4));
    }
}
