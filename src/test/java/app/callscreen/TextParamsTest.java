package app.callscreen;

import static org.junit.Assert.*;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextParamsTest {
    private static TextPaint paint(float size) {
        TextPaint p = new TextPaint();
        p.setTextSize(size);
        return p;
    }

    @Test
    public void sameConfigurationIsEqualWithEqualHashAndText() {
        TextParams a = new TextParams(paint(14f), TextDirectionHeuristics.LTR, Layout.BREAK_STRATEGY_HIGH_QUALITY, Layout.HYPHENATION_FREQUENCY_NORMAL);
        TextParams b = new TextParams(new PrecomputedText.Params.Builder(paint(14f))
                .setTextDirection(TextDirectionHeuristics.LTR)
                .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL).build());
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertEquals(a.toString(), b.toString());
        assertTrue(a.toString(), a.toString().startsWith("{textSize=14.0, textScaleX=1.0, "));
        assertTrue(a.toString(), a.toString().endsWith(", breakStrategy=1, hyphenationFrequency=1}"));
    }

    @Test
    public void eachPartOfTheConfigurationTellsParamsApart() {
        TextParams base = new TextParams(paint(14f), TextDirectionHeuristics.LTR, 0, 0);
        assertNotEquals(base, new TextParams(paint(14f), TextDirectionHeuristics.LTR, 1, 0));
        assertNotEquals(base, new TextParams(paint(14f), TextDirectionHeuristics.LTR, 0, 1));
        assertNotEquals(base, new TextParams(paint(15f), TextDirectionHeuristics.LTR, 0, 0));
        assertNotEquals(base, new TextParams(paint(14f), TextDirectionHeuristics.RTL, 0, 0));
        TextPaint bold = paint(14f);
        bold.setTypeface(Typeface.DEFAULT_BOLD);
        assertNotEquals(base, new TextParams(bold, TextDirectionHeuristics.LTR, 0, 0));
        assertNotEquals(new TextParams(bold, TextDirectionHeuristics.LTR, 0, 0), base);
        assertNotEquals(base, "{textSize=14.0}");
    }
}
