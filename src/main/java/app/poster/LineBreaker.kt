/*
 * Wraps code points into lines no wider than maxWidth, as measured by paint; the unfinished last
 * line stays in buffer for the caller.
 */
package app.poster

import android.text.TextPaint
import kotlin.jvm.internal.Ref
import java.util.function.IntConsumer

class LineBreaker(
    val buffer: Ref.ObjectRef<String>,
    val paint: TextPaint,
    val maxWidth: Float,
    val lines: MutableList<String>
) : IntConsumer {
    override fun accept(value: Int) {
        val segment = String(Character.toChars(value))
        // Because of the empty-buffer check, a character wider than maxWidth starts a line on its
        // own instead of adding an empty line.
        if (buffer.element.isNotEmpty() &&
            paint.measureText(buffer.element + segment) > maxWidth
        ) {
            lines.add(buffer.element)
            buffer.element = ""
        }
        buffer.element += segment
    }
}
