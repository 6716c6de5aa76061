/*
 * Draws a named vector icon onto an Android Canvas. The glyphs map, from icon name to PathParser,
 * is built on its first read. draw takes that entry's prebuilt paths, chooses fill or stroke, and
 * draws each path translated to (x, y) and scaled to size. save and restoreToCount keep both
 * transforms from reaching later drawing.
 */
package app.poster;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Iterator;
import java.util.Map;

public abstract class IconRenderer {
    public static final kotlin.Lazy glyphs = kotlin.LazyKt.lazy(PlaceIcons.Companion.getInstance());

    public static void draw(Canvas canvas, String name, float x, float y, float size, int color, boolean forceFill) {
        kotlin.Lazy glyphs = IconRenderer.glyphs;
        PathParser parser = (PathParser) ((Map) glyphs.getValue()).get(name);
        if (parser == null) {
            // An unknown name falls back to the "place" entry. Kotlin's MapsKt.getValue throws
            // NoSuchElementException if that key is missing too.
            parser = (PathParser) kotlin.collections.MapsKt.getValue((Map) glyphs.getValue(), "place");
        }

        Paint paint = new Paint(1);
        paint.setColor(color);

        boolean fill = false;
        if (!parser.filled && !forceFill) {
            fill = false;
        } else {
            fill = true;
        }

        Paint.Style style;
        if (fill) {
            style = Paint.Style.FILL;
        } else {
            style = Paint.Style.STROKE;
        }

        paint.setStyle(style);
        // This width is in grid units, because the scale below also scales the stroke. Size 48
        // gives scale 2 and a 3.6-pixel line.
        paint.setStrokeWidth(1.8f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        int saveCount = canvas.save();
        canvas.translate(x, y);
        // Icon paths are defined on a 24-unit grid
        float scale = size / 24.0f;
        canvas.scale(scale, scale);

        Iterator iterator = parser.paths.iterator();
        while (iterator.hasNext()) {
            Path path = (Path) iterator.next();
            canvas.drawPath(path, paint);
        }

        canvas.restoreToCount(saveCount);
    }
}
