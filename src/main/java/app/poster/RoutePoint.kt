package app.poster

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import app.assets.PosterAssets
import kotlin.jvm.internal.Ref

/**
 * The route poster's drawing: text wrapped to a width, the header (template, logo, title, QR code)
 * and one card per day, on a 1122 px page.
 */
object RoutePoint {
    const val colorBackground: Int = 0xFFF3EFE6.toInt()
    private const val colorCard = 0xFFFFFFFF.toInt()
    private const val colorText = 0xFF1F2A30.toInt()
    private const val colorMuted = 0xFF6B7780.toInt()
    private const val colorAccent = 0xFF2F7D5B.toInt()

    /** [text] broken greedily into lines no wider than [maxWidth]; empty text gives no line. */
    fun layoutText(text: String, maxWidth: Float, paint: TextPaint): List<String> {
        val lines = ArrayList<String>()
        val buffer = Ref.ObjectRef<String>().apply { element = "" }
        text.codePoints().forEach(LineBreaker(buffer, paint, maxWidth, lines))
        if (buffer.element.isNotEmpty()) lines.add(buffer.element)
        return lines
    }

    private fun drawLines(canvas: Canvas, lines: List<String>, x: Float, top: Float, lineHeight: Float, paint: TextPaint, color: Int) {
        paint.color = color
        lines.forEachIndexed { index, line -> canvas.drawText(line, x, top + index * lineHeight - paint.ascent(), paint) }
    }

    /** The header card from y 22: the template as its background, the logo, the title and the QR code at the right. */
    fun drawHeader(canvas: Canvas, layout: Layout, qr: Bitmap, assets: PosterAssets, paints: PosterTextPaints) {
        val card = RectF(24f, 22f, 1098f, 22f + layout.headerHeight)
        canvas.drawBitmap(assets.template, null, card, Paint(Paint.FILTER_BITMAP_FLAG))
        canvas.drawBitmap(assets.logo, null, Rect(48, 46, 48 + 96, 46 + 96), Paint(Paint.FILTER_BITMAP_FLAG))
        drawLines(canvas, layout.title, 48f, 22f + 162f, 70f, paints.titlePaint, colorText)
        canvas.drawBitmap(qr, 1098f - 24f - qr.width, 22f + (layout.headerHeight - qr.height) / 2f, null)
    }

    /** One day's card at [top]; [hasNext] draws the link down to the next day's card. */
    fun drawRow(canvas: Canvas, row: Row, top: Float, hasNext: Boolean, assets: PosterAssets, paints: PosterTextPaints) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = colorCard
        canvas.drawRoundRect(RectF(24f, top, 1098f, top + row.height), 24f, 24f, paint)
        if (hasNext) {
            paint.color = colorAccent
            canvas.drawRect(RectF(128f, top + row.height, 134f, top + row.height + 16f), paint)
        }
        drawLines(canvas, listOf(row.dayLabel), 48f, top + 22f, 44f, paints.digitPaint, colorAccent)
        drawLines(canvas, row.date, 262f, top + 22f, 29f, paints.captionPaint, colorMuted)
        drawLines(canvas, row.itinerary, 262f, top + row.routeTop, 66f, paints.scorePaint, colorText)
        drawLines(canvas, row.roads, 262f, top + row.roadsTop, 38f, paints.smallPaint, colorMuted)
        drawLines(canvas, row.distance, 262f, top + row.metricsTop, 35f, paints.tagPaint, colorMuted)
        drawLines(canvas, row.duration, 502f, top + row.metricsTop, 35f, paints.tagPaint, colorMuted)
        drawLines(canvas, row.lodging, 850f, top + 82f, 56f, paints.digitPaint, colorText)
    }
}
