package app.poster

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import com.ixtanor.core.shared.DisplayFormat
import com.ixtanor.core.shared.TransportMode
import com.ixtanor.core.shared.XpPoster
import common.ResourceBitmapFunction
import qrcode.QrCode
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

/**
 * Renders a trip poster into a Bitmap in two passes inside renderPoster. The first pass wraps
 * every text block and sums fixed-size heights. The second pass draws into a canvas scaled by
 * Scale, replaying the same offsets. Any change to a spacing constant in one pass has to be
 * mirrored in the other, or text overlaps or gets clipped.
 */
internal object PosterRenderer {
    /**
     * Logical canvas width; the bitmap is allocated at twice this and drawn through a scaled
     * canvas, so all coordinates here are in these logical units.
     */
    private const val Width = 750
    private const val Margin = 32f
    /**
     * Content width between the side margins: 750 - 2 * 32 = 686.
     */
    private const val Content = 686f
    /**
     * Inner padding used inside cards and as the vertical gap between sections.
     */
    private const val Pad = 24f
    private const val Scale = 2f
    /**
     * Slate and indigo palette shared by every drawing helper; colorBackground also fills inner
     * boxes so they blend with the page.
     */
    private val colorBackground = Color.rgb(241, 245, 249)
    private val colorInk = Color.rgb(15, 23, 42)
    private val colorText = Color.rgb(51, 65, 85)
    private val colorSubtle = Color.rgb(100, 116, 139)
    private val colorFaint = Color.rgb(148, 163, 184)
    private val colorDivider = Color.rgb(226, 232, 240)
    private val colorAccent = Color.rgb(79, 70, 229)
    private val colorAccentLight = Color.rgb(238, 242, 255)
    /**
     * The paints below are shared singletons; drawAlignedText copies them before setting color and
     * alignment, so these instances keep only size and boldness.
     */
    private val titlePaint = createTextPaint(30f, true)
    private val headerPaint = createTextPaint(22f, true)
    private val subtitlePaint = createTextPaint(22f, false)
    private val statValuePaint = createTextPaint(25f, true)
    private val statLabelPaint = createTextPaint(20f, false)
    private val bodyPaint = createTextPaint(18f, false)
    private val dayHeaderPaint = createTextPaint(24f, true)
    private val pillPaint = createTextPaint(20f, true)
    private val itemTitlePaint = createTextPaint(23f, true)
    private val reservationPaint = createTextPaint(19f, false)
    private val smallPaint = createTextPaint(17f, false)
    private val footerPaint = createTextPaint(21f, true)

