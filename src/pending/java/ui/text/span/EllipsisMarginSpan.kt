/*
 * Leading-margin span that reserves no margin. While drawing, it translates the canvas
 * horizontally by the sum of the left and right ellipsis offsets, but only when the span starts on
 * the layout's last line and that line is ellipsized.
 */
package ui.text.span

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan
import app.ui.support.getEllipsisOffsetLeft
import app.ui.support.getEllipsisOffsetRight

internal class EllipsisMarginSpan : LeadingMarginSpan {
    override fun getLeadingMargin(first: Boolean): Int = 0

    override fun drawLeadingMargin(
        canvas: Canvas?,
        paint: Paint?,
        x: Int,
        dir: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        first: Boolean,
        layout: Layout?
    ) {
        // Without a layout or paint, the ellipsis offsets cannot be measured, so the canvas is
        // left as it is.
        if (layout == null || paint == null) {
            return
        }

        val startLine = layout.getLineForOffset(start)
        if (startLine == layout.lineCount - 1 && layout.getEllipsisCount(startLine) > 0) {
            val offsetX = layout.getEllipsisOffsetLeft(startLine, paint) +
                layout.getEllipsisOffsetRight(startLine, paint)

            if (offsetX == 0F) {
                return
            }

            canvas!!.translate(offsetX, 0F)
        }
    }
}
