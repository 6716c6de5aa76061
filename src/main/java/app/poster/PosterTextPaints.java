/*
 * Holds a fixed set of anti-aliased TextPaint objects, each built once in the constructor with its
 * own text size. A flag value for each paint chooses between the supplied typeface and a system
 * sans-serif face.
 */
package app.poster;

import android.graphics.Typeface;
import android.text.TextPaint;

public final class PosterTextPaints {
    public final Typeface typeface;
    public final TextPaint titlePaint;
    public final TextPaint headlinePaint;
    public final TextPaint subtitlePaint;
    public final TextPaint bodyPaint;
    public final TextPaint captionPaint;
    public final TextPaint labelPaint;
    public final TextPaint scorePaint;
    public final TextPaint smallPaint;
    public final TextPaint tagPaint;
    public final TextPaint digitPaint;
    public final TextPaint footerPaint;

    public PosterTextPaints(Typeface typeface) {
        this.typeface = typeface;
        // typeface must be assigned before these calls, because createPaint reads it from the
        // instance passed in.
        titlePaint = createPaint(this, 54f, 2);
        headlinePaint = createPaint(this, 54f, 4);
        subtitlePaint = createPaint(this, 20f, 0x6);
        bodyPaint = createPaint(this, 36f, 4);
        captionPaint = createPaint(this, 23f, 0x6);
        labelPaint = createPaint(this, 22f, 0x6);
        scorePaint = createPaint(this, 52f, 4);
        smallPaint = createPaint(this, 28f, 0x6);
        tagPaint = createPaint(this, 27f, 0x6);
        digitPaint = createPaint(this, 44f, 4);
        footerPaint = createPaint(this, 24f, 0x6);
    }

    /**
     * Without flag 4 the supplied typeface is used and the computed style has no effect. With it,
     * flags 4 give sans-serif bold (style 1) and 0x6 gives sans-serif normal (style 0).
     */
    public static TextPaint createPaint(PosterTextPaints posterTextPaints, float textSize, int flags) {
        boolean hasSubface;
        Typeface face;
        // Flag 2 selects the normal style, otherwise bold; flag 4 selects the system sans-serif face
        int style = (flags & 2) != 0
                ? 0
                : 1;
        if ((flags & 4) != 0) {
            hasSubface = false;
        } else {
            hasSubface = true;
        }

        TextPaint paint = new TextPaint(1);
        paint.setTextSize(textSize);
        if (hasSubface) {
            face = posterTextPaints.typeface;
        } else {
            face = Typeface.create("sans-serif", style);
        }
        paint.setTypeface(face);
        return paint;
    }
}