    /**
     * Layout comes first: QR, headline, stats, day cards with their item rows, and the total
     * height. Only after the height check passes is the bitmap allocated and drawn, so an
     * oversized poster fails before any large allocation.
     */
    fun renderPoster(poster: XpPoster, qrText: String?, caption: String?, d: ResourceBitmapFunction): Bitmap {
        // Non-blank QR text must encode; an unencodable one fails the whole poster.
        val qrBitmap = qrText?.trim()?.takeIf { it.isNotEmpty() }?.let {
            // A null result from the encoder is treated as invalid input rather than silently
            // dropping the QR.
            QrCode.createBitmap(1, it)
                ?: throw IllegalArgumentException("POSTER_INVALID_QR")
        }
        val hasQr = qrBitmap != null
        val titleLines = wrapText(poster.title, Content, titlePaint, 2)
        val subtitleLines = wrapText(poster.subtitle, Content - 36f, subtitlePaint, 2)
        // With a QR the header must hold the 190-high QR card; without it only the brand row and
        // eyebrow text need room.
        val headerHeight = if (hasQr) 190f else 84f
        val titleHeight = titleLines.size * 38f
        // Example: two title lines and one subtitle line give 26 + 76 + 12 = 114.
        val headlineHeight = subtitleLines.size * 26 + (titleHeight + 12f)
        // At most four stats are shown; extra entries are dropped.
        val stats = poster.stats.take(4)
        // Both coercions keep an empty stats list from dividing by zero; with four stats the width
        // is (686 - 3) / 4 = 170.75, leaving 132.75 for wrapped values.
        val statWidth = (Content - (stats.size - 1).coerceAtLeast(0)) / stats.size.coerceAtLeast(1)
        val statRows = stats.map { stat ->
            StatRow(
                stat,
                wrapText(stat.value, (statWidth - 38f).coerceAtLeast(96f), statValuePaint, 2),
                wrapText(stat.sub, (statWidth - 38f).coerceAtLeast(96f), bodyPaint, 1),
            )
        }
        val statsHeight = if (statRows.isEmpty()) 0f else {
            // Each column needs values * 29 + 22 + subs * 21; the tallest column plus 38 sets the
            // card, never below 118. Two value lines and one sub give 101 + 38 = 139.
            maxOf(118f, statRows.maxOf { row -> row.values.size * 29f + 22f + row.subs.size * 21 } + 38f)
        }
        val dayCards = poster.days.map { day ->
            val dayTitleLines = wrapText(day.title, 96f, bodyPaint, 2)
            // A blank or missing city pill falls back to a localized route label, so every day has
            // a pill.
            val pillText = day.cityPill?.takeIf { it.isNotBlank() } ?: d.formatString(R.string.poster_journey_route)
            // Pill text wraps without a line limit, so its height grows with the text instead of
            // truncating.
            val pillLines = wrapText(pillText, 490f, pillPaint, Int.MAX_VALUE)
            val widestPillLine = pillLines.maxOfOrNull { pillPaint.measureText(it) }
            // Width is the widest line plus 32 of horizontal padding, clamped to 92..522; a
            // 150-wide line gives a 182-wide pill.
            val pillWidth = minOf(522f, maxOf(92f, (widestPillLine ?: 0f) + 32))
            // One pill line gives max(20, 22) + 12 = 34.
            val pillHeight = maxOf(20f, 22f * pillLines.size) + 12f
            val inlineSummaryWidth = 522f - pillWidth - 18f
            // The summary sits beside the pill only when the pill is one line and at least 40
            // units remain. A 182-wide pill leaves 522 - 182 - 18 = 322. Otherwise it drops below
            // at full width with up to two lines.
            val inlineSummary = !day.summary.isNullOrBlank() && pillLines.size == 1 && inlineSummaryWidth >= 40f
            val summaryText = day.summary
            val summaryWidth = if (inlineSummary) inlineSummaryWidth else 522f
            val summaryLines = wrapText(summaryText, summaryWidth, bodyPaint, if (inlineSummary) 1 else 2)
            // The weather box exists only for non-blank weather text. Its height covers the text
            // lines, 7 of padding, and the temperature lines, with a minimum of 46; one line of
            // each gives exactly 46.
            val weather = day.weatherText?.takeIf { it.isNotBlank() }?.let { weatherText ->
                val textLines = wrapText(weatherText, 60f, smallPaint, 2)
                val tempLines = wrapText(day.tempRange, 60f, smallPaint, 2)
                WeatherRow(
                    icon = day.weatherIcon,
                    textLines = textLines,
                    tempLines = tempLines,
                    height = max(46f, max(1, textLines.size) * 18f + 7 + tempLines.size * 18 + 3),
                )
            }
            val items = day.items.map { item ->
                val durationWidth = if (item.durationLabel.isNullOrBlank()) 0f else 114f
                val titleItemLines = wrapText(item.name, 414f - durationWidth, itemTitlePaint, 2)
                val reservationText = item.reservationChannel?.takeIf { it.isNotBlank() }
                    ?.let { d.formatString(R.string.poster_reservation_via, it) }
                val suggestionText = item.reservationSuggestion?.takeIf { it.isNotBlank() }
                val noteText = item.reservationNote?.takeIf { it.isNotBlank() }
                // Channel, suggestion and note are joined with a middle dot and wrapped to at most
                // three lines; if all are blank the join is empty and wrapText returns no lines.
                val reservationLines = wrapText(
                    listOfNotNull(reservationText, suggestionText, noteText).joinToString(" \u00b7 "),
                    362f,
                    reservationPaint,
                    3,
                )
                // Transit text is built only when both distance and minutes are present; either
                // being null leaves it null and skips its 38-unit row.
                val transitText = item.transitDistanceKm?.let { km ->
                    item.transitDurationMinutes?.let { minutes ->
                        val label = when (item.transitMode) {
                            // Drive maps to the taxi label; any other or unknown mode falls
                            // through to the driving label.
                            TransportMode.WALK.code -> R.string.transport_walk
                            TransportMode.TRANSIT.code -> R.string.transport_transit
                            TransportMode.DRIVE.code -> R.string.transport_taxi
                            else -> R.string.transport_driving
                        }
                        // Distance rounded to one decimal; whole numbers are shown without a fraction.
                        val rounded = floor(km * 10 + 0.5) / 10
                        val whole = rounded.toLong()
                        val distanceValue = if (rounded == whole.toDouble()) {
                            whole.toString()
                        } else {
                            // The current locale decides the decimal separator.
                            String.format(d.currentLocale(), "%.1f", rounded)
                        }
                        // English wraps the value in a localized template; other locales just
                        // append "km".
                        val distance = if (d.isEnglish) d.formatString(R.string.distance_km_far, distanceValue) else "${distanceValue}km"
                        val meansLabel = d.formatString(label)
                        // Example: 45 gives 45 min, 120 gives 2 h, 135 gives 2 h 15 min, in the
                        // localized or compact form.
                        val duration = if (d.isEnglish) {
                            when {
                                minutes < 60L -> d.formatString(R.string.duration_min, minutes)
                                minutes % 60L == 0L -> d.formatString(R.string.duration_h, minutes / 60L)
                                else -> d.formatString(R.string.duration_hm, minutes / 60L, minutes % 60L)
                            }
                        } else {
                            when {
                                minutes < 60L -> "${minutes}min"
                                minutes % 60L == 0L -> "${minutes / 60L}h"
                                else -> "${minutes / 60L}h${minutes % 60L}min"
                            }
                        }
                        "$distance \u00b7 $meansLabel \u00b7 $duration"
                    }
                }
                // Row height has several parts. The title block is at least 44, with 20 more when
                // subType is set. Then come 14 of spacing, 22 per reservation line plus 30 when
                // any exist, and 38 for transit.
                ItemRow(
                    item = item,
                    titleLines = titleItemLines,
                    reservationLines = reservationLines,
                    transitText = transitText,
                    height = maxOf(44f, 28f * titleItemLines.size + if (item.subType.isNullOrBlank()) 0 else 20) +
                        14f + (if (reservationLines.isEmpty()) 0 else 22 * reservationLines.size + 30) +
                        (if (transitText == null) 0f else 38f),
                )
            }
            // The left column holds the badge, optional date, title lines, and weather box plus a
            // 10 gap. Example: date, two title lines and a 46 weather box give 30 + 24 + 44 + 56 =
            // 154.
            val dayHeaderHeight = 30 + (if (day.date.isNullOrBlank()) 0 else 24) +
                (dayTitleLines.size * 22) + (weather?.height?.plus(10) ?: 0f)
            val summaryGap = 8f
            // The right column starts with the pill, adds the summary below it when it is not
            // inline, and adds 14 before the rows; drawDay uses the same figures to place the
            // first row.
            val rightHeight = pillHeight +
                (if (inlineSummary || summaryLines.isEmpty()) 0f else summaryLines.size * 22f + summaryGap) + 14
            DayCard(
                day = day,
                titleLines = dayTitleLines,
                pillLines = pillLines,
                pillWidth = pillWidth,
                pillHeight = pillHeight,
                summary = summaryLines,
                summaryInline = inlineSummary,
                weather = weather,
                rows = items,
                height = ceil(max(dayHeaderHeight, rightHeight + items.sumOf { it.height.toDouble() }.toFloat()) + Pad * 2),
            )
        }
        // Sums header, top margin, headline, and stats with its gap, plus a gap before the day
        // list only when one exists.
        val contentHeight = headerHeight + 32f + Pad + headlineHeight +
            (if (statsHeight > 0f) Pad + statsHeight else 0f) +
            (if (dayCards.isNotEmpty()) Pad else 0f)
        // Day cards are separated by 18-unit gaps, one fewer than the number of cards.
        val totalListHeight = dayCards.sumOf { it.height.toDouble() }.toFloat() + (dayCards.size - 1).coerceAtLeast(0) * 18
        // 252 is a fixed allowance below the day list for the suggestion cards and footer line.
        val height = totalListHeight + contentHeight + 252f
        // A non-finite, non-positive or over-12 000 height rejects the poster; the already-encoded
        // QR bitmap is recycled first because it will not be drawn.
        if (!height.isFinite() || height <= 0f || height > 12_000f) {
            qrBitmap?.recycle()
            throw IllegalArgumentException("POSTER_TOO_LONG")
        }
        // Width and height are doubled here, and the canvas is scaled by Scale below, so layout
        // stays in logical units.
        val bitmap = Bitmap.createBitmap(Width * 2, ceil(height).toInt() * 2, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(colorBackground)
        Canvas(bitmap).apply {
            scale(Scale, Scale)
            if (qrBitmap != null) drawQr(qrBitmap, caption, d)
            // With a QR the brand and eyebrow text start at 246, to the right of the QR card.
            val left = if (!hasQr) Margin else 246f
            if (d.isEnglish) {
                drawLeftText(d.formatString(R.string.poster_brand_name), left, Margin + 14, headerPaint, colorInk)
            } else {
                val logoSpan = 44f
                val rect = RectF(left, 10 + Margin, 34 + left, Margin + logoSpan)
                val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                drawBitmap(d.logo as Bitmap, null, rect, paint)
                drawLeftText("itinerary.example", left + logoSpan, Margin + 14, headerPaint, colorInk)
            }
            // The shared-plan label is right-aligned at the right margin and moved down when the
            // QR card makes the header taller.
            drawAlignedText(d.formatString(R.string.poster_shared_plan), Width - Margin, Margin + if (!hasQr) 18 else 58, headerPaint, colorAccent, Paint.Align.RIGHT)
            val eyebrow = if (!hasQr) {
                listOf(d.formatString(R.string.poster_trip_overview))
            } else {
                listOf(d.formatString(R.string.poster_trip_overview), d.formatString(R.string.poster_trip_subtitle))
            }
            drawLines(eyebrow, left, Margin + if (!hasQr) 64 else 104, 26f, reservationPaint, colorSubtle)

            // The headline starts below the header block and one Pad gap, matching headerHeight +
            // Pad in contentHeight.
            val titleTop = Margin + headerHeight + Pad
            drawLines(titleLines, Margin, titleTop, 38f, titlePaint, colorInk)
            val subtitleTop = titleLines.size * 38 + titleTop + 12f
            IconRenderer.draw(this, "location_on", Margin, subtitleTop + 1, 18f, colorFaint, true)
            drawLines(subtitleLines, Margin + 28f, subtitleTop, 26f, subtitlePaint, colorSubtle)
            // y now tracks the drawing cursor and advances by the same amounts summed in
            // contentHeight.
            var y = titleTop + headlineHeight

            if (statRows.isNotEmpty()) {
                y += Pad
                drawCard(Margin, y, Content, statsHeight, 16f, Color.WHITE)
                // Divider positions use an even split of the full content width.
                val width = Content / statRows.size
                for ((index, row) in statRows.withIndex()) {
                    val sx = Margin + width * index
                    if (index > 0) {
                        val divider = Paint().apply { color = colorDivider; strokeWidth = 1f }
                        // Vertical dividers are drawn only between columns, inset by Pad at top
                        // and bottom.
                        drawLine(sx, y + Pad, sx, y + statsHeight - Pad, divider)
                    }
                    drawCard(sx + 22f, y + Pad, 20f, 20f, radius = 10f, colorAccentLight)
                    // Known stat keys pick a glyph; any other key, including a missing one, shows
                    // the clock glyph.
                    val glyph = when (row.stat.key) {
                        "cities" -> "location_on"
                        "transit" -> "directions_bus"
                        "distance" -> "directions"
                        else -> "schedule"
                    }
                    IconRenderer.draw(this, glyph, sx + 22f + 4f, y + 28f, 12f, colorAccent, false)
                    drawLeftText(row.stat.label.orEmpty(), sx + 50f, y + Pad, statLabelPaint, colorSubtle)
                    var textY = y + 54f
                    drawLines(row.values, sx + 22f, textY, 29f, statValuePaint, colorInk)
                    // The sub line sits below the value lines plus a 4-unit gap.
                    textY += row.values.size * 29 + 4
                    drawLines(row.subs, sx + 22f, textY, 21f, bodyPaint, colorSubtle)
                }
                y += statsHeight
            }
            if (dayCards.isNotEmpty()) y += Pad
            for ((index, day) in dayCards.withIndex()) {
                drawDay(day, y, d)
                // Adds the 18 gap after every card except the last, matching totalListHeight.
                y += day.height + if (index < dayCards.lastIndex) 18f else 0f
            }
            y += Pad
            // Two 333-wide footer cards with a 20 gap fill the 686 content width exactly.
            drawCard(Margin, y, 333f, 142f, 16f, Color.WHITE)
            drawCard(Margin + 333f + 20f, y, 333f, 142f, 16f, Color.WHITE)
            drawLeftText(d.formatString(R.string.poster_suggestions_title), Margin + 24f, y + 24f, footerPaint, colorInk)
            val suggestions = listOf(R.string.poster_suggestion_reserve, R.string.poster_suggestion_cards, R.string.poster_suggestion_weather)
            suggestions.forEachIndexed { index, labelRes ->
                val top = y + 58f + index * 24
                drawCard(Margin + 24f, top + 5f, 6f, 6f, radius = 3f, colorAccent)
                drawLeftText(d.formatString(labelRes), Margin + 42f, top, reservationPaint, colorSubtle)
            }
            IconRenderer.draw(this, "favorite", Margin + 365f + 12f, y + 26f, 24f, colorAccent, true)
            drawLines(
                listOf(d.formatString(R.string.poster_share_title), d.formatString(R.string.poster_share_body)),
                Margin + 365f + 12f,
                y + 64f,
                30f,
                footerPaint,
                colorInk,
            )
            // The footer line is centred on the canvas below the footer cards.
            drawAlignedText(d.formatString(R.string.poster_footer), Width / 2f, y + 170f, reservationPaint, colorSubtle, Paint.Align.CENTER)
        }
        return bitmap
    }

    /**
     * Draws the QR card in the top-left corner with the QR centred in a 256-pixel device box,
     * followed by one of three caption layouts.
     */
    private fun Canvas.drawQr(qrBitmap: Bitmap, caption: String?, d: ResourceBitmapFunction) {
        drawCard(Margin, Margin, 172f, 190f, 16f, Color.WHITE)
        // Whole-number upscaling keeps the QR modules sharp.
        val scale = (256 / qrBitmap.width).coerceAtLeast(1)
        // Only a QR wider than 256 pixels reaches this, since scale is then 1; it is rejected
        // rather than drawn past the box.
        if (qrBitmap.width * scale > 256) throw IllegalArgumentException("POSTER_INVALID_QR")
        val size = qrBitmap.width * scale
        // The leftover (256 - 231) / 2 = 12 device pixels become 6 logical units of offset;
        // dividing by Scale converts device pixels back to canvas units.
        val left = Margin + 22f + ((256 - size) / 2) / Scale
        val top = Margin + 18 + ((256 - size) / 2) / Scale
        val rect = RectF(left, top, left + size / Scale, size / Scale + top)
        // Filtering and anti-aliasing are off so scaled modules keep hard edges.
        drawBitmap(qrBitmap, null, rect, Paint().apply { isFilterBitmap = false; isAntiAlias = false })
        // English captions get a smaller paint and up to two lines; other locales show one line;
        // with no caption two localized default lines are drawn.
        if (caption != null && d.isEnglish) {
            val captionPaint = createTextPaint(15f, false)
            wrapText(caption, 148f, captionPaint, 2).forEachIndexed { index, line ->
                drawAlignedText(line, Margin + 86f, Margin + 150 + index * 17, captionPaint, colorSubtle, Paint.Align.CENTER)
            }
        } else if (caption != null) {
            drawAlignedText(wrapText(caption, 148f, smallPaint, 1).firstOrNull().orEmpty(), Margin + 86f, Margin + 154f, smallPaint, colorSubtle, Paint.Align.CENTER)
        } else {
            drawAlignedText(d.formatString(R.string.poster_qr_title), Margin + 86f, Margin + 150, smallPaint, colorText, Paint.Align.CENTER)
            drawAlignedText(d.formatString(R.string.poster_qr_body), Margin + 86f, Margin + 171, smallPaint, colorFaint, Paint.Align.CENTER)
        }
    }

    /**
     * Draws one day card using the wrapped lines and heights measured in renderPoster. The left
     * column holds the badge, date, title and weather, the right the pill, summary and item
     * timeline. Vertical steps must match the DayCard height formulas.
     */
    private fun Canvas.drawDay(card: DayCard, top: Float, d: ResourceBitmapFunction) {
        var y = top
        drawCard(Margin, top, Content, card.height, 16f, Color.WHITE)
        // Any failure parsing the day's color falls back to colorAccent, so a bad color string
        // does not abort the poster.
        val accent = runCatching { Color.parseColor(card.day.color) }.getOrDefault(colorAccent)
        drawLeftText(d.formatString(R.string.poster_day_badge, card.day.index), Margin + Pad, y + Pad, dayHeaderPaint, accent)
        y += Pad + 32
        card.day.date?.takeIf { it.isNotBlank() }?.let { date ->
            val text = if (d.isEnglish) {
                // For English the date is reformatted as month abbreviation and day; if parseDay
                // returns null the raw string is shown.
                DisplayFormat.parseDay(date)?.format(DateTimeFormatter.ofPattern("MMM d", d.currentLocale())) ?: date
            } else {
                date
            }
            drawLeftText(text, Margin + Pad, y, bodyPaint, colorSubtle)
            y += 24f
        }
        drawLines(card.titleLines, Margin + Pad, y, 22f, bodyPaint, colorText)
        y += card.titleLines.size * 22 + if (card.titleLines.isNotEmpty()) 8 else 0

        card.weather?.let { weather ->
            drawCard(Margin + Pad, y, 96f, weather.height, 12f, colorBackground)
            // Case-insensitive keyword match on the icon text chooses a cloud glyph; anything
            // else, including no icon, shows the location glyph.
            val weatherGlyph = if (Regex("rain|snow|cloud|overcast|阴|雨|雪", RegexOption.IGNORE_CASE)
                    .containsMatchIn(weather.icon.orEmpty())
            ) {
                "cloud"
            } else {
                "location_on"
            }
            IconRenderer.draw(this, weatherGlyph, Margin + Pad + 10f, y + 10f, 18f, accent, false)
            drawLines(weather.textLines, Margin + Pad + 34f, y + 7f, 18f, smallPaint, colorText)
            drawLines(
                weather.tempLines,
                Margin + Pad + 34f,
                y + 7f + weather.textLines.size * 18,
                18f,
                smallPaint,
                colorSubtle,
            )
        }

        // The right column starts after the 96-wide left column and a 20 gap; 96 is also the width
        // used for the title wrap and the weather box.
        val rightLeft = Margin + Pad + 96f + 20f
        val right = Margin + Content - Pad
        drawCard(rightLeft, top + Pad, card.pillWidth, card.pillHeight, 16f, accent)
        drawLines(card.pillLines, rightLeft + 16f, top + Pad + 6f, 22f, pillPaint, Color.WHITE)
        // An inline summary is one right-aligned line level with the pill; otherwise the summary
        // lines go under the pill.
        if (card.summaryInline) {
            drawAlignedText(
                card.summary.firstOrNull().orEmpty(),
                right,
                top + Pad + 7f,
                bodyPaint,
                colorSubtle,
                Paint.Align.RIGHT,
            )
        } else {
            drawLines(card.summary, rightLeft, top + Pad + card.pillHeight + 8, 22f, bodyPaint, colorSubtle)
        }

        // Must match the summary part of rightHeight in renderPoster, 22 per line plus the 8
        // summaryGap.
        val summaryHeight = if (!card.summaryInline && card.summary.isNotEmpty()) {
            card.summary.size * 22f + 8
        } else {
            0f
        }
        var rowY = top + Pad + card.pillHeight + summaryHeight + 14f
        val details = rightLeft + 54f
        // The timeline line linking the dots is drawn only when there are at least two rows,
        // running from the first dot to near the card bottom.
        if (card.rows.size > 1) {
            val end = top + card.height - Pad - 12f
            drawLine(details, rowY + 18f, details, end, Paint().apply { color = colorDivider; strokeWidth = 2f })
        }
        val textLeft = rightLeft + 108f + 10f
        for (row in card.rows) {
            row.item.time?.let { drawLeftText(it, rightLeft, rowY + 16f, smallPaint, colorSubtle) }
            drawCircle(details, rowY + 22, 6f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = accent })
            val iconBoxLeft = rightLeft + 108f - 28f
            drawCard(iconBoxLeft, rowY + 6f, 28f, 28f, 14f, colorAccentLight)
            val subType = row.item.subType.orEmpty().lowercase(Locale.ROOT)
            // Branches are tried in order and match substrings. A subType containing both "cafe"
            // and "bar" gets the cafe glyph, and one with no match gets "place".
            val itemGlyph = when {
                Regex("cafe|coffee").containsMatchIn(subType) -> "local_cafe"
                Regex("bar|nightlife").containsMatchIn(subType) -> "local_bar"
                Regex("restaurant|food|dining|meal").containsMatchIn(subType) -> "restaurant"
                Regex("hotel|lodging|accommodation").containsMatchIn(subType) -> "hotel"
                Regex("museum|gallery|exhibition").containsMatchIn(subType) -> "museum"
                Regex("temple|religion|buddhist|taoist").containsMatchIn(subType) -> "temple_buddhist"
                Regex("park|garden").containsMatchIn(subType) -> "park"
                "forest" in subType -> "forest"
                "beach" in subType -> "beach_access"
                Regex("mountain|landscape|outdoor|hiking|trail").containsMatchIn(subType) -> "landscape"
                Regex("shop|mall|market|store").containsMatchIn(subType) -> "shopping_bag"
                else -> "place"
            }
            IconRenderer.draw(this, itemGlyph, iconBoxLeft + 6f, rowY + 12f, 16f, accent, false)
            drawLines(row.titleLines, textLeft, rowY + 8f, 28f, itemTitlePaint, colorInk)
            row.item.durationLabel?.takeIf { it.isNotBlank() }?.let {
                drawAlignedText(
                    d.formatString(R.string.poster_duration_label, it),
                    right,
                    rowY + 12f,
                    smallPaint,
                    colorSubtle,
                    Paint.Align.RIGHT,
                )
            }
            // Content below the title starts after the taller of 44 and the title lines, plus 8.
            var contentY = rowY + max(44f, 28f * row.titleLines.size) + 8
            if (row.reservationLines.isNotEmpty()) {
                // Reservation box height is 22 per line plus 16 of padding; the cursor then moves
                // past it and a 4 gap.
                val h = row.reservationLines.size * 22f + 16
                drawCard(textLeft, contentY, 404f, h, 10f, colorBackground)
                IconRenderer.draw(this, "event", textLeft + 10f, contentY + 10f, 15f, colorAccent, false)
                drawLines(row.reservationLines, textLeft + 34f, contentY + 8f, 22f, reservationPaint, colorText)
                contentY += h + 4
            }
            row.transitText?.let {
                // Walk and transit have their own glyphs; every other mode, including unknown,
                // shows a car.
                val transitGlyph = when (row.item.transitMode) {
                    TransportMode.WALK.code -> "directions_walk"
                    TransportMode.TRANSIT.code -> "directions_transit"
                    else -> "directions_car"
                }
                IconRenderer.draw(this, transitGlyph, textLeft, contentY + 5f, 16f, colorFaint, false)
                drawLeftText(it, textLeft + Pad, contentY + 2f, smallPaint, colorSubtle)
            }
            // Rows advance by the height computed in renderPoster, not by what was drawn, so
            // positions stay tied to the layout pass.
            rowY += row.height
        }
    }

