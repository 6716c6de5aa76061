/*
 * Builds the poster bitmap. A road-trip route poster gets its own layout: assets are decoded, the
 * title and each day's row are wrapped with RoutePoint.layoutText, and their heights are summed.
 * The total is checked against a size limit, a QR bitmap is made, and the header and rows are
 * drawn onto a 1122 px wide canvas. Any other content kind goes to PosterRenderer.renderPoster.
 * Failures surface as IllegalArgumentException with message POSTER_INVALID_QR or POSTER_TOO_LONG,
 * which the preview loader maps to error texts.
 */
package app.poster

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import com.ixtanor.core.shared.ContentKind
import com.ixtanor.core.shared.XpPoster
import common.ResourceBitmapFunction
import java.text.NumberFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.math.ceil
import qrcode.QrCode
import app.assets.PosterAssets

/**
 * Renders a jalvenor route poster with its own layout; other content kinds are passed to
 * CanvasOptions.renderPoster.
 */
class JalvenorPosterBuilder(
    private val poster: XpPoster,
    private val qrData: String?,
    private val context: Context,
    private val language: String
) {
    fun build(): Bitmap {
        if (poster.contentKind == ContentKind.ROAD_TRIP_ROUTE.code) {
            // qrData wins over poster.qrUrl; a null or blank value is rejected below with
            // POSTER_INVALID_QR.
            val qrValue = qrData ?: poster.qrUrl.orEmpty()
            val resources = context.resources
            // inScaled = false keeps the logo at its resource pixel size instead of scaling it to
            // screen density.
            val logo = requireNotNull(
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.poster_jalvenor_logo,
                    BitmapFactory.Options().apply { inScaled = false }
                )
            )
            // use closes the asset stream even when decoding fails.
            val template = resources.assets.open("posters/jalvenor-template.png").use {
                requireNotNull(BitmapFactory.decodeStream(it))
            }
            val typeface = resources.getFont(R.font.poster_typeface)
            val assets = PosterAssets(logo, template, typeface, resources)
            require(qrValue.isNotBlank()) { "POSTER_INVALID_QR" }
            val paints = PosterTextPaints(typeface)
            val titleLines = RoutePoint.layoutText(assets.string(R.string.route_jalvenor_poster_title, poster.title.orEmpty(), poster.jalvenorDays.size), 850f, paints.titlePaint)
            // Header grows 70 px per title line plus 190, never below 274: one line gives 260, so
            // 274; two lines give 330.
            val headerHeight = maxOf(274f, titleLines.size * 70f + 162f + 28f)
            val rows = poster.jalvenorDays.map { day ->
                val roads = poster.jalvenorRoads
                val names = day.stops.map { it.name?.takeIf(String::isNotBlank) ?: assets.string(R.string.route_jalvenor_poster_place_fallback) }
                val route = RoutePoint.layoutText(names.joinToString(" → ")
                    .ifEmpty { assets.string(R.string.route_jalvenor_poster_no_stops) }, 578f, paints.scorePaint)
                // Road names appear only for a non-staying day with a dayId. Each segment must
                // join consecutive stops, be the only segment for that pair, and have a unique
                // non-blank key; otherwise it adds nothing. Names are trimmed, empties dropped,
                // and duplicates removed in first-seen order.
                val routeNames = when {
                    !day.rbStaying && !day.dayId.isNullOrBlank() -> day.segments.flatMap { segment ->
                        if (segment.fromStop < 0 || segment.fromStop >= day.stops.lastIndex) return@flatMap emptyList()
                        if (segment.toStop != segment.fromStop + 1 || segment.toStop >= day.stops.size) return@flatMap emptyList()
                        if (day.segments.count { it.fromStop == segment.fromStop && it.toStop == segment.toStop } != 1) return@flatMap emptyList()
                        val key = segment.segmentKey?.takeIf(String::isNotBlank) ?: return@flatMap emptyList()
                        if (day.segments.count { it.segmentKey == key } != 1) return@flatMap emptyList()
                        roads.find { it.dayId == day.dayId && it.segmentKey == key }?.names
                            ?.mapNotNull { it?.trim()?.takeIf(String::isNotEmpty) }
                            ?: emptyList()
                    }.distinct()

                    else -> emptyList()
                }
                val roadLines = RoutePoint.layoutText(routeNames.joinToString(" · "), 578f, paints.smallPaint)
                val date = day.date?.takeIf(String::isNotBlank)?.let { raw ->
                    val pattern = if (assets.locale.language == "en") "EEE, MMM d" else "M月d日 E"
                    // The date is parsed as an ISO date; if parsing fails, the raw text is shown
                    // unchanged.
                    runCatching { LocalDate.parse(raw).format(DateTimeFormatter.ofPattern(pattern, assets.locale)) }.getOrDefault(raw)
                }.orEmpty()
                val dateLines = RoutePoint.layoutText(date, 578f, paints.captionPaint)
                // Non-finite or negative distances count as unknown. Otherwise one fraction digit
                // and no grouping apply, so 1234.56 becomes 1234.6 in English.
                val distance = day.distanceKm?.toDouble()?.takeIf { it.isFinite() && it >= 0.0 }?.let { km ->
                    val format = NumberFormat.getNumberInstance(assets.locale).apply {
                        maximumFractionDigits = 1
                        isGroupingUsed = false
                    }
                    assets.string(R.string.route_jalvenor_poster_distance_km, format.format(km))
                } ?: assets.string(R.string.route_jalvenor_poster_distance_unknown)
                val distanceLines = RoutePoint.layoutText(distance, 220f, paints.tagPaint)
                // A negative duration counts as unknown: 45 uses the minutes text, 120 the hours
                // text with 2, and 135 the hours-minutes text with 2 and 15.
                val duration = day.durationMinutes?.toLong()?.takeIf { it >= 0L }?.let { minutes ->
                    when {
                        minutes < 60L -> assets.string(R.string.route_jalvenor_poster_duration_minutes, minutes)
                        minutes % 60L == 0L -> assets.string(R.string.route_jalvenor_poster_duration_hours, minutes / 60L)
                        else -> assets.string(R.string.route_jalvenor_poster_duration_hours_minutes, minutes / 60L, minutes % 60L)
                    }
                } ?: assets.string(R.string.route_jalvenor_poster_duration_unknown)
                val durationLines = RoutePoint.layoutText(duration, 236f, paints.tagPaint)
                // getOrNull turns an out-of-range overnightStop into the fallback text, as does a
                // blank stop name.
                val overnight = day.stops.getOrNull(day.overnightStop)?.name?.takeIf(String::isNotBlank) ?: assets.string(R.string.route_jalvenor_poster_overnight_fallback)
                val overnightLines = RoutePoint.layoutText(overnight, 234f, paints.digitPaint)
                // Worked row with one date line, two route lines, one road line and one metrics
                // line: routeTop 61, roadsTop 201, metricsTop 255, metricsHeight 35, so height is
                // max(178, 316, overnightBottom) = 316.
                val routeTop = dateLines.size * 29f + 22f + (if (dateLines.isEmpty()) 0f else 10f)
                val roadsTop = route.size * 66f + routeTop + (if (roadLines.isEmpty()) 0f else 8f)
                val metricsTop = roadLines.size * 38f + roadsTop + 16f
                val metricsHeight = maxOf(distanceLines.size, durationLines.size) * 35f
                // One lodging line gives 56 + 108 = 164.
                val overnightBottom = overnightLines.size * 56f + 82f + 26f
                Row(
                    dayLabel = assets.string(R.string.route_jalvenor_poster_day_number, day.index + 1),
                    date = dateLines,
                    itinerary = route,
                    roads = roadLines,
                    distance = distanceLines,
                    duration = durationLines,
                    lodging = overnightLines,
                    routeTop = routeTop,
                    roadsTop = roadsTop,
                    metricsTop = metricsTop,
                    metricsHeight = metricsHeight,
                    height = ceil(maxOf(178f, maxOf(metricsTop + metricsHeight + 26f, overnightBottom))).toFloat()
                )
            }
            val rowsTop = 22f + headerHeight
            // Height is rowsTop plus every row height, a 16 px gap between rows and an 18 px
            // bottom margin, rounded up: header 274 and two 316 px rows give 296 + 632 + 16 + 18 =
            // 962.
            val layout = Layout(titleLines, headerHeight, ArrayList(rows), ceil(rowsTop.toDouble() + rows.sumOf { it.height.toDouble() } + maxOf(0, rows.size - 1) * 16f + 18).toInt())
            // The bitmap must stay within the height and pixel budget
            require(layout.height in 1 until 32761 && layout.height * 1122L <= 24_000_000L) { "POSTER_TOO_LONG" }
            val qrTemplate = QrCode.createBitmap(1, qrValue) ?: throw IllegalArgumentException("POSTER_INVALID_QR")
            // The first argument is 152 integer-divided by the width of the bitmap made with 1,
            // but at least 1; a 29 px first bitmap gives 5.
            val qr = QrCode.createBitmap(
                maxOf(1, 152 / qrTemplate.width),
                qrValue
            ) ?: throw IllegalArgumentException("POSTER_INVALID_QR")
            // The measuring bitmap is released at once; only qr is kept.
            qrTemplate.recycle()
            // If allocation throws, qr is recycled before rethrowing so it is not left held.
            val bitmap = try {
                Bitmap.createBitmap(1122, layout.height, Bitmap.Config.ARGB_8888)
            } catch (error: Throwable) {
                qr.recycle()
                throw error
            }
            bitmap.eraseColor(RoutePoint.colorBackground)
            try {
                val canvas = Canvas(bitmap)
                RoutePoint.drawHeader(canvas, layout, qr, assets, paints)
                var top = rowsTop
                // Rows go top to bottom with the same 16 px gap used in the height sum; the flag
                // passed is true for every row but the last.
                rows.forEachIndexed { index, row ->
                    RoutePoint.drawRow(canvas, row, top, index < rows.lastIndex, assets, paints)
                    top += row.height + 16f
                }
            } catch (error: Throwable) {
                // The nested finally recycles qr even if recycling the poster bitmap throws.
                try {
                    bitmap.recycle()
                } finally {
                    qr.recycle()
                }
                throw error
            }
            // On success only qr is released; the returned bitmap belongs to the caller.
            qr.recycle()
            return bitmap
        }
        // Here qrValue may stay null, and the logo is decoded with default density scaling.
        val qrValue = qrData ?: poster.qrUrl
        val resources = context.resources
        val logo = requireNotNull(BitmapFactory.decodeResource(resources, R.drawable.poster_logo))
        return PosterRenderer.renderPoster(poster, qrValue, language, ResourceBitmapFunction(14, logo, resources))
    }
}
