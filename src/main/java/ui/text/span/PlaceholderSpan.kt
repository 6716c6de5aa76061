/*
 * Android ReplacementSpan that reports zero width and zero height to text layout while copying the
 * paint's font metrics, so the line keeps its usual ascent, descent and leading. getSize must run
 * before height or width is read, because both throw until then.
 */
package ui.text.span

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Inline span that reserves room in the text and draws nothing.
 */
internal class PlaceholderSpan : ReplacementSpan() {
    lateinit var fontMetrics: Paint.FontMetricsInt
    val height: Int
        get() = if (laidOut) h else
            throw IllegalStateException("PlaceholderSpan is not laid out yet.")

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) = Unit

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // laidOut is set first, so the reads of height and width further down do not throw.
        laidOut = true
        paint.textSize
        fontMetrics = paint.fontMetricsInt

        require(fontMetrics.descent > fontMetrics.ascent) {
            "Invalid fontMetrics: line height can not be negative."
        }

        w = ceil(0F).toInt()
        h = ceil(0F).toInt()
        fm?.also {
            it.ascent = fontMetrics.ascent
            it.descent = fontMetrics.descent
            it.leading = fontMetrics.leading

            // With height 0, this only rewrites an ascent that is positive; an ascent of -12, for
            // example, stays -12.
            if (it.ascent > -height) {
                it.ascent = -height
            }
            // top and bottom widen so they cover the ascent and descent after any adjustment.
            it.top = min(fontMetrics.top, it.ascent)
            it.bottom = max(fontMetrics.bottom, it.descent)
        }

        return width
    }

    private var w = 0
    private var h = 0
    private var laidOut = false
    private val width: Int
        get() = if (laidOut) w else throw IllegalStateException("PlaceholderSpan is not laid out yet.")
}