    private fun Canvas.drawCard(
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        radius: Float,
        color: Int,
    ) {
        // Fills a rounded rectangle with an anti-aliased paint; small square calls with radius
        // half the side draw the circular badges and bullets.
        val rect = RectF(x, y, x + width, y + height)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        drawRoundRect(rect, radius, radius, paint)
    }

    private fun Canvas.drawLines(
        lines: List<String>,
        x: Float,
        y: Float,
        lineHeight: Float,
        paint: TextPaint,
        color: Int,
    ) {
        // Line i is drawn at y + i * lineHeight; an empty list draws nothing.
        lines.forEachIndexed { index, line -> drawLeftText(line, x, y + index * lineHeight, paint, color) }
    }

    private fun Canvas.drawLeftText(
        text: String,
        x: Float,
        y: Float,
        paint: TextPaint,
        color: Int,
    ) = drawAlignedText(text, x, y, paint, color, Paint.Align.LEFT)

    // y is the top of the text line, not its baseline.
    private fun Canvas.drawAlignedText(
        text: String,
        x: Float,
        y: Float,
        paint: TextPaint,
        color: Int,
        align: Paint.Align,
    ) {
        // Copying the shared paint keeps color and alignment from leaking into later calls that
        // reuse it. Subtracting the negative ascent moves the baseline down so the glyph tops sit
        // at y.
        val local = TextPaint(paint).apply { this.color = color; textAlign = align }
        drawText(text, x, y - local.fontMetrics.ascent, local)
    }

