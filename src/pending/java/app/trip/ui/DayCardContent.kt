/*
 * Builds one of two screens from a single three-argument function object, chosen by caseIndex. In
 * case 0 it forwards the first constructor's arguments to a5.a.b. In case 1 it renders a trip-day
 * card. Both constructors fill the same seven fields with different types, and invoke casts them
 * back according to caseIndex. The day card opens a column and a row, shows a heading and one of
 * two day buttons, then shows either an empty-day message or numbered items, numbered stops and
 * stop-to-stop segments. The item and segment map buttons wrap the two MapFocusCallback fields in
 * LambdaAction objects tied to that item or segment.
 */
package app.trip.ui

import J.Q3_2
import J.W4
import J.a5
import J.b0_2
import J.e0_2
import J.k5
import J.r5
import J.t5
import android.content.Context
import androidx.compose.foundation.layout.LayoutWeightElement
import app.format.ContextFormatter
import app.map.MapFocusCallback
import app.map.MapIconContent
import app.ui.jalvenor.DayPickerCallback
import app.jalvenor.LambdaAction
import app.jalvenor.JalvenorButtons
import app.jalvenor.TripItemKt
import app.ui.support.DetailText
import com.ixtanor.core.shared.DisplayFormat
import com.ixtanor.core.shared.SubtypeNames
import com.ixtanor.core.shared.XpCanvasDay
import java.io.Serializable
import java.util.Locale
import kotlin.jvm.internal.Lambda

/**
 * super(3) sets the arity to three, and invoke expects its arguments in the order receiver,
 * composer object, Int flags.
 */
class DayCardContent : Lambda<Any?>, Function3<Any?, Any?, Any?, Any?> {
    /**
     * This is 0 when the String constructor built the object and 1 when the DayPickerCallback
     * constructor did. invoke sends every value other than 0 down the day-card branch.
     */
    val caseIndex: Int
    /**
     * Both the String and the DayPickerCallback are stored here, so DayPickerCallback must be
     * Serializable for the second constructor to compile.
     */
    val payload: Serializable
    /**
     * In case 0 this is passed straight to a5.a.b. In case 1 it chooses between the overview
     * button and the day map button.
     */
    val enabled: Boolean
    /**
     * This and the next four fields are untyped so that both constructors can share them. In case
     * 0 they hold visualTransformation, interactionSource, label, shape and colors. In case 1 they
     * hold the day, Context, Locale and the item and segment map callbacks.
     */
    val source: Any?
    val context: Any?
    val locale: Any?
    val callbackOne: Any?
    val callbackTwo: Any?

    constructor(
        value: String,
        enabled: Boolean,
        visualTransformation: E.r_2,
        interactionSource: s.k_2,
        label: V.a_2,
        shape: g0.X_2,
        colors: W4
    ) : super(3) {
        caseIndex = 0
        payload = value
        this.enabled = enabled
        source = visualTransformation
        context = interactionSource
        locale = label
        callbackOne = shape
        callbackTwo = colors
    }

    /**
     * The field names match this constructor, except payload, which holds onDayAction.
     */
    constructor(
        enabled: Boolean,
        onDayAction: DayPickerCallback,
        day: XpCanvasDay,
        context: Context,
        locale: Locale,
        onItemMap: MapFocusCallback,
        onSegmentMap: MapFocusCallback
    ) : super(3) {
        caseIndex = 1
        this.enabled = enabled
        payload = onDayAction
        source = day
        this.context = context
        this.locale = locale
        callbackOne = onItemMap
        callbackTwo = onSegmentMap
    }

