/*
 * Draws a laid-out block of paragraphs and sets paint alpha. drawParagraph draws each paragraph in
 * list order, calling canvas.t after each one, and never reverses those calls before it returns.
 */
package app.ui2;

import text.paragraph.DayLayout;
import text.paragraph.ParagraphInfo;

import android.text.TextPaint;

import java.util.ArrayList;

public abstract class TextDrawing {
    public static final Database DEFAULT_STYLE = new Database(false);

    public static final void drawParagraph(DayLayout $this$draw, g0.v_2 canvas, g0.t_2 canvasOptions, float alpha, g0.W_2 pinState, S0.j_2 drawStyles, i0.e_2 contentVisibility) {
        ArrayList paragraphs = $this$draw.paragraphs;
        int size = paragraphs.size();
        for (int i = 0; i < size; i++) {
            ParagraphInfo lineLayout = (ParagraphInfo) paragraphs.get(i);
            lineLayout.paragraph.draw(canvas, canvasOptions, alpha, pinState, drawStyles, contentVisibility);
            // Move down by the drawn paragraph's height before drawing the next one.
            canvas.t(0.0f, lineLayout.paragraph.getHeight());
        }
    }

    public static final void applyAlpha(TextPaint $this$setAlpha, float alpha) {
        if (!Float.isNaN(alpha)) {
            // Clamps alpha to 0..1 and scales it to 0..255 with rounding: 0.5 gives 128, -0.2
            // gives 0, and 1.7 gives 255. NaN leaves the paint unchanged.
            $this$setAlpha.setAlpha(Math.round((alpha >= 0.0f ? alpha > 1.0f ? 1.0f : alpha : 0.0f) * ((float) 255)));
        }
    }
}