    private fun createTextPaint(sizePx: Float, bold: Boolean) = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = sizePx
        // Boldness is synthesized on the default typeface rather than by switching fonts.
        isFakeBoldText = bold
    }

    // Wraps per code point; when text is left over, the last line ends in "...".
    private fun wrapText(text: String?, maxWidth: Float, paint: TextPaint, maxLines: Int): List<String> {
        // Runs of whitespace collapse to one space, so newlines and tabs never force breaks.
        val clean = text.orEmpty().trim().replace("\\s+".toRegex(), " ")
        if (clean.isEmpty()) return emptyList()
        // Splitting by code point keeps surrogate pairs together, so a line break never cuts a
        // character in half.
        val glyphs = clean.codePoints().toArray().map { String(Character.toChars(it)) }
        val lines = mutableListOf<String>()
        var current = StringBuilder()
        var index = 0
        while (index < glyphs.size && lines.size < maxLines) {
            val glyph = glyphs[index]
            val candidate = current.toString() + glyph
            // The first glyph of a line is always accepted even if wider than maxWidth, so a
            // single oversized glyph cannot stall the loop.
            if (current.isEmpty() || paint.measureText(candidate) <= maxWidth) {
                current.append(glyph)
                index += 1
            } else {
                // The rejected glyph is not consumed; it is retried as the first glyph of the next
                // line.
                lines += current.toString().trimEnd()
                current = StringBuilder()
            }
        }
        if (current.isNotEmpty() && lines.size < maxLines) lines += current.toString().trimEnd()
        // Leftover glyphs mean truncation. Example: text needing three lines with maxLines 2 stops
        // with index at the third line's start, and the second line is shortened until it plus
        // "..." fits.
        if (index < glyphs.size && lines.isNotEmpty()) {
            var last = lines.last()
            while (last.isNotEmpty() && paint.measureText("$last...") > maxWidth) {
                // Removes one whole code point per step, one or two chars, so surrogate pairs are
                // never split.
                last = last.dropLast(last.codePointBefore(last.length).let { Character.charCount(it) })
            }
            lines[lines.lastIndex] = last + "..."
        }
        return lines
    }
}