    override fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        when (caseIndex) {
            0 -> {
                // In case 0 the receiver is the Function2 that a5.a.b receives as its second
                // argument.
                val innerContent = receiver as Function2<*, *, *>
                val composer = composerArg as N.p_2
                var changed = (changedArg as Number).toInt()
                // The bits under mask 6 describe innerContent. When they are unset they are filled
                // in as 4 if composer.h(innerContent) returns true, otherwise as 2. For example,
                // changed 16 with h false becomes 18.
                if ((changed and 6) == 0) {
                    changed = changed or (if (composer.h(innerContent)) 4 else 2)
                }
                // The masked value equals 18 only when bit 16 and bit 2 are set and bit 1 is
                // clear. For example, 18 and 0x13 is 18, so with composer.B() true only
                // composer.Q() runs.
                if ((changed and 0x13) == 18 && composer.B()) {
                    composer.Q()
                } else {
                    // The last argument moves innerContent's bits into the 0x70 range. For
                    // example, changed 20 shifted left by 3 gives 160, and 160 and 0x70 gives 32.
                    a5.a.b(
                        payload as String,
                        innerContent,
                        enabled,
                        source as E.r_2,
                        context as s.k_2,
                        locale as V.a_2,
                        callbackOne as g0.X_2,
                        callbackTwo as W4,
                        null,
                        null,
                        composer,
                        changed shl 3 and 0x70
                    )
                }
                return Unit
            }
            else -> {
                val composer = composerArg as N.p_2
                val changed = (changedArg as Number).toInt()
                // Case 1 does no work beyond composer.Q() when bit 16 is set, bits 1 and 64 are
                // clear, and composer.B() returns true. For example, 16 and 0x51 is 16.
                if ((changed and 0x51) == 16 && composer.B()) {
                    composer.Q()
                } else {
                    // modifier is the base for the row and for every tag string below. padded,
                    // from c_2.j with 16, is used only for the column.
                    val modifier = Z.n_2.a
                    val padded = androidx.compose.foundation.layout.c_2.j(modifier, 16)
                    // Column node holding the whole day card
                    val columnPolicy = t.r_2.a(t.k_2.g(6), Z.b_2.p, composer, 6)
                    // The hash and locals are read before a0. After the node step, the hash is
                    // compared with composer.L(), and m.c_2.j runs only when composer.O_3 is true
                    // or the two values differ.
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnModifier = Z.a_2.c(composer, padded)
                    // The node constructor and the four setters are fetched once and reused for
                    // the row.
                    val nodeConstructor = y0.j_2.b
                    composer.a0()
                    // composer.O_3 chooses between passing nodeConstructor to l and calling j0.
                    // The row repeats the same choice.
                    if (composer.O_3) {
                        composer.l(nodeConstructor)
                    } else {
                        composer.j0()
                    }
                    val setMeasurePolicy = y0.j_2.f
                    N.d_2.Z(composer, columnPolicy, setMeasurePolicy)
                    val setLocals = y0.j_2.e
                    N.d_2.Z(composer, columnLocals, setLocals)
                    val setHash = y0.j_2.g
                    if (composer.O_3 || composer.L() != columnHash) {
                        m.c_2.j(columnHash, composer, columnHash, setHash)
                    }
                    val setModifier = y0.j_2.d
                    N.d_2.Z(composer, columnModifier, setModifier)
                    // Row node with the title and the day action
                    val rowAlignment = Z.b_2.n
                    // The row gets its own policy from t.k_2.a and rowAlignment with flags 48, and
                    // its modifier is materialized from the unpadded base.
                    val rowPolicy = t.m0_2.b(t.k_2.a, rowAlignment, composer, 48)
                    val rowHash = composer.P
                    val rowLocals = composer.m()
                    val rowModifier = Z.a_2.c(composer, modifier)
                    composer.a0()
                    if (composer.O_3) {
                        composer.l(nodeConstructor)
                    } else {
                        composer.j0()
                    }
                    N.d_2.Z(composer, rowPolicy, setMeasurePolicy)
                    N.d_2.Z(composer, rowLocals, setLocals)
                    if (composer.O_3 || composer.L() != rowHash) {
                        m.c_2.j(rowHash, composer, rowHash, setHash)
                    }
                    N.d_2.Z(composer, rowModifier, setModifier)
                    // The day is read only after the row is set up, so the heading and the day
                    // button become the row's children.
                    val day = source as XpCanvasDay
                    var title = day.title
                    val ctx = context as Context
                    // A null title falls back to the jalvenor_day_title string formatted with
                    // day.index + 1, so day index 0 gives the argument 1.
                    if (title == null) {
                        title = ctx.getString(R.string.jalvenor_day_title, day.index + 1)
                    }
                    val dayLocale = locale as Locale
                    // dateRange gets null as its second argument. When it returns null the heading
                    // is the title alone; otherwise the heading is the title, " · " and the range.
                    val dateRange = DisplayFormat.INSTANCE.dateRange(day.date, null, dayLocale)
                    val dateSuffix = if (dateRange != null) " \u00b7 " + dateRange else ""
                    val heading = title + dateSuffix
                    val typographyLocal = t5.a
                    val titleStyle = (composer.k(typographyLocal) as r5).i
                    val fontWeight = M0.k_2.h
                    val weight = 1.0f
                    if (!(1.0f > 0.0)) {
                        val message = m.c_2.h("invalid weight ", 1.0f, "; must be greater than zero")
                        throw IllegalArgumentException(message.toString())
                    }
                    // The heading gets a LayoutWeightElement of weight 1 with the flag set to
                    // true, plus fontWeight and titleStyle, which is read from the t5.a value held
                    // by the composer.
                    k5.b(
                        heading,
                        LayoutWeightElement(if (1.0f > Float.MAX_VALUE) Float.MAX_VALUE else weight, true),
                        0L, 0L, fontWeight, 0L, null, 0L, 0, false, 0, 0, null, titleStyle, composer, 196608, 0, 65500
                    )
                    // Each W call with a numeric key is matched by a later p(false), which keeps
                    // the nesting balanced. Any change to a conditional block must keep each such
                    // pair intact.
                    composer.W(1079324906)
                    val onDayAction = payload as DayPickerCallback
                    val showOverview = enabled
                    // Exactly one of the two day buttons is shown. When enabled is true it is the
                    // overview button tagged "public.overview.day"; otherwise it is the day map
                    // button.
                    if (showOverview) {
                        JalvenorButtons.mapButton(
                            onDayAction,
                            androidx.compose.ui.platform.a_2.a(modifier, "public.overview.day"),
                            2131624531,
                            2131624563,
                            composer,
                            48,
                            0
                        )
                    }
                    composer.p(false)
                    // p(true) closes the row opened by the second a0, so everything after it goes
                    // into the column.
                    composer.p(true)
                    composer.W(1079325173)
                    // The day map tag carries the day index. For example, index 3 gives
                    // "public.day.map.3".
                    if (!showOverview) {
                        Q3_2.i(
                            onDayAction,
                            androidx.compose.ui.platform.a_2.a(modifier, "public.day.map." + day.index),
                            false, null, null, null, MapIconContent.dayMap, composer, 805306368, 508
                        )
                    }
                    composer.p(false)
                    // The message appears only when the day has neither items nor stops. In that
                    // case segments are skipped even if the day has some.
                    if (day.items.isEmpty() && day.stops.isEmpty()) {
                        composer.W(1079325475)
                        val emptyText = g4.b_2.i0(2131624501, composer)
                        val bodyStyle = (composer.k(typographyLocal) as r5).l
                        k5.b(
                            emptyText, null, (composer.k(e0_2.a) as b0_2).s, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                            null, bodyStyle, composer, 0, 0, 65530
                        )
                        composer.p(false)
                    } else {
                        // The two W calls use the same key. The inner one is closed by the
                        // p(false) after the items loop, and the outer one by the p(false) after
                        // the segments loop.
                        composer.W(1079325706)
                        composer.W(1079325706)
                        // Items are numbered from 1. Index 0 named "Museum" shows "1. Museum", and
                        // a null name shows just "1. ".
                        day.items.forEachIndexed { index, item ->
                            val name = item.name ?: ""
                            k5.b(
                                "${index + 1}. " + name, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                                (composer.k(t5.a) as r5).k, composer, 0, 0, 65534
                            )
                            // A time line appears only when startMinutes is set. With endMinutes
                            // it uses timeRange and falls back to clock(start) if timeRange
                            // returns null; without endMinutes it uses clock(start).
                            val startMinutes = item.startMinutes
                            composer.W(1079325879)
                            if (startMinutes != null) {
                                val start = startMinutes.toLong()
                                val endMinutes = item.endMinutes
                                val timeText = if (endMinutes != null) {
                                    DisplayFormat.INSTANCE.timeRange(start, endMinutes.toLong())
                                        ?: DisplayFormat.INSTANCE.clock(start)
                                } else {
                                    DisplayFormat.INSTANCE.clock(start)
                                }
                                DetailText.line(timeText, composer, 0)
                            }
                            composer.p(false)
                            // The subtype line is passed for every item, unlike the time and
                            // duration lines, which are conditional.
                            DetailText.line(SubtypeNames.INSTANCE.name(ctx, item.subType), composer, 0)
                            val durationMinutes = item.durationMinutes
                            composer.W(1079326189)
                            if (durationMinutes != null) {
                                DetailText.line(
                                    ctx.getString(R.string.jalvenor_duration_min, durationMinutes.toLong()),
                                    composer,
                                    0
                                )
                            }
                            composer.p(false)
                            // If the item has a user memo, its description is shown; otherwise
                            // memoEditorInitial is shown.
                            DetailText.line(
                                if (item.hasUserMemo) item.description else item.memoEditorInitial,
                                composer,
                                0
                            )
                            DetailText.line(item.address, composer, 0)
                            // infoText receives the item, ctx::getString for resource lookups, and
                            // a ContextFormatter built with ctx and 14.
                            DetailText.line(
                                TripItemKt.infoText(item, ctx::getString, ContextFormatter(ctx, 14)),
                                composer,
                                0
                            )
                            DetailText.line(item.reservationTips, composer, 0)
                            // Each item's map action carries the item itself to callbackOne. The
                            // tag uses routeItemId and falls back to the list index, so a null
                            // routeItemId at index 2 gives "public.poi.map.2".
                            val mapAction = LambdaAction(18, callbackOne as MapFocusCallback, item)
                            val routeItemId: Any = item.routeItemId ?: index
                            Q3_2.i(
                                mapAction,
                                androidx.compose.ui.platform.a_2.a(modifier, "public.poi.map." + routeItemId),
                                false, null, null, null, MapIconContent.poiMap, composer, 805306368, 508
                            )
                        }
                        composer.p(false)
                        composer.W(1079326975)
                        // Stops are numbered separately, starting again at 1, and show only a
                        // name, an optional duration and a memo line.
                        day.stops.forEachIndexed { index, stop ->
                            val name = stop.name ?: ""
                            k5.b(
                                "${index + 1}. " + name, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                                (composer.k(t5.a) as r5).k, composer, 0, 0, 65534
                            )
                            val durationMinutes = stop.durationMinutes
                            composer.W(1079327151)
                            if (durationMinutes != null) {
                                DetailText.line(
                                    ctx.getString(R.string.jalvenor_duration_min, durationMinutes.toLong()),
                                    composer,
                                    0
                                )
                            }
                            composer.p(false)
                            DetailText.line(stop.memo, composer, 0)
                        }
                        composer.p(false)
                        for (segment in day.segments) {
                            // Stop indices are looked up with getOrNull, so an index out of range
                            // gives an empty name. For example, with stops A and B, a segment from
                            // 0 to 5 shows "A → ".
                            val fromStop = day.stops.getOrNull(segment.fromStop)
                            val toStop = day.stops.getOrNull(segment.toStop)
                            val fromName = fromStop?.name ?: ""
                            val toName = toStop?.name ?: ""
                            k5.b(
                                "$fromName \u2192 $toName", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                                (composer.k(t5.a) as r5).k, composer, 0, 0, 65534
                            )
                            val distanceKm = segment.distanceKm
                            // The distance is rounded to whole units with %.0f in the day's
                            // locale. For example, 12.6 becomes "13" before it goes into the
                            // jalvenor_travel_km string.
                            val distanceText = if (distanceKm != null) {
                                ctx.getString(
                                    R.string.jalvenor_travel_km,
                                    String.format(dayLocale, "%.0f", distanceKm.toDouble())
                                )
                            } else {
                                null
                            }
                            val segmentDuration = segment.durationMinutes
                            // The distance and duration texts are joined with " · ". When both are
                            // null, null is passed as the line.
                            val parts = listOfNotNull(
                                distanceText,
                                if (segmentDuration != null) {
                                    ctx.getString(R.string.jalvenor_duration_min, segmentDuration.toLong())
                                } else {
                                    null
                                }
                            )
                            DetailText.line(
                                if (parts.isEmpty()) null else parts.joinToString(" \u00b7 "),
                                composer,
                                0
                            )
                            // Each segment's map action carries the segment to callbackTwo, and
                            // the segment's segmentKey makes its tag unique.
                            JalvenorButtons.mapButton(
                                LambdaAction(19, callbackTwo as MapFocusCallback, segment),
                                androidx.compose.ui.platform.a_2.a(modifier, "public.segment.map." + segment.segmentKey),
                                0,
                                0,
                                composer,
                                0,
                                12
                            )
                        }
                        composer.p(false)
                    }
                    // This p(true) closes the column opened by the first a0, which must happen
                    // after both the empty branch and the list branch.
                    composer.p(true)
                }
                return Unit
            }
        }
    }
}
