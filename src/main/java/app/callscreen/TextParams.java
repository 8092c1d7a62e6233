package app.callscreen;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

/** The parameters used to measure and lay out text: paint, text direction,
 * break strategy and hyphenation frequency. */
public final class TextParams {
    /** Paint used to measure the text. */
    public final TextPaint paint;

    /** Text direction heuristic used to measure the text. */
    public final TextDirectionHeuristic textDirection;

    /** The break strategy used to measure text. */
    public final int breakStrategy;

    /** The hyphenation frequency used to measure text. */
    public final int hyphenationFrequency;


    /** Constructor instance.
     * @param paint text paint used for measuring
     * @param textDirection text direction heuristic
     * @param breakStrategy break strategy
     * @param hyphenationFrequency hyphenation frequency */
    public TextParams(TextPaint paint, TextDirectionHeuristic textDirection,
                      int breakStrategy, int hyphenationFrequency) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new PrecomputedText.Params.Builder(paint)
                    .setBreakStrategy(breakStrategy)
                    .setHyphenationFrequency(hyphenationFrequency)
                    .setTextDirection(textDirection).build();
        }
        this.paint = paint;
        this.textDirection = textDirection;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }

    /**
     * Copies every field from the platform params, so an instance built this way compares equal to
     * one built from the same four values.
     */
    public TextParams(PrecomputedText.Params param) {
        paint = param.getTextPaint();
        textDirection = param.getTextDirection();
        breakStrategy = param.getBreakStrategy();
        hyphenationFrequency = param.getHyphenationFrequency();
    }

    /** Check if this instance is the same configuration as another.
     * The configuration is the same if the following are the same:
     * {@link TextPaint#getTextSize()}, {@link TextPaint#getTextScaleX()},
     * {@link TextPaint#getTextSkewX()}, {@link TextPaint#getLetterSpacing()},
     * {@link TextPaint#getFontFeatureSettings()}, {@link TextPaint#getFlags()},
     * {@link TextPaint#getTextLocales()}, {@link TextPaint#getTypeface()},
     * {@link TextPaint#isElegantTextHeight()}, the text direction, the break strategy and the hyphenation frequency.*/
    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TextParams)) return false;

        final TextParams param = (TextParams) o;
        // The int fields are compared first so that a mismatch returns before any paint getters
        // run.
        if (breakStrategy != param.breakStrategy) return false;
        if (hyphenationFrequency != param.hyphenationFrequency) return false;
        // Floats are compared with ==, so 14.0f and 14.0f match but values that differ only by
        // rounding do not.
        if (!(paint.getTextSize() == param.paint.getTextSize()) ||
                !(paint.getTextScaleX() == param.paint.getTextScaleX()) ||
                !(paint.getTextSkewX() == param.paint.getTextSkewX()) ||
                !(paint.getLetterSpacing() == param.paint.getLetterSpacing()) ||
                !TextUtils.equals(paint.getFontFeatureSettings(),
                        param.paint.getFontFeatureSettings())
        ) return false;

        if (paint.getFlags() != param.paint.getFlags()) return false;
        if (paint.isElegantTextHeight() != param.paint.isElegantTextHeight()) return false;
        // getTextLocales needs API 24; older devices have only one text locale to compare.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!paint.getTextLocales().equals(param.paint.getTextLocales())) return false;
        } else {
            if (!paint.getTextLocale().equals(param.paint.getTextLocale())) return false;
        }

        // A null typeface equals only another null typeface.
        if (paint.getTypeface() == null) {
            if (param.paint.getTypeface() != null) return false;
        } else if (!paint.getTypeface().equals(param.paint.getTypeface())) return false;

        // Compared by identity, which works for the shared TextDirectionHeuristics constants.
        if (textDirection != param.textDirection) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the same API 24 split as equals, so the locale list or the single locale goes into
        // the hash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Objects.hash(paint.getTextSize(), paint.getTextScaleX(), paint.getTextSkewX(),
                    paint.getLetterSpacing(), paint.getFlags(), paint.getTextLocales(),
                    paint.getTypeface(), paint.isElegantTextHeight(), textDirection,
                    breakStrategy, hyphenationFrequency);
        } else {
            return Objects.hash(paint.getTextSize(), paint.getTextScaleX(), paint.getTextSkewX(),
                    paint.getLetterSpacing(), paint.getFlags(), paint.getTextLocale(),
                    paint.getTypeface(), paint.isElegantTextHeight(), textDirection,
                    breakStrategy, hyphenationFrequency);
        }
    }

    @Override
    public final String toString() {
        // Produces output such as "{textSize=14.0, textScaleX=1.0, ...}" for logging.
        StringBuilder builder = new StringBuilder("{");
        builder.append("textSize=" + paint.getTextSize());
        builder.append(", textScaleX=" + paint.getTextScaleX());
        builder.append(", textSkewX=" + paint.getTextSkewX());
        builder.append(", letterSpacing=" + paint.getLetterSpacing());
        builder.append(", elegantTextHeight=" + paint.isElegantTextHeight());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.append(", textLocale=" + paint.getTextLocales());
        } else {
            builder.append(", textLocale=" + paint.getTextLocale());
        }
        builder.append(", typeface=" + paint.getTypeface());
        // getFontVariationSettings needs API 26, so older devices omit this field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.append(", variationSettings=" + paint.getFontVariationSettings());
        }
        builder.append(", textDir=" + textDirection);
        builder.append(", breakStrategy=" + breakStrategy);
        builder.append(", hyphenationFrequency=" + hyphenationFrequency);
        builder.append("}");
        return builder.toString();
    }
}
