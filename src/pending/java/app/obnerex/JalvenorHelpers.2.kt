/*
 * Split out of JalvenorHelpers.kt: the first commit's lines of JalvenorHelpers' companion that the
 * compiled JalvenorHelpers.kt does not carry (OverviewHeader, MapTitleBar and RoadPassageNotice are built
 * there), in their original order:
 * okhttp, Compose-constraint, text-layout and androidx.webkit helpers (library copies) and the map
 * composables, which call the Composer by hand over invented names for Compose internals.
 */
package app.obnerex

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.util.Log
import android.view.View
import android.view.inputmethod.ExtractedText
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.ui.layout.LayoutCallbacksKt
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.TestTagKt
import app.canvas.CanvasExportModel
import app.canvas.NameSubmit
import app.canvas.SheetConfirm
import app.coroutines.CoroutineStarts
import app.coroutines.DispatchedResume
import app.coroutines.TaskContinuation
import app.ledger.ui2.ScreenComposablesKt
import app.map.MapData
import app.map.MapDisplayOptions
import app.map.MapInsets
import app.map.MapMarker
import app.map.NavigationApps
import app.map.RouteSegment
import app.material.AppColorScheme
import app.trip.ui.AppTypography
import app.material.BottomSheets
import app.material.ChangedRestart
import app.material.ColorKeys
import app.material.ContentUpdate
import app.material.DayMapContentRestart
import app.material.DialogConfirmSlot
import app.material.DialogDismissSlot
import app.material.DialogRestart
import app.material.MaterialDialogs
import app.material.SegmentMapRestart
import app.material.SegmentSheetRestart
import app.material.StateContent
import app.material.TextWidgets
import app.material.TypographyKeys
import app.net.HeaderUtils
import app.net.Headers
import app.result.LauncherContract
import app.result.Launchers
import app.jalvenor.DayMapRestart
import app.jalvenor.DaySheetContent
import app.jalvenor.DaySheetRestart
import app.jalvenor.DayStripContent
import app.jalvenor.DayStripRestart
import app.jalvenor.DefaultNameLookups
import app.jalvenor.LoadNavigationAppsTask
import app.jalvenor.MapDataSlot
import app.jalvenor.MapLocals
import app.jalvenor.MapSheetSlot
import app.jalvenor.NavigationDialogBody
import app.jalvenor.NavigationLauncher
import app.jalvenor.NavigationTarget
import app.jalvenor.OverviewHeaderRestart
import app.jalvenor.OverviewHeaderSlot
import app.jalvenor.OverviewMapRestart
import app.jalvenor.OverviewPopupContent
import app.jalvenor.OverviewPopupRestart
import app.jalvenor.PopupRestart
import app.jalvenor.PresentationIcon
import app.jalvenor.JalvenorButtons
import app.jalvenor.JalvenorSlots
import app.jalvenor.ScaffoldLayoutSlot
import app.jalvenor.SegmentHeaderSlot
import app.jalvenor.SegmentMapContentRestart
import app.jalvenor.SheetDismiss
import app.jalvenor.SheetSlots
import app.share.DialogHide
import app.trip.ClientSheetContent
import app.trip.LauncherAction
import app.trip.MapSlot
import app.ui.ComposeOps
import app.ui.support.UiHelpersKt
import app.ui.blocks.ComposableBlock
import app.ui.blocks.ComposableBlocks
import app.ui.box.SimpleBoxPolicy
import app.ui.box.SimpleBoxRestart
import app.ui.callbacks.ComposeRuntime
import app.ui.callbacks.ComposeScopeHolder
import app.ui.callbacks.Composer
import app.ui.callbacks.ComposerEmpty
import app.ui.callbacks.EqualityPolicy
import app.ui.callbacks.MutableState
import app.ui.common.CommonUi
import app.ui.layout.Arrangements
import app.ui.layout.ColumnPolicies
import app.ui.layout.ConstraintBoxes
import app.ui.layout.NodeSetters
import app.ui.layout.RowPolicies
import app.ui.list.ListScrollStates
import app.ui.locals.UiLocals
import app.ui.modifier.Alignments
import app.ui.modifier.EmptyModifier
import app.ui.modifier.ModifierMaterializer
import app.ui.modifier.UiModifier
import app.ui.path.PathBuilder
import app.ui.popup.PopupDisposer
import app.ui.popup.PopupHost
import app.ui.popup.PopupIds
import app.ui.popup.PopupLayoutPolicy
import app.ui.popup.PopupProps
import app.ui.saveable.SaveableState
import app.ui.shared.ActionsSlot
import app.ui.shared.AppCallback
import app.ui.shared.AppQuery
import app.ui.shared.ComposeHelpers
import app.ui.shared.DialogTitleSlot
import app.ui.shared.NavigationDialogRestart
import app.ui.shared.PopupBoxRestart
import app.ui.shared.PopupUpdateEffect
import app.ui.shared.StateSetter
import app.ui.shared.StateUpdater
import app.ui.support.CoreHelpers
import app.ui.support.SemanticsBuilder
import app.ui.support.SemanticsPropertyKey
import app.ui.unit.PackedConstraints
import app.ui.unit.PixelSize
import app.ui.unit.ScreenDensity
import app.ui.unit.TextUnitKinds
import app.ui.vector.PathLineTo
import app.ui.vector.PathMoveTo
import app.ui.vector.PathNodes
import app.ui.vector.PathRelativeLineTo
import app.ui.vector.VectorDefaults
import app.ui.vector.VectorImage
import app.ui.vector.VectorImageBuilder
import app.ui.graphics.Colors
import app.ui.graphics.SolidFill
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpGeo
import com.ixtanor.core.shared.XpMapPoint
import com.ixtanor.core.shared.XpRbSegment
import com.ixtanor.core.shared.XpRbStop
import com.ixtanor.core.shared.XpJalvenorMap
import com.ixtanor.core.shared.XpJalvenorOverviewMap
import com.ixtanor.core.shared.XpJalvenorOverviewPath
import com.ixtanor.core.shared.XpJalvenorOverviewStop
import com.ixtanor.core.shared.XpTripItem
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.UUID
import text.input.TextFieldValue
import text.paragraph.PackedRangeUtils
import text.paragraph.ParagraphInfo

/**
 * Declares two abstract members for subclasses and keeps every shared helper in its companion:
 * header-name and header-value checks, index and radix guards, packing and clamping of layout
 * constraints in a Long, binary searches over paragraph layout data, two lazily built vector
 * icons, and map, dialog and sheet composables that drive a Composer directly through restart,
 * replace and node groups.
 */
abstract class JalvenorHelpers {

    abstract fun resolve(): Any?

    abstract fun withListener(event: String, block: (Any?) -> Any?): JalvenorHelpers

    companion object {
        @JvmField
        var cachedIconA: VectorImage? = null

        @JvmField
        var cachedIconB: VectorImage? = null

        /**
         * Holds the check icon once getCheckIcon has built it. While it is null, the next call to
         * getCheckIcon builds the image again and stores it here.
         */
        @JvmField
        var checkIcon: VectorImage? = null

        @JvmField
        var cachedIconD: VectorImage? = null

        @JvmField
        var cachedIconE: VectorImage? = null

        @JvmField
        var cachedIconF: VectorImage? = null

        @JvmField
        var cachedIconG: VectorImage? = null

        @JvmField
        var cachedIconH: VectorImage? = null

        /**
         * Same role for the star icon: getStarIcon fills it on first use and returns it
         * afterwards, and writing null here makes the next call rebuild the image.
         */
        @JvmField
        var starIcon: VectorImage? = null

        @JvmField
        var cachedIconJ: VectorImage? = null

        @JvmStatic
        fun checkHeaderName(name: String) {
            // Header names must be non-empty visible ASCII (0x21–0x7E). Spaces, control characters
            // and non-ASCII all throw and report the offending index.
            require(name.isNotEmpty()) { "name is empty" }
            // The index i is tracked by hand so that a failure message can name the exact
            // position, not just the character.
            var i = 0
            val length = name.length
            while (i < length) {
                val c = name[i]
                // Example: "Accept" passes. "Content Type" fails at index 7, because a space is
                // 0x20 and sits just below the allowed range. A name with "é" fails, because that
                // char is above 0x7E.
                require(c in '\u0021'..'\u007e') {
                    // %#04x prints the char code as 0x-prefixed, zero-padded hex, so a space shows
                    // as 0x20 in the message, followed by the index and the whole name.
                    HeaderUtils.format("Unexpected char %#04x at %d in header name: %s", c.code, i, name)
                }
                i++
            }
        }

        @JvmStatic
        fun checkIndexBounds(index: Int, size: Int) {
            // index == size is allowed, since that is the position just past the end.
            if (index < 0 || index > size) {
                // Example: with size 3, indices 0, 1, 2 and 3 pass, while −1 and 4 throw. The
                // message carries both the index and the size.
                throw IndexOutOfBoundsException("index: $index, size: $size")
            }
        }

        @JvmStatic
        fun checkRadix(radix: Int) {
            // The radix must be in 2..36.
            if (2 > radix || radix >= 37) {
                // Example: 2, 10, 16 and 36 pass, while 1 and 37 throw. The message prints the
                // allowed range through IntRange's toString, as 2..36.
                throw IllegalArgumentException("radix $radix was not in valid range ${IntRange(2, 36)}")
            }
        }

        @JvmStatic
        fun checkFromToIndices(startIndex: Int, endIndex: Int, size: Int) {
            // Bounds are checked before order, so (5, 3, 10) throws IllegalArgumentException,
            // while (−1, 3, 10) throws IndexOutOfBoundsException.
            if (startIndex < 0 || endIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $startIndex, toIndex: $endIndex, size: $size")
            }
            // Equal indices pass and describe an empty range, so (3, 3, 10) returns normally. Only
            // a start strictly after the end fails this second check.
            if (startIndex > endIndex) {
                throw IllegalArgumentException("fromIndex: $startIndex > toIndex: $endIndex")
            }
        }

        @JvmStatic
        fun checkHeaderValue(value: String, name: String) {
            // An empty value passes, because the loop body never runs. Unlike checkHeaderName,
            // values have no non-empty requirement.
            var i = 0
            val length = value.length
            while (i < length) {
                val c = value[i]
                // Header values allow tab and printable ASCII only. Other characters below 0x20,
                // DEL, and anything above it throw.
                require(!(c != '\t' && (c <= '\u001f' || c >= '\u007f'))) {
                    // The message always carries the char code, the index and the header name.
                    // When HeaderUtils.isSensitiveHeader(name) is true, the value itself is left
                    // off. Otherwise ": " and the full value are appended. Example: "a\tb" passes,
                    // but a value with a NUL char at index 1 fails there.
                    HeaderUtils.format("Unexpected char %#04x at %d in %s value", c.code, i, name) +
                        (if (HeaderUtils.isSensitiveHeader(name)) "" else ": $value")
                }
                i++
            }
        }

        @JvmStatic
        fun combineConstraintLongs(packed: Long, combined: Long): Long {
            // combined holds width in the high 32 bits and height in the low 32. Each half is
            // clamped to the matching min and max of packed. Example: size (500, 20) against width
            // 0..300 and height 50..100 gives (300, 50).
            return UiHelpersKt.packIntPair(
                ScreenComposablesKt.coerceInInt((combined shr 32).toInt(), PackedConstraints.minWidth(packed), PackedConstraints.maxWidth(packed)),
                ScreenComposablesKt.coerceInInt((combined and 0xFFFF_FFFFL).toInt(), PackedConstraints.minHeight(packed), PackedConstraints.maxHeight(packed))
            )
        }

        /**
         * Example: base width 100..200 with incoming width 50..300 gives 100..200, and incoming
         * 150..170 stays 150..170. The incoming min and max are clamped into the same range, so an
         * incoming pair with min ≤ max keeps that order and passes validatedConstraints.
         */
        @JvmStatic
        fun combineConstraintMaxima(base: Long, incoming: Long): Long {
            // The incoming min and max are each clamped into base's range, so the result always
            // lies inside base.
            return validatedConstraints(
                ScreenComposablesKt.coerceInInt(PackedConstraints.minWidth(incoming), PackedConstraints.minWidth(base), PackedConstraints.maxWidth(base)),
                ScreenComposablesKt.coerceInInt(PackedConstraints.maxWidth(incoming), PackedConstraints.minWidth(base), PackedConstraints.maxWidth(base)),
                ScreenComposablesKt.coerceInInt(PackedConstraints.minHeight(incoming), PackedConstraints.minHeight(base), PackedConstraints.maxHeight(base)),
                ScreenComposablesKt.coerceInInt(PackedConstraints.maxHeight(incoming), PackedConstraints.minHeight(base), PackedConstraints.maxHeight(base))
            )
        }

        /**
         * Example: with width constraints 0..300, a value of 500 gives 300 and −5 gives 0. With an
         * unbounded max of Int.MAX_VALUE, large values are left as they are.
         */
        @JvmStatic
        fun clampWidthConstraint(constraints: Long, value: Int): Int {
            // Clamps value to the min and max width of constraints.
            return ScreenComposablesKt.coerceInInt(value, PackedConstraints.minWidth(constraints), PackedConstraints.maxWidth(constraints))
        }

        /**
         * Height counterpart of clampWidthConstraint with the same rules: values below minHeight
         * rise to it, and values above maxHeight drop to it.
         */
        @JvmStatic
        fun clampHeightConstraint(constraints: Long, value: Int): Int {
            // Clamps value to the min and max height of constraints.
            return ScreenComposablesKt.coerceInInt(value, PackedConstraints.minHeight(constraints), PackedConstraints.maxHeight(constraints))
        }

        /**
         * Packs four sizes into one Long. Bits 0–1 hold a code for the width bit count, followed
         * by minWidth, minHeight, the stored maxWidth and the stored maxHeight, with field widths
         * chosen per call. Order and sign are not checked here. validatedConstraints checks them
         * before calling, so direct callers must already hold minWidth ≤ maxWidth, minHeight ≤
         * maxHeight and non-negative mins.
         */
        @JvmStatic
        fun createConstraints(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int): Long {
            // An Int.MAX_VALUE max is stored as zero and costs no bits, so its bit count is taken
            // from the matching min instead.
            val resolvedMaxHeight = if (maxHeight == Int.MAX_VALUE) minHeight else maxHeight
            // The bit count is taken from the max, not the min, since the max is the largest value
            // the field must hold. Example: a maxHeight of 600 is below 0x1FFF and needs 13 bits.
            val heightBits = sizeBitsFor(resolvedMaxHeight)
            val resolvedMaxWidth = if (maxWidth == Int.MAX_VALUE) minWidth else maxWidth
            val widthBits = sizeBitsFor(resolvedMaxWidth)
            // Two code bits plus a min and a max for each dimension must fit in 64 bits: 2 + 2 ×
            // 31 = 64, hence the 31-bit limit on the width and height bit counts together.
            // Example: 5000 × 5000 needs 13 + 13 = 26 and passes. A width of 100000 (18 bits) with
            // a height of 40000 (16 bits) needs 34 and throws.
            if (heightBits + widthBits > 31) {
                throw IllegalArgumentException(
                    "Can't represent a width of $resolvedMaxWidth and height of $resolvedMaxHeight in Constraints"
                )
            }
            // The +1 is applied to the raw maxWidth, not to resolvedMaxWidth, so an unbounded
            // width wraps to Int.MIN_VALUE here and the next line turns it into 0.
            val widthPlusOne = maxWidth + 1
            // Each max is stored as max + 1 so that 0 can stand for Int.MAX_VALUE. Int.MAX_VALUE +
            // 1 overflows to a negative value, shr 31 of that is -1, and its inverse is 0, so the
            // AND clears it. Example: maxWidth 100 is stored as 101, and Int.MAX_VALUE is stored
            // as 0.
            val normalizedMaxWidth = widthPlusOne and (widthPlusOne shr 31).inv()
            val heightPlusOne = maxHeight + 1
            // Example: createConstraints(0, 100, 0, 200) stores 101 and 201. Both maxes need 13
            // bits, so the width code and heightShift are 0, and the result is (101 shl 33) or
            // (201 shl 46). The two zero mins add nothing.
            val normalizedMaxHeight = heightPlusOne and (heightPlusOne shr 31).inv()
            // Bit count for width mapped to a two-bit code: 13→0, 15→1, 16→2, 18→3. A count of 255
            // never gets here, because it already failed the 31-bit check.
            val widthBitsFlag = when (widthBits) {
                13 -> 0
                18 -> 3
                15 -> 1
                16 -> 2
                else -> 0
            }
            // Offset of the height fields, derived from the width bit-size code
            val heightShift = ((widthBitsFlag and 2) shr 1) * 3 + ((widthBitsFlag and 1) shl 1)
            // heightShift works out to widthBits − 13: code 0→0, 1→2, 2→3, 3→5. So minHeight
            // starts at bit widthBits + 2, right after minWidth, and the stored maxHeight at bit
            // widthBits + 33, right after the stored maxWidth. Nothing masks minWidth or minHeight
            // here, so each must fit in its own bit count or it spills into the next field.
            return (normalizedMaxWidth.toLong() shl 33) or
                (widthBitsFlag.toLong() or (minWidth.toLong() shl 2)) or
                (minHeight.toLong() shl (heightShift + 15)) or
                (normalizedMaxHeight.toLong() shl (heightShift + 46))
        }

        /**
         * Example: describeValue("width", 5) gives "width value: 5". T is bounded by Any, so
         * Kotlin callers cannot pass null for value.
         */
        @JvmStatic
        fun <T : Any> describeValue(prefix: String, value: T): String {
            return "$prefix value: $value"
        }

        @JvmStatic
        fun charEqualsIgnoreCase(left: Char, right: Char, ignoreCase: Boolean): Boolean {
            // Some characters upper-case to different forms yet lower-case to the same one, so
            // both case forms are compared.
            if (left == right) {
                // Identical chars match even when ignoreCase is false, so the case work below runs
                // only for differing chars with ignoreCase set.
                return true
            }
            if (!ignoreCase) {
                return false
            }
            // Example: 'a' and 'A' both upper-case to 'A' and match on the first test. The
            // lower-case test after it matters only when two distinct upper-case forms share one
            // lower-case form.
            val leftUpper = Character.toUpperCase(left)
            val rightUpper = Character.toUpperCase(right)
            return leftUpper == rightUpper || Character.toLowerCase(leftUpper) == Character.toLowerCase(rightUpper)
        }

        @JvmStatic
        fun approxCubeRoot(f: Float): Float {
            // Dividing the raw IEEE bits by 3 and adding a constant gives only a rough first
            // guess, which is why two Newton steps follow. Example: for f = 8 the final result is
            // close to 2 but not promised to be exactly 2.
            val estimate = java.lang.Float.intBitsToFloat(
                ((java.lang.Float.floatToRawIntBits(f).toLong() and 0x1ffffffffL) / 3).toInt() + 709952852
            )
            // Two Newton steps for e³ = f, each computing e − (e − f/e²)/3, refine the estimate
            // from the bit trick.
            val refined = estimate - (estimate - f / (estimate * estimate)) * 0.33333334f
            return refined - (refined - f / (refined * refined)) * 0.33333334f
        }

        @JvmStatic
        fun findSegmentIndex(segments: List<ParagraphInfo>, x: Int): Int {
            var lowerBound = 0
            // Binary search over segments ordered by start, each covering [startIndex, endIndex).
            // A miss returns −(insertion point + 1), and an empty list returns −1. Example: for
            // [0,5) and [5,9), x = 5 gives 1 and x = 9 gives −3.
            var upperBound = segments.size - 1
            while (lowerBound <= upperBound) {
                // ushr 1 halves the sum as an unsigned value, so the midpoint stays correct even
                // when lowerBound + upperBound would overflow Int.
                val current = (lowerBound + upperBound) ushr 1
                val segment = segments[current]
                // compare is 1 when the segment starts after x, −1 when it ends at or before x,
                // and 0 when startIndex ≤ x < endIndex, which is a hit.
                val compare = if (segment.startIndex > x) 1 else if (segment.endIndex <= x) -1 else 0
                if (compare < 0) {
                    lowerBound = current + 1
                } else if (compare <= 0) {
                    return current
                } else {
                    upperBound = current - 1
                }
            }
            // lowerBound is where x would be inserted. Negating it and subtracting one keeps a
            // miss before index 0 (−1) apart from a hit at index 0.
            return -(lowerBound + 1)
        }

        @JvmStatic
        fun findSegmentIndexByInt(x: Int, segments: ArrayList<ParagraphInfo>): Int {
            var lowerBound = 0
            // Same search as findSegmentIndex, using the line range [startLineIndex,
            // endLineIndex).
            var upperBound = segments.size - 1
            while (lowerBound <= upperBound) {
                val current = (lowerBound + upperBound) ushr 1
                val segment = segments[current]
                // Example: with line ranges [0,3) and [3,4), x = 3 gives 1, x = 0 gives 0, and x =
                // 4 gives −3.
                val compare = if (segment.startLineIndex > x) 1 else if (segment.endLineIndex <= x) -1 else 0
                if (compare < 0) {
                    lowerBound = current + 1
                } else if (compare <= 0) {
                    return current
                } else {
                    upperBound = current - 1
                }
            }
            // A line index past every range gives −(size + 1), and an empty list gives −1.
            return -(lowerBound + 1)
        }

        @JvmStatic
        fun findSegmentIndexByFloat(segments: ArrayList<ParagraphInfo>, y: Float): Int {
            // Positions outside the content are clamped to the first or last segment. The list
            // must be non-empty unless y ≤ 0, because last() throws on an empty list.
            if (y <= 0.0f) {
                return 0
            }
            // A y equal to the last bottom counts as past the end and maps to the last index. This
            // matches the half-open [top, bottom) test used in the search below.
            if (y >= segments.last().bottom) {
                return segments.lastIndex
            }

            var lowerBound = 0
            var upperBound = segments.size - 1

            while (lowerBound <= upperBound) {
                val current = (lowerBound + upperBound) ushr 1
                val segment = segments[current]
                // Example: with rows [0,20) and [20,45), y = 20 gives 1 and y = 12.5 gives 0.
                // Above, y = −3 already returned 0 and y = 50 returned 1.
                val compare = if (segment.top > y) 1 else if (segment.bottom <= y) -1 else 0
                if (compare < 0) {
                    lowerBound = current + 1
                } else if (compare <= 0) {
                    return current
                } else {
                    upperBound = current - 1
                }
            }

            // Reached when y falls where no segment covers it, for example in a gap between one
            // bottom and the next top. The result then takes the −(insertion point + 1) form of
            // findSegmentIndex.
            return -(lowerBound + 1)
        }

        @JvmStatic
        fun forEachSegmentInRange(segments: ArrayList<ParagraphInfo>, range: Long, block: (ParagraphInfo) -> Unit) {
            // The range's min must lie inside some segment, because the search result is used
            // directly as an index.
            var index = findSegmentIndex(segments, PackedRangeUtils.min(range))
            // Iteration starts at the segment holding the range min and walks forward in list
            // order. The list must be sorted by startIndex for the stop test below to end the walk
            // at the right place.
            val length = segments.size

            while (index < length) {
                val segment = segments[index]
                // The range max is exclusive. Segments with start == end are skipped.
                if (segment.startIndex >= PackedRangeUtils.max(range)) {
                    break
                } else if (segment.startIndex != segment.endIndex) {
                    block(segment)
                }
                index++
            }
        }

        @JvmStatic
        @kotlin.jvm.JvmName("getCheckIcon")
        fun getCheckIcon(): VectorImage {
            // The icon is built on first use and kept in checkIcon. Later calls return that same
            // instance.
            checkIcon?.let { return it }
            val builder = VectorImageBuilder("Filled.Check", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = VectorDefaults.defaultFillType
            val fill = SolidFill(Colors.black)
            val nodes = ArrayList<Any>(32)
            // The path starts at (9, 16.17). The two PathRelativeLineTo nodes move by an offset
            // from the previous point, while the other nodes name absolute positions.
            nodes.add(PathMoveTo(9.0f, 16.17f))
            nodes.add(PathLineTo(4.83f, 12.0f))
            nodes.add(PathRelativeLineTo(-1.42f, 1.41f))
            nodes.add(PathLineTo(9.0f, 19.0f))
            nodes.add(PathLineTo(21.0f, 7.0f))
            nodes.add(PathRelativeLineTo(-1.41f, -1.41f))
            // close joins the last point back to the start at (9, 16.17), so the check mark is a
            // closed outline that the solid fill can paint.
            nodes.add(PathNodes.close)
            VectorImageBuilder.addPath(builder, nodes, fill)
            // The built image is stored in checkIcon before it is returned, so every later call
            // skips the path construction while the field stays set.
            return builder.build().also { checkIcon = it }
        }

        @JvmStatic
        fun findLocalValue(builder: SemanticsBuilder, key: SemanticsPropertyKey): Any? {
            return builder.props[key]
        }

        /**
         * Example: 1.0 packs as 0x1_3F800000, the float bits of 1.0 with bit 32 set above them.
         */
        @JvmStatic
        fun toPackedFloat(value: Double): Long {
            // Sets bit 32 next to the float's raw bits in the low 32.
            return packFloatBits(value.toFloat(), 4294967296L)
        }

        /**
         * Example: 16777217 (2²⁴ + 1) becomes 16777216 after the Float conversion, so two
         * different Ints can pack to the same Long.
         */
        @JvmStatic
        fun toPackedInt(value: Int): Long {
            // The Int is converted to Float first, so values above 2²⁴ may lose precision.
            return packFloatBits(value.toFloat(), 4294967296L)
        }

        @JvmStatic
        @kotlin.jvm.JvmName("getStarIcon")
        fun getStarIcon(): VectorImage {
            // The icon is built on first use and kept in starIcon. Later calls return that same
            // instance.
            starIcon?.let { return it }
            val builder = VectorImageBuilder("Filled.Star", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = VectorDefaults.defaultFillType
            val fill = SolidFill(Colors.black)
            // PathBuilder collects the move, line and close commands into nodes, which addPath
            // then reads just like the hand-built list in getCheckIcon.
            val path = PathBuilder(5)
            // One move and nine line commands give the ten corners of the star. The three
            // lineToRelative calls step from the previous corner, and close joins the last corner
            // back to (12, 17.27).
            path.moveTo(12.0f, 17.27f)
            path.lineTo(18.18f, 21.0f)
            path.lineToRelative(-1.64f, -7.03f)
            path.lineTo(22.0f, 9.24f)
            path.lineToRelative(-7.19f, -0.61f)
            path.lineTo(12.0f, 2.0f)
            path.lineTo(9.19f, 8.63f)
            path.lineTo(2.0f, 9.24f)
            path.lineToRelative(5.46f, 4.73f)
            path.lineTo(5.82f, 21.0f)
            path.close()
            VectorImageBuilder.addPath(builder, path.nodes, fill)
            // Stored in starIcon before being returned, so the path is built once for as long as
            // the field stays set.
            return builder.build().also { starIcon = it }
        }

        /**
         * Example: 0x1_3F800000, as toPackedFloat produces it, gives false, while 0x3F800000 with
         * nothing above bit 31 gives true.
         */
        @JvmStatic
        fun hasNoFlagBits(mask: Long): Boolean {
            val kinds = TextUnitKinds.all
            // True when bits 32–39 of mask are all zero.
            return (mask and 0xff00000000L) == 0L
        }

        @JvmStatic
        fun isWhitespaceOrSpace(char: Char): Boolean {
            // isSpaceChar adds Unicode space separators such as the no-break space U+00A0, which
            // isWhitespace excludes. isWhitespace adds tabs and line breaks, which are not space
            // separators.
            return Character.isWhitespace(char) || Character.isSpaceChar(char)
        }

        /**
         * Example: lerpFloat(10, 20, 0.25) gives 12.5, and lerpFloat(10, 20, 1.5) gives 25.
         */
        @JvmStatic
        fun lerpFloat(a: Float, b: Float, t: Float): Float {
            // t = 0 gives exactly a and t = 1 gives exactly b. Values of t outside 0..1
            // extrapolate.
            return t * b + (1 - t) * a
        }

        @JvmStatic
        fun validatedConstraints(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int): Long {
            // All three checks go to CommonUi.fail before any packing happens.
            if (maxWidth < minWidth) {
                CommonUi.fail("maxWidth($maxWidth) must be >= than minWidth($minWidth)")
            }
            if (maxHeight < minHeight) {
                CommonUi.fail("maxHeight($maxHeight) must be >= than minHeight($minHeight)")
            }
            if (!(minWidth >= 0 && minHeight >= 0)) {
                CommonUi.fail("minWidth($minWidth) and minHeight($minHeight) must be >= 0")
            }
            // createConstraints only checks that the sizes fit its bit budget, so order and sign
            // are checked here and nowhere below. Example: validatedConstraints(0, 100, 0, 200)
            // packs to the same Long as createConstraints(0, 100, 0, 200).
            return createConstraints(minWidth, maxWidth, minHeight, maxHeight)
        }

        /**
         * Math.round on a double rounds .5 toward positive infinity, so lerpInt(0, −10, 0.25)
         * gives −2, not −3.
         */
        @JvmStatic
        fun lerpInt(a: Int, b: Int, t: Float): Int {
            // The difference is rounded half up. Example: lerpInt(0, 10, 0.25) gives 3.
            return a + Math.round((b - a).toDouble() * t).toInt()
        }

        @JvmStatic
        fun constraintsWithMaxFlags(maxWidthFlag: Int, maxHeightFlag: Int, flags: Int): Long {
            // Flag 2 makes the width unbounded and flag 8 makes the height unbounded. Both mins
            // are 0.
            val maxWidth = if (flags and 2 != 0) Int.MAX_VALUE else maxWidthFlag
            val maxHeight = if (flags and 8 != 0) Int.MAX_VALUE else maxHeightFlag
            // Example: flags 2 with maxWidthFlag 500 and maxHeightFlag 300 gives width
            // 0..Int.MAX_VALUE and height 0..300. With neither flag bit, both given values become
            // the maxes, and a negative one fails the min ≤ max check.
            return validatedConstraints(0, maxWidth, 0, maxHeight)
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun headersOf(vararg namesAndValues: String): Headers {
            // The arguments must come in name/value pairs. An odd count throws before anything
            // else is checked.
            require(namesAndValues.size % 2 == 0) { "Expected alternating header names and values" }
            (namesAndValues.clone() as Array<String>).apply {
                // Every element is trimmed on the cloned array, names and values alike, so the
                // caller's array stays as passed.
                for (i in indices) {
                    // A Java caller can still put null into the array despite the String type.
                    // This turns that case into an IllegalArgumentException rather than a failure
                    // inside trim().
                    val name: String = get(i)
                        ?: throw IllegalArgumentException("Headers cannot be null")
                    set(i, name.trim())
                }
                // The checks run on the trimmed strings, so " Accept " passes checkHeaderName,
                // while a space inside a name still fails it.
                for (i in indices step 2) {
                    val name = get(i)
                    val value = get(i + 1)
                    checkHeaderName(name)
                    checkHeaderValue(value, name)
                }
            }.let {
                // Headers receives the trimmed copy as one flat array of names and values.
                // Example: headersOf(" Accept ", "text/plain ") holds the pair "Accept" and
                // "text/plain".
                return Headers(it)
            }
        }

        /**
         * Wraps DayMapContent in a full-size, test-tagged column. Ten arguments are tracked in one
         * dirty word, three bits per argument from bit 1, where 2 means unchanged and 4 means
         * changed. Bits in default mark omitted trailing arguments, whose real defaults are
         * applied only when the body runs.
         */
        @JvmStatic
        fun DayMap(
            day: XpCanvasDay,
            dayLabel: String?,
            item: XpTripItem?,
            onCenterOn: ((String?) -> Unit)?,
            onClose: () -> Unit,
            mapState: MapDisplayOptions?,
            onPresentation: (() -> Unit)?,
            presented: Boolean,
            presentationSubtitle: String?,
            presentationTitle: String?,
            composer: Composer,
            changed: Int,
            default: Int
        ) {
            // Paired with the endRestartGroup call at the end. Both the skip path and the body
            // path reach that call, so the group is closed on every call.
            composer.startRestartGroup(773580868)
            // A slot the caller already filled in changed is kept as is. Only an empty slot is
            // filled by asking the composer.
            var dirty = if ((changed and 0xe) == 0) (if (composer.changed(day)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composer.changed(dayLabel)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composer.changed(item)) 256 else 128)
            }
            if ((changed and 0x1c00) == 0) {
                dirty = dirty or (if (composer.changedInstance(onCenterOn)) 2048 else 1024)
            }
            if ((changed and 0xe000) == 0) {
                dirty = dirty or (if (composer.changedInstance(onClose)) 16384 else 8192)
            }
            if ((changed and 0x70000) == 0) {
                dirty = dirty or (if (composer.changed(mapState)) 131072 else 65536)
            }
            // Default bits 0x40, 0x80, 0x100 and 0x200 mark onPresentation, presented,
            // presentationSubtitle and presentationTitle as omitted. A set bit writes 6 into that
            // argument's slot instead of asking the composer.
            val defaultPresentation = default and 0x40
            var onPresentationArg = onPresentation
            if (defaultPresentation != 0) {
                // A defaulted argument gets a fixed slot value and is never compared. Its real
                // default is applied further down, and only when the body runs.
                dirty = dirty or 0x180000
            } else if ((changed and 0x380000) == 0) {
                dirty = dirty or (if (composer.changedInstance(onPresentation)) 1048576 else 524288)
            }
            val defaultPresented = default and 0x80
            var presentedArg = presented
            if (defaultPresented != 0) {
                dirty = dirty or 0xc00000
            } else if ((changed and 0x1c00000) == 0) {
                dirty = dirty or (if (composer.changedBoolean(presented)) 8388608 else 4194304)
            }
            val defaultSubtitle = default and 0x100
            var subtitleArg = presentationSubtitle
            if (defaultSubtitle != 0) {
                dirty = dirty or 0x6000000
            } else if ((changed and 0xe000000) == 0) {
                dirty = dirty or (if (composer.changed(presentationSubtitle)) 67108864 else 33554432)
            }
            val defaultTitle = default and 0x200
            if (defaultTitle != 0) {
                dirty = dirty or 0x30000000
            } else if ((changed and 0x70000000) == 0) {
                dirty = dirty or (if (composer.changed(presentationTitle)) 536870912 else 268435456)
            }
            val titleArg: String?
            if ((dirty and 0x5b6db6db) == 306783378 && composer.isSkipping()) {
                // The skip test needs every slot to read as unchanged. Under the mask 0x5b6db6db,
                // a slot holding 2 or 6 keeps 2, while one holding 4 drops to 0. Bit 0 of changed
                // is in the mask but not in 306783378, so a caller that sets it forces the body to
                // run.
                composer.skipToGroupEnd()
                titleArg = presentationTitle
            } else {
                // Defaults are resolved only on this path. On the skip path the arguments stay as
                // passed, and the restart block receives default again so it can resolve them the
                // same way.
                if (defaultPresentation != 0) {
                    onPresentationArg = null
                }
                if (defaultPresented != 0) {
                    presentedArg = false
                }
                if (defaultSubtitle != 0) {
                    subtitleArg = null
                }
                titleArg = if (defaultTitle != 0) null else presentationTitle
                // The column is tagged "dayMap.column", so UI tests can locate it by that tag.
                val modifier = TestTagKt.testTag(SizeKt.FillWholeMaxSize, "dayMap.column")
                // The two changed words passed to DayMapContent are assembled from dirty by
                // shifting its slots and adding constants, and the trailing 0 tells DayMapContent
                // that no argument is defaulted. Any change to DayMapContent's parameter order
                // must be mirrored in these shifts.
                val fixedBits = 0x180180 or XpCanvasDay.`$stable` or (dirty and 0xe) or (dirty and 0x70) or
                    (XpTripItem.`$stable` shl 9)
                val shifted3 = dirty shl 3
                val shifted6 = dirty shl 6
                DayMapContent(
                    day, dayLabel, item, onCenterOn, onClose, modifier, mapState, onPresentationArg, presentedArg,
                    subtitleArg, titleArg, composer,
                    fixedBits or (shifted3 and 0x1c00) or (shifted3 and 0xe000) or (shifted3 and 0x70000) or 0x1000000 or
                        (shifted6 and 0x1c00000) or (shifted6 and 0xe000000) or (shifted6 and 0x70000000),
                    (dirty shr 24) and 0x7e, 0
                )
            }
            // The restart block keeps the resolved arguments plus the original changed and default
            // words, so a later recomposition of this scope replays the same call.
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = DayMapRestart(
                    day, dayLabel, item, onCenterOn, onClose, mapState, onPresentationArg, presentedArg,
                    subtitleArg, titleArg, changed, default
                )
            }
        }

        @JvmStatic
        fun offsetConstraints(dx: Int, dy: Int, constraints: Long): Long {
            // Mins and bounded maxes are shifted by dx and dy and floored at 0. An Int.MAX_VALUE
            // max stays unbounded. Example: width 10..50 with dx = −20 gives 0..30.
            val minWidth = (PackedConstraints.minWidth(constraints) + dx).takeIf { it >= 0 } ?: 0
            val maxWidth = if (PackedConstraints.maxWidth(constraints) == Int.MAX_VALUE) {
                PackedConstraints.maxWidth(constraints)
            } else {
                (PackedConstraints.maxWidth(constraints) + dx).takeIf { it >= 0 } ?: 0
            }
            val minHeight = (PackedConstraints.minHeight(constraints) + dy).takeIf { it >= 0 } ?: 0
            val maxHeight = if (PackedConstraints.maxHeight(constraints) == Int.MAX_VALUE) {
                PackedConstraints.maxHeight(constraints)
            } else {
                (PackedConstraints.maxHeight(constraints) + dy).takeIf { it >= 0 } ?: 0
            }
            // Mins and bounded maxes move by the same amount and are floored alike, so a min ≤ max
            // pair keeps that order and the checks in validatedConstraints pass. Example: height
            // 0..40 with dy = −60 gives 0..0.
            return validatedConstraints(minWidth, maxWidth, minHeight, maxHeight)
        }

        /**
         * Lays out one day's map through ThreeSlotScaffold: a map block, a sheet block and an
         * actions block, all fed the same day, item and camera options.
         */
        @JvmStatic
        fun DayMapContent(
            day: XpCanvasDay,
            dayLabel: String?,
            item: XpTripItem?,
            onCenterOn: ((String?) -> Unit)?,
            onClose: (() -> Unit)?,
            modifier: UiModifier?,
            mapState: MapDisplayOptions?,
            onPresentation: (() -> Unit)?,
            presented: Boolean,
            presentationSubtitle: String?,
            presentationTitle: String?,
            composer: Composer,
            changed: Int,
            changed1: Int,
            default: Int
        ) {
            // DayMapContent has no skip test of its own, so its body runs on every call. Skipping
            // is decided in callers such as DayMap.
            composer.startRestartGroup(784108683)
            // DayMap calls this with default 0, so on that path onPresentation and presented
            // arrive exactly as given.
            val onPresentationArg = if ((default and 0x100) != 0) null else onPresentation
            val presentedArg = if ((default and 0x200) != 0) false else presented
            composer.startReplaceGroup(-1515232606)
            val cameraState: MapDisplayOptions
            // A MapDisplayOptions is remembered only when none is passed in. The replace groups
            // keep the remembered slots aligned when mapState switches between null and non-null.
            if (mapState == null) {
                composer.startReplaceGroup(-1515232591)
                var remembered = composer.rememberedValue()
                if (remembered === ComposerEmpty.EMPTY) {
                    remembered = MapDisplayOptions(null)
                    composer.updateRememberedValue(remembered)
                }
                cameraState = remembered as MapDisplayOptions
                composer.end(false)
            } else {
                cameraState = mapState
            }
            composer.end(false)
            // The sheet title falls back to the day's city when no subtitle is given.
            val title = presentationSubtitle ?: day.city
            // The map block fills slot1, the sheet block fills slot2, and the actions block fills
            // slot3 of ThreeSlotScaffold. Each block is remembered under its own fixed key.
            ThreeSlotScaffold(
                modifier,
                ComposableBlocks.remember(1504595944, composer, MapSlot(day, item, cameraState, 3)),
                ComposableBlocks.remember(
                    -1742418508, composer,
                    MapSheetSlot(presentationTitle, item, dayLabel, onClose, onPresentationArg, presentedArg, title, day)
                ),
                ComposableBlocks.remember(-1877001197, composer, ActionsSlot(item, dayLabel, day, onCenterOn, 3)),
                composer, ((changed shr 18) and 0xe) or 0xdb0
            )
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = DayMapContentRestart(
                    day, dayLabel, item, onCenterOn, onClose, modifier, mapState, onPresentationArg, presentedArg,
                    presentationSubtitle, presentationTitle, changed, changed1, default
                )
            }
        }

        @JvmStatic
        fun offsetConstraintsMasked(dx: Int, dy: Int, mask: Int, constraints: Long): Long {
            // Mask bit 1 ignores dx and bit 2 ignores dy.
            val effectiveX = if (mask and 1 != 0) 0 else dx
            val effectiveY = if (mask and 2 != 0) 0 else dy
            // Example: mask 1 with dx 10 and dy −5 leaves the width as it is and lowers the height
            // bounds by 5. Mask 3 returns the same values, repacked.
            return offsetConstraints(effectiveX, effectiveY, constraints)
        }

        /**
         * Shows the day's map content in a modal bottom sheet. The sheet content block receives
         * every argument plus the resolved camera options.
         */
        @JvmStatic
        fun DayDismissDialog(
            day: XpCanvasDay,
            dayLabel: String?,
            item: XpTripItem?,
            onCenterOn: ((String?) -> Unit)?,
            onDismiss: () -> Unit,
            mapState: MapDisplayOptions?,
            presentationSubtitle: String?,
            presentationTitle: String?,
            composer: Composer,
            changed: Int,
            default: Int
        ) {
            // cameraState starts as mapState. It is replaced by a remembered MapDisplayOptions
            // only when the body runs with a null mapState.
            var cameraState = mapState
            composer.startRestartGroup(-1209619294)
            val dirty = if ((changed and 0xe) == 0) (if (composer.changed(day)) 4 else 2) or changed else changed
            // The or 0x80 writes 2 into the third slot unconditionally, so that slot always counts
            // as unchanged.
            var dirty2 = (if ((changed and 0x70) == 0) dirty or (if (composer.changed(dayLabel)) 32 else 16) else dirty) or 0x80
            if ((changed and 0x1c00) == 0) {
                dirty2 = dirty2 or (if (composer.changed(item)) 2048 else 1024)
            }
            if ((changed and 0xe000) == 0) {
                dirty2 = dirty2 or (if (composer.changedInstance(onCenterOn)) 16384 else 8192)
            }
            if ((changed and 0x70000) == 0) {
                dirty2 = dirty2 or (if (composer.changedInstance(onDismiss)) 131072 else 65536)
            }
            if ((changed and 0x380000) == 0) {
                dirty2 = dirty2 or (if (composer.changed(mapState)) 1048576 else 524288)
            }
            val defaultSubtitle = default and 0x80
            var subtitleArg = presentationSubtitle
            if (defaultSubtitle != 0) {
                dirty2 = dirty2 or 0xc00000
            } else if ((changed and 0x1c00000) == 0) {
                dirty2 = dirty2 or (if (composer.changed(presentationSubtitle)) 8388608 else 4194304)
            }
            val defaultTitle = default and 0x100
            var titleArg = presentationTitle
            if (defaultTitle != 0) {
                dirty2 = dirty2 or 0x6000000
            } else if ((changed and 0xe000000) == 0) {
                dirty2 = dirty2 or (if (composer.changed(presentationTitle)) 67108864 else 33554432)
            }
            // 38347922 is 2 repeated in nine slots (2·(8⁹−1)/7). Slot 2 is forced to 2 by the or
            // 0x80 above, so it never blocks the skip.
            if ((dirty2 and 0xb6db6db) == 38347922 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                if (defaultSubtitle != 0) {
                    subtitleArg = null
                }
                if (defaultTitle != 0) {
                    titleArg = null
                }
                // The outer replace group is opened on every body run, and the inner one only for
                // a null mapState. This is the same shape as in DayMapContent.
                composer.startReplaceGroup(230753153)
                if (mapState == null) {
                    composer.startReplaceGroup(230753168)
                    var remembered = composer.rememberedValue()
                    if (remembered === ComposerEmpty.EMPTY) {
                        remembered = MapDisplayOptions(null)
                        composer.updateRememberedValue(remembered)
                    }
                    cameraState = remembered as MapDisplayOptions
                    composer.end(false)
                }
                composer.end(false)
                // ((dirty2 shr 15) and 0xe) moves onDismiss's slot, bits 16–18, down to bits 1–3,
                // the sheet's first slot, which is its onDismiss argument. The same callback also
                // reaches DaySheetContent.
                BottomSheets.modalBottomSheet(
                    onDismiss, null, BottomSheets.rememberSheetState(null, composer, 6, 2), Float.NaN, null,
                    0L, 0L, 0.0f, 0L, null, SheetSlots.dayHandle, null,
                    ComposableBlocks.remember(
                        -1873786011, composer,
                        DaySheetContent(day, dayLabel, item, onCenterOn, onDismiss, cameraState, subtitleArg, titleArg)
                    ),
                    composer, ((dirty2 shr 15) and 0xe) or 0x30000c00, 2546
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                // The restart block gets mapState, not cameraState. A replay with a null mapState
                // therefore reads the remembered options again instead of keeping the object from
                // this pass.
                scope.updateBlock = DaySheetRestart(
                    day, dayLabel, item, onCenterOn, onDismiss, mapState, subtitleArg, titleArg, changed, default
                )
            }
        }

        @JvmStatic
        fun packFloatBits(value: Float, bitsAndFloatTypeMask: Long): Long {
            // floatToIntBits, unlike floatToRawIntBits, maps every NaN to one bit pattern. Masking
            // with 0xFFFF_FFFF drops the sign extension from toLong, so the float fills only the
            // low 32 bits and the high word comes from bitsAndFloatTypeMask. Example: −1.0f
            // contributes 0xBF800000 with bits 32–63 clear.
            val packed = bitsAndFloatTypeMask or (java.lang.Float.floatToIntBits(value).toLong() and 0xFFFF_FFFFL)
            val kinds = TextUnitKinds.all
            return packed
        }

        /**
         * Creates and maintains a popup host. The host is remembered and rebuilt when the view or
         * density changes, a disposable effect keyed on it is registered, and an update callback
         * is passed to sideEffect on each body run.
         */
        @JvmStatic
        fun MapPopup(
            onDismiss: (() -> Unit)?,
            properties: PopupProps?,
            content: ComposableBlock?,
            composer: Composer,
            changed: Int,
            default: Int
        ) {
            composer.startRestartGroup(-2032877254)
            var dirty = if ((changed and 6) == 0) (if (composer.changedInstance(onDismiss)) 4 else 2) or changed else changed
            val defaultProperties = default and 2
            var propertiesArg = properties
            if (defaultProperties != 0) {
                dirty = dirty or 0x30
            } else if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.changed(properties)) 32 else 16)
            }
            val dirty2 = if ((changed and 0x180) == 0) dirty or (if (composer.changedInstance(content)) 256 else 128) else dirty
            // 146 is 2 in each of the three two-bit slots at bits 1, 4 and 7. A changed onDismiss,
            // properties or content blocks the skip.
            if ((dirty2 and 0x93) == 146 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                if (defaultProperties != 0) {
                    // Only a defaulted properties argument is replaced. An explicit PopupProps
                    // passes through untouched.
                    propertiesArg = PopupProps(7)
                }
                // View, density and layout direction are read from composition locals. The first
                // two key the host below, and the third keys the update callback.
                val view = composer.consume(LocalView) as View
                val density = composer.consume(UiLocals.density) as ScreenDensity
                val layoutDirection = composer.consume(UiLocals.layoutDirection)
                val parentContext = ComposeRuntime.rememberCompositionContext(composer)
                // content is not a key for the host. The content block built below wraps
                // currentContent, so newer content reaches an existing host through that state.
                val currentContent = ComposeRuntime.rememberUpdatedState(content, composer)
                // With an empty inputs array, no input change can make rememberSaveable produce a
                // new id. The cast to UUID requires PopupIds.newId to yield one.
                val popupId = SaveableState.rememberSaveable(arrayOf(), null, PopupIds.newId, composer, 3072, 6) as UUID
                // Joined with or rather than ||, so both changed() calls run on every pass and the
                // composer's reads stay in the same order, whatever the first result is.
                val invalid = composer.changed(view) or composer.changed(density)
                var host = composer.rememberedValue()
                val empty = ComposerEmpty.EMPTY
                // The host is rebuilt when the view or density changes. popupId comes from
                // rememberSaveable, so a rebuilt host keeps the same id.
                if (invalid || host === empty) {
                    val created = PopupHost(onDismiss, propertiesArg, view, layoutDirection, density, popupId)
                    val block = ComposableBlock(StateContent(currentContent, 19), true, 488261145)
                    val layout = created.layout
                    // The parent composition context and the content must be set on the layout
                    // before attach().
                    layout.setParentCompositionContext(parentContext)
                    layout.content.value = block
                    layout.shouldCreate = true
                    layout.attach()
                    composer.updateRememberedValue(created)
                    host = created
                }
                val popup = host as PopupHost
                val popupChanged = composer.changedInstance(popup)
                var disposer = composer.rememberedValue()
                // Keyed on the host instance, so a rebuilt host gets a fresh disposer and the
                // effect is re-registered for it.
                if (popupChanged || disposer === empty) {
                    disposer = PopupDisposer(popup, 0)
                    composer.updateRememberedValue(disposer)
                }
                @Suppress("UNCHECKED_CAST")
                ComposeRuntime.disposableEffect(popup, disposer as (Any?) -> Any?, composer)
                // The update block is rebuilt when the host changes, when onDismiss or properties
                // read as changed (slot value 4 or 32), or when the layout direction changes.
                val updateChanged = composer.changedInstance(popup) or ((dirty2 and 0xe) == 4) or
                    ((dirty2 and 0x70) == 32) or composer.changed(layoutDirection)
                var update = composer.rememberedValue()
                if (updateChanged || update === empty) {
                    update = PopupUpdateEffect(popup, onDismiss, propertiesArg, layoutDirection, 22)
                    composer.updateRememberedValue(update)
                }
                // The update callback is handed to sideEffect on every pass through the body. Only
                // the callback object itself is reused when none of the listed inputs changed.
                @Suppress("UNCHECKED_CAST")
                ComposeRuntime.sideEffect(update as () -> Any?, composer)
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                // After a default, propertiesArg holds PopupProps(7), but default is stored too,
                // so a replay replaces it again instead of comparing against it.
                scope.updateBlock = PopupRestart(onDismiss, propertiesArg, content, changed, default)
            }
        }

        /**
         * quantity and formatArgs are separate. getQuantityStringOf(id, 3, arrayOf(3), composer)
         * picks a form by 3 and also prints 3, while an empty formatArgs picks the form but fills
         * no placeholder.
         */
        @JvmStatic
        fun getQuantityStringOf(resId: Int, quantity: Int, formatArgs: Array<Any?>, composer: Composer): String {
            // quantity selects the plural form for the current locale. formatArgs fill the
            // placeholders separately.
            return UiHelpersKt.resources(composer).getQuantityString(resId, quantity, *formatArgs)
        }

        /**
         * Lays out three content blocks inside one box, backed by three remembered states and two
         * remembered motion objects. A layout-change callback on the box writes into the first
         * state.
         */
        @JvmStatic
        fun ThreeSlotScaffold(
            modifier: UiModifier?,
            slot1: ComposableBlock?,
            slot2: ComposableBlock?,
            slot3: ComposableBlock?,
            composer: Composer,
            changed: Int
        ) {
            composer.startRestartGroup(966840953)
            var dirty = if ((changed and 0xe) == 0) (if (composer.changed(modifier)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composer.changedInstance(slot1)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composer.changedInstance(slot2)) 256 else 128)
            }
            val dirty2 = if ((changed and 0x1c00) == 0) dirty or (if (composer.changedInstance(slot3)) 2048 else 1024) else dirty
            // 1170 is 2 in four slots (2 + 16 + 128 + 1024). A change to modifier or to any of the
            // three slots stops the skip.
            if ((dirty2 and 0x16db) == 1170 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                // Insets and density are read on every body run and handed to the layout block
                // together with the states.
                val insets = composer.consume(MapLocals.insets) as MapInsets
                val density = composer.consume(UiLocals.density) as ScreenDensity
                // The three remembered states share one replace group. The first is read with
                // rememberedValue, and the next two through nextRememberedValue with their own
                // keys. Each must keep its place for the slots to line up across recompositions.
                composer.startReplaceGroup(407641233)
                var first = composer.rememberedValue()
                val empty = ComposerEmpty.EMPTY
                val zero = MapInsets.ZERO
                val policy = EqualityPolicy.structural
                // Two MapInsets states start at ZERO and one PixelSize state starts at 0. Each is
                // created once per call site and kept across recompositions.
                if (first === empty) {
                    first = ComposeRuntime.mutableStateOf(zero, policy)
                    composer.updateRememberedValue(first)
                }
                val firstState = first as MutableState
                var second = ComposeHelpers.nextRememberedValue(407641288, composer, false)
                if (second === empty) {
                    second = ComposeRuntime.mutableStateOf(zero, policy)
                    composer.updateRememberedValue(second)
                }
                val secondState = second as MutableState
                var third = ComposeHelpers.nextRememberedValue(407641358, composer, false)
                if (third === empty) {
                    // secondState and thirdState are handed only to the layout block, while
                    // firstState also goes to the onPlaced setter below.
                    third = ComposeRuntime.mutableStateOf(PixelSize(0), policy)
                    composer.updateRememberedValue(third)
                }
                val thirdState = third as MutableState
                composer.end(false)
                // Two separate motion objects are remembered. ScaffoldLayoutSlot gets motion1 just
                // before slot2 and motion2 just before slot3 in its argument list.
                val motion1 = CoreHelpers.rememberMotion(composer)
                val motion2 = CoreHelpers.rememberMotion(composer)
                composer.startReplaceGroup(407641535)
                var onPlaced = composer.rememberedValue()
                // Created only once. It writes into firstState, and onLayoutChanged reports layout
                // changes through it.
                if (onPlaced === empty) {
                    onPlaced = StateSetter(firstState, 10)
                    composer.updateRememberedValue(onPlaced)
                }
                @Suppress("UNCHECKED_CAST")
                val placedCallback = onPlaced as (Any?) -> Any?
                composer.end(false)
                // The box carries modifier plus the layout-change callback, and its content block
                // receives all three states, so sizes written through firstState reach the layout
                // block.
                ConstraintBoxes.box(
                    LayoutCallbacksKt.onLayoutChanged(modifier, placedCallback), null,
                    ComposableBlocks.remember(
                        932033999, composer,
                        ScaffoldLayoutSlot(insets, density, slot1, secondState, thirdState, motion1, slot2, motion2, firstState, slot3)
                    ),
                    composer, 3072, 6
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = ContentUpdate(modifier, slot1, slot2, slot3, changed)
            }
        }

        /**
         * Builds the navigation dialog. It remembers an app-list handle and three states, keeps a
         * target state keyed on from, to and alternate, starts a loader effect, and passes the
         * results to NavigationDialogContent.
         */
        @JvmStatic
        fun NavigationDialog(
            client: CoreClientApi,
            from: NavPoint?,
            to: NavPoint,
            onDismiss: () -> Unit,
            preferAlternate: Boolean,
            composer: Composer,
            changed: Int,
            default: Int
        ) {
            composer.startRestartGroup(-1655839330)
            val alternate = if ((default and 0x20) != 0) false else preferAlternate
            val context = composer.consume(LocalContext) as Context
            composer.startReplaceGroup(-1227647928)
            val noRoute: Pair<NavPoint, NavPoint>? = null
            // changed(null) is called on every pass even though its key never varies, so the
            // composer's reads ahead of the remembered app list keep the same order.
            val nullChanged = composer.changed(null)
            var apps = composer.rememberedValue()
            val empty = ComposerEmpty.EMPTY
            // Keyed on a constant null, so the entry is built from the context's PackageManager
            // only when nothing is remembered yet.
            if (nullChanged || apps === empty) {
                val supportedApps = NavigationApps.SUPPORTED
                val packageManager: PackageManager = context.packageManager
                apps = NavigationApps(AppQuery(17, packageManager), AppCallback(10, context), AppCallback(11, packageManager))
                composer.updateRememberedValue(apps)
            }
            val navigationApps = apps as NavigationApps
            // Three states follow, each remembered under its own key: the app list starting at
            // null, the error text starting at null, and busy starting at false. They are handed
            // to the loader and the launcher below and read back after them.
            var appList = ComposeHelpers.nextRememberedValue(-1227647828, composer, false)
            val policy = EqualityPolicy.structural
            if (appList === empty) {
                appList = ComposeRuntime.mutableStateOf(null, policy)
                composer.updateRememberedValue(appList)
            }
            val appListState = appList as MutableState
            var error = ComposeHelpers.nextRememberedValue(-1227647729, composer, false)
            if (error === empty) {
                error = ComposeRuntime.mutableStateOf(null, policy)
                composer.updateRememberedValue(error)
            }
            val errorState = error as MutableState
            var busy = ComposeHelpers.nextRememberedValue(-1227647670, composer, false)
            if (busy === empty) {
                busy = ComposeRuntime.mutableStateOf(false, policy)
                composer.updateRememberedValue(busy)
            }
            val busyState = busy as MutableState
            composer.end(false)
            val holder = composer.rememberedValue()
            // The coroutine scope holder is remembered once, and its coroutineScope is reused by
            // every NavigationLauncher built on later passes.
            val coroutineScope = ((if (holder === empty) {
                ComposeOps.rememberScopeHolder(ComposeRuntime.createCoroutineScope(composer), composer)
            } else {
                holder
            }) as ComposeScopeHolder).coroutineScope
            composer.startReplaceGroup(-1227647573)
            // fromBits > 32 holds when bits 4–5 of changed are both clear or bit 6 is set, and
            // then the composer compares from. Example: a reported 0x10 counts as unchanged and
            // 0x20 as changed without a lookup. alternate's slot at 0x70000 gets the same test.
            val fromBits = (changed and 0x70) xor 0x30
            val targetChanged = (fromBits > 32 && composer.changed(from) || (changed and 0x30) == 32) or
                composer.changed(to) or
                (((changed and 0x70000) xor 0x30000) > 131072 && composer.changedBoolean(alternate) ||
                    (changed and 0x30000) == 131072)
            var target = composer.rememberedValue()
            // The target is rebuilt whenever from, to or alternate change. A slot value the caller
            // reports as definite is trusted without asking the composer.
            if (targetChanged || target === empty) {
                // With from null, the state starts with a target toward to. With an origin, it
                // starts null, which is what lets route below become the from/to pair.
                target = ComposeRuntime.mutableStateOf(
                    if (from == null) NavigationTarget(if (alternate) 4 else 1, null, to) else null,
                    policy
                )
                composer.updateRememberedValue(target)
            }
            val targetState = target as MutableState
            composer.end(false)
            val alternateKey: Boolean = alternate
            val loader = LoadNavigationAppsTask(alternate, navigationApps, client, to, context, errorState, appListState, null)
            val supportedApps = NavigationApps.SUPPORTED
            // The effect is keyed on navigationApps, alternate and to. The loader is rebuilt on
            // every composition but is handed over together with those keys.
            ComposeRuntime.launchedEffect(navigationApps, alternateKey, to, loader, composer)
            val appValues = appListState.value as List<*>?
            val errorValue = errorState.value as String?
            val busyValue = busyState.value as Boolean
            val hasOrigin = from != null
            // A route pair exists only while no target is chosen and an origin is present.
            // Otherwise route is null.
            val route = if (targetState.value as NavigationTarget? == null && from != null) Pair(from, to) else noRoute
            // The launcher is built anew on every pass. It shares targetState, busyState and
            // errorState with the values read above, along with the remembered coroutineScope.
            val launcher = NavigationLauncher(coroutineScope, targetState, busyState, navigationApps, client, onDismiss, context, errorState)
            composer.startReplaceGroup(-1227646541)
            val fromChanged = fromBits > 32 && composer.changed(from) || (changed and 0x30) == 32
            // Combined with or, so changed(targetState) and changed(to) run on every pass. Only
            // the from lookup is left out, and only when the caller reported from's slot.
            val selectChanged = composer.changed(targetState) or fromChanged or composer.changed(to)
            var onSelect = composer.rememberedValue()
            if (selectChanged || onSelect === empty) {
                onSelect = StateUpdater(from, to, targetState, 11)
                composer.updateRememberedValue(onSelect)
            }
            @Suppress("UNCHECKED_CAST")
            val selectCallback = onSelect as (Any?) -> Any?
            composer.end(false)
            // hasOrigin and route both derive from from. With an origin and a chosen target,
            // hasOrigin stays true while route is null.
            NavigationDialogContent(appValues, errorValue, busyValue, hasOrigin, onDismiss, launcher, route, selectCallback, composer, 24584)
            val scope = composer.endRestartGroup()
            if (scope != null) {
                // alternate is stored resolved, but default goes along with it, so a replay with
                // bit 0x20 set forces alternate back to false.
                scope.updateBlock = DialogRestart(client, from, to, onDismiss, alternate, changed, default)
            }
        }

        @JvmStatic
        fun startCoroutineCancellable(block: Function2<*, *, *>, receiver: TaskContinuation, completion: TaskContinuation) {
            try {
                // The coroutine is created without interception, wrapped through
                // CoroutineStarts.intercepted, and then resumed with Unit through
                // resumeCancellable, which starts its first step.
                val frame = CoroutineStarts.intercepted(CoroutineStarts.createUnintercepted(receiver, completion, block))
                DispatchedResume.resumeCancellable(Unit, frame)
            } catch (e: Throwable) {
                // A failure while creating or starting the coroutine is reported to completion and
                // also rethrown, so both the awaiting side and the caller see it.
                completion.resumeWith(CoreHelpers.createFailure(e))
                throw e
            }
        }

        /**
         * Lays out the alert dialog from four remembered blocks: confirm, an optional dismiss
         * button, title and body. route and error decide what each block shows.
         */
        @JvmStatic
        fun NavigationDialogContent(
            apps: List<*>?,
            error: String?,
            busy: Boolean,
            hasOrigin: Boolean,
            onDismiss: () -> Unit,
            launcher: NavigationLauncher?,
            route: Pair<*, *>?,
            onSelect: ((Any?) -> Any?)?,
            composer: Composer,
            changed: Int
        ) {
            composer.startRestartGroup(1164565004)
            // Resources come from the LocalContext value and are handed to the confirm, dismiss,
            // title and body blocks.
            val resources: Resources = (composer.consume(LocalContext) as Context).resources
            composer.startReplaceGroup(136482966)
            // With an error and no route, no dismiss button is passed, and only the confirm slot
            // remains.
            val dismissButton = if (error != null && route == null) {
                null
            } else {
                ComposableBlocks.remember(-1350532703, composer, DialogDismissSlot(10, onDismiss, resources))
            }
            composer.end(false)
            // ((changed shr 12) and 0xe) moves onDismiss's slot, bits 13–15, into the dialog's
            // first slot, the one for its onDismiss argument. The same onDismiss also goes to the
            // confirm and dismiss blocks.
            MaterialDialogs.alertDialog(
                onDismiss,
                ComposableBlocks.remember(1226562756, composer, DialogConfirmSlot(error, route, onDismiss, resources, 4)),
                null,
                dismissButton,
                ComposableBlocks.remember(-1779633856, composer, DialogTitleSlot(route, error, resources, 9)),
                ComposableBlocks.remember(
                    1763784287, composer,
                    NavigationDialogBody(route, error, resources, onSelect, hasOrigin, apps, busy, launcher)
                ),
                null, 0L, 0L, 0L, 0L, 0.0f, null, composer, ((changed shr 12) and 0xe) or 0x1b0030, 16276
            )
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = NavigationDialogRestart(apps, error, busy, hasOrigin, onDismiss, launcher, route, onSelect, changed, 1)
            }
        }

        /**
         * Reads through UiHelpersKt.resources(composer), the same source used by
         * getQuantityStringOf and getStringFormatted.
         */
        @JvmStatic
        fun getStringRes(resId: Int, composer: Composer): String {
            return UiHelpersKt.resources(composer).getString(resId)
        }

        /**
         * Shows a modal sheet over model. While dialogState is true, it also shows a text prompt
         * for a name, whose launch action uses the remembered launcher.
         */
        @JvmStatic
        fun ClientActionSheet(
            model: CanvasExportModel,
            client: CoreClientApi,
            onDone: ((Any?) -> Any?)?,
            onCancel: () -> Unit,
            composer: Composer,
            changed: Int
        ) {
            composer.startRestartGroup(-1261421786)
            val context = composer.consume(LocalContext) as Context
            // The holder is read straight from the remembered slot and created only when that slot
            // is empty, the same pattern as in NavigationDialog.
            val holder = composer.rememberedValue()
            val empty = ComposerEmpty.EMPTY
            val coroutineScope = ((if (holder === empty) {
                ComposeOps.rememberScopeHolder(ComposeRuntime.createCoroutineScope(composer), composer)
            } else {
                holder
            }) as ComposeScopeHolder).coroutineScope
            composer.startReplaceGroup(-394294143)
            var dialog = composer.rememberedValue()
            if (dialog === empty) {
                dialog = ComposeRuntime.mutableStateOf(false, EqualityPolicy.structural)
                composer.updateRememberedValue(dialog)
            }
            val dialogState = dialog as MutableState
            composer.end(false)
            val sheetState = BottomSheets.rememberSheetState(SheetConfirm(model, 1), composer, 0, 1)
            // The launcher's callback carries coroutineScope, model and context. The launcher
            // itself is handed only to LauncherAction inside the name prompt below.
            val launcher = Launchers.rememberLauncher(LauncherContract(0), StateUpdater(coroutineScope, model, context, 23), composer, 8)
            // SheetDismiss is built on every pass from model and onCancel. The sheet content gets
            // dialogState as well as the remembered coroutineScope.
            BottomSheets.modalBottomSheet(
                SheetDismiss(26, model, onCancel), null, sheetState, 0.0f, null, 0L, 0L, 0.0f, 0L, null, null, null,
                ComposableBlocks.remember(
                    -202801341, composer,
                    ClientSheetContent(model, onCancel, coroutineScope, onDone, client, dialogState)
                ),
                composer, 0, 4090
            )
            // The prompt is composed only while dialogState reads true, so its replace group
            // exists only on those passes.
            if (dialogState.value as Boolean) {
                // With a selection, the prompt opens with no initial name. Without one, it starts
                // from model.currentName() and falls back to model.defaultName when that is null.
                val initialName: String?
                if (model.selection.value as Pair<*, *>? == null) {
                    initialName = model.currentName() ?: model.defaultName
                } else {
                    initialName = null
                }
                val onSubmit = NameSubmit(2, model, dialogState)
                // onSubmit and onLaunch are rebuilt on every pass while the prompt shows. Only the
                // hide callback is remembered.
                val onLaunch = LauncherAction(launcher, dialogState, 1)
                composer.startReplaceGroup(-394287474)
                var hide = composer.rememberedValue()
                // The hide callback is created once, and closing only clears dialogState.
                if (hide === empty) {
                    hide = DialogHide(dialogState, 12)
                    composer.updateRememberedValue(hide)
                }
                @Suppress("UNCHECKED_CAST")
                val onHide = hide as () -> Any?
                composer.end(false)
                CommonUi.TextPromptDialog(initialName, onSubmit, onLaunch, onHide, composer, 3072)
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = ContentUpdate(model, client, onDone, onCancel, changed)
            }
        }

        @JvmStatic
        fun getStringFormatted(resId: Int, formatArgs: Array<Any?>, composer: Composer): String {
            // formatArgs are spread into the vararg. An empty array formats the string with no
            // arguments.
            return UiHelpersKt.resources(composer).getString(resId, *formatArgs)
        }

        /**
         * Draws a strip of dayCount days inside a box, with a label formatted from dayCount. For a
         * non-positive dayCount, it draws nothing.
         */
        @JvmStatic
        fun DayPickerDialog(
            dayCount: Int,
            currentDay: Int,
            title: ((Any?) -> Any?)?,
            onShowDayPicker: () -> Unit,
            modifier: UiModifier?,
            options: List<*>?,
            composer: Composer,
            changed: Int
        ) {
            composer.startRestartGroup(-257275442)
            // Unlike the other composables here, the first four slots ignore what changed reports
            // and always ask the composer. Only the modifier slot honours a value the caller
            // filled in.
            val dirty = changed or (if (composer.changedInt(dayCount)) 4 else 2) or
                (if (composer.changedInt(currentDay)) 32 else 16) or
                (if (composer.changedInstance(title)) 256 else 128) or
                (if (composer.changedInstance(onShowDayPicker)) 2048 else 1024)
            val dirty2 = if ((changed and 0xe000) == 0) dirty or (if (composer.changed(modifier)) 16384 else 8192) else dirty
            // A non-positive dayCount draws nothing. Only the restart block is registered, so the
            // scope can recompose once the count grows.
            if (dayCount <= 0) {
                val scope = composer.endRestartGroup()
                if (scope != null) {
                    scope.updateBlock = DayStripRestart(dayCount, currentDay, title, onShowDayPicker, modifier, options, changed, 0)
                    return
                }
            } else {
                val listState = ListScrollStates.remember(0, 3, composer)
                // The density value is read once per pass and passed to DayStripContent as a plain
                // number, together with listState.
                val density = (composer.consume(UiLocals.density) as ScreenDensity).densityValue()
                // The resource is formatted with dayCount as its only argument.
                val label = getStringFormatted(2131624515, arrayOf<Any?>(dayCount), composer)
                // ((dirty2 shr 12) and 0xe) moves the modifier's slot, bits 13–15, into the box's
                // first slot, which receives modifier.
                ConstraintBoxes.box(
                    modifier, null,
                    ComposableBlocks.remember(
                        1824636216, composer,
                        DayStripContent(dayCount, currentDay, density, listState, onShowDayPicker, label, title, options)
                    ),
                    composer, ((dirty2 shr 12) and 0xe) or 0xc00, 6
                )
                val scope = composer.endRestartGroup()
                if (scope != null) {
                    scope.updateBlock = DayStripRestart(dayCount, currentDay, title, onShowDayPicker, modifier, options, changed, 1)
                }
            }
        }

        @JvmStatic
        fun toExtractedText(value: TextFieldValue): ExtractedText {
            val extracted = ExtractedText()
            val text = value.annotated.text
            extracted.text = text
            extracted.startOffset = 0
            // Example: "ab\ncd" with a selection from 4 back to 1 gives selectionStart 1,
            // selectionEnd 4, partialEndOffset 5 and flags 0.
            extracted.partialEndOffset = text.length
            // partialStartOffset −1 marks this as the full text, not a partial change. Min and max
            // put a reversed selection back in order.
            extracted.partialStartOffset = -1
            val selection = value.selection
            extracted.selectionStart = PackedRangeUtils.min(selection)
            extracted.selectionEnd = PackedRangeUtils.max(selection)
            // Flag 1 is ExtractedText.FLAG_SINGLE_LINE, set only when the text has no newline.
            extracted.flags = if (!value.annotated.text.contains('\n')) 1 else 0
            return extracted
        }

        /**
         * Builds the overview map. Stop markers and path segments become a MapData under a
         * per-canvas key, and the scaffold shows it with a header slot and an empty third slot.
         * onPresentation, presented, modifier and localizedName have defaults.
         */
        @JvmStatic
        fun JalvenorOverviewMap(
            map: XpJalvenorOverviewMap,
            itemCount: Int,
            onClose: () -> Unit,
            onPresentation: (() -> Unit)?,
            presented: Boolean,
            mapState: MapDisplayOptions?,
            fullScreen: Boolean,
            modifier: UiModifier?,
            localizedName: ((String?) -> String?)?,
            composer: Composer,
            changed: Int,
            default: Int
        ) {
            var cameraState = mapState
            composer.startRestartGroup(1653518717)
            var dirty = if ((changed and 0xe) == 0) (if (composer.changed(map)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composer.changedInt(itemCount)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composer.changedInstance(onClose)) 256 else 128)
            }
            val defaultPresentation = default and 8
            var onPresentationArg = onPresentation
            if (defaultPresentation != 0) {
                dirty = dirty or 0xc00
            } else if ((changed and 0x1c00) == 0) {
                dirty = dirty or (if (composer.changedInstance(onPresentation)) 2048 else 1024)
            }
            val defaultPresented = default and 0x10
            var presentedArg = presented
            if (defaultPresented != 0) {
                dirty = dirty or 0x6000
            } else if ((changed and 0xe000) == 0) {
                dirty = dirty or (if (composer.changedBoolean(presented)) 16384 else 8192)
            }
            if ((changed and 0x70000) == 0) {
                dirty = dirty or (if (composer.changed(mapState)) 131072 else 65536)
            }
            if ((changed and 0x380000) == 0) {
                dirty = dirty or (if (composer.changedBoolean(fullScreen)) 1048576 else 524288)
            }
            val defaultModifier = default and 0x80
            var modifierArg = modifier
            if (defaultModifier != 0) {
                dirty = dirty or 0xc00000
            } else if ((changed and 0x1c00000) == 0) {
                dirty = dirty or (if (composer.changed(modifier)) 8388608 else 4194304)
            }
            // or 0x2000000 sets slot 8 to 2, so it always counts as unchanged.
            var dirty2 = 0x2000000 or dirty
            val defaultLookup = default and 0x200
            if (defaultLookup != 0) {
                // The default path writes 0x32000000. 0x30000000 gives localizedName's slot the
                // value 6, and 0x2000000 keeps slot 8 at 2 as on the line above.
                dirty2 = dirty or 0x32000000
            } else if ((changed and 0x70000000) == 0) {
                dirty2 = dirty2 or (if (composer.changedInstance(localizedName)) 536870912 else 268435456)
            }
            val nameLookup: ((String?) -> String?)?
            if ((dirty2 and 0x5b6db6db) == 306783378 && composer.isSkipping()) {
                // Same mask and value as in DayMap: every slot must hold 2 or 6, and bit 0 must be
                // clear.
                composer.skipToGroupEnd()
                nameLookup = localizedName
            } else {
                if (defaultPresentation != 0) {
                    onPresentationArg = null
                }
                if (defaultPresented != 0) {
                    presentedArg = false
                }
                if (defaultModifier != 0) {
                    modifierArg = SizeKt.FillWholeMaxSize
                }
                nameLookup = if (defaultLookup != 0) DefaultNameLookups.overview else localizedName
                // A null localizedName without the default bit throws here. With the default bit
                // set, DefaultNameLookups.overview is used instead.
                val lookup = nameLookup!!
                val context = composer.consume(LocalContext) as Context
                // Only scope 1 relabels markers from their flag bits. Any other scope keeps the
                // ordinal labels.
                val dayScope = map.scope == 1
                val markers = ArrayList<MapMarker>()
                // Markers follow the order of map.stops, minus stops without a usable map point,
                // so a marker's list position need not match its ordinal.
                for (stop: XpJalvenorOverviewStop in map.stops) {
                    // Stops without a map point get no marker. The marker index is ordinal − 1,
                    // and its label is the ordinal as text.
                    val mapPoint: XpGeo? = stop.mapPoint.takeIf { it.has }
                    val marker = if (mapPoint != null) {
                        val ordinal = stop.ordinal
                        // The name is tried in order: localized lookup, then stop.name, then an
                        // empty string.
                        val name = lookup(stop.occurrenceId) ?: stop.name ?: ""
                        MapMarker(ordinal - 1, ordinal.toString(), name, mapPoint.lat, mapPoint.lng, stop.flags, stop.dayIndex)
                    } else {
                        null
                    }
                    if (marker != null) {
                        markers.add(marker)
                    }
                }
                // The key is distinct per canvas, scope and day. Example: canvas "c1", scope 1, no
                // dayId gives "overview:c1:1:".
                val key = "overview:" + map.canvasId + ":" + map.scope + ":" + (map.dayId ?: "")
                val noSegments = emptyList<Nothing>()
                // Each path becomes one RouteSegment, in the same order. A missing segmentKey
                // becomes an empty key, and the points are passed on as they are.
                val segments = map.paths.map { path: XpJalvenorOverviewPath ->
                    RouteSegment(path.segmentKey ?: "", path.points)
                }
                val labelled = markers.map { marker ->
                    if (dayScope) {
                        // Example: flags 3 gives the label for both bits, flags 9 gives the one
                        // for bit 1 alone, and flags 8 with dayIndex 2 formats 3 into its label.
                        val flags = marker.flags
                        val hasBit1 = (flags and 1) != 0
                        val hasBit2 = (flags and 2) != 0
                        val hasBit8 = (flags and 8) != 0
                        // Both bit 1 and bit 2 take precedence over either one alone, and either
                        // one takes precedence over bit 8. Bit 8 formats the day as 1-based:
                        // dayIndex 0 shows as 1.
                        val label = if (hasBit1 && hasBit2) {
                            context.getString(2131624534)
                        } else if (hasBit1) {
                            context.getString(2131624533)
                        } else if (hasBit2) {
                            context.getString(2131624527)
                        } else if (hasBit8) {
                            context.getString(2131624528, marker.dayIndex + 1)
                        } else {
                            marker.label
                        }
                        // A marker with none of bits 1, 2 or 8 keeps its ordinal label and loses
                        // its name.
                        val name = if (!hasBit1 && !hasBit2 && !hasBit8) "" else marker.name
                        MapMarker(marker.index, label, name, marker.lat, marker.lng, marker.flags, marker.dayIndex)
                    } else {
                        marker
                    }
                }
                // The third MapData argument is an empty list here. Markers fill the second
                // argument and route segments fill the fourth.
                val mapData = MapData(key, labelled, noSegments, segments)
                composer.startReplaceGroup(1487147240)
                // The camera options are remembered only when the body runs with a null mapState.
                // The replace groups keep that slot apart, as in DayMapContent.
                if (mapState == null) {
                    composer.startReplaceGroup(1487147255)
                    var remembered = composer.rememberedValue()
                    if (remembered === ComposerEmpty.EMPTY) {
                        remembered = MapDisplayOptions(null)
                        composer.updateRememberedValue(remembered)
                    }
                    cameraState = remembered as MapDisplayOptions
                    composer.end(false)
                }
                composer.end(false)
                // ((dirty2 shr 21) and 0xe) moves the modifier's slot, bits 22–24, into the
                // scaffold's first slot, which receives modifierArg. slot3 gets
                // JalvenorSlots.emptySlot.
                ThreeSlotScaffold(
                    modifierArg,
                    ComposableBlocks.remember(-557034240, composer, MapDataSlot(mapData, cameraState, 0)),
                    ComposableBlocks.remember(
                        -1111133260, composer,
                        OverviewHeaderSlot(dayScope, itemCount, onClose, onPresentationArg, presentedArg, fullScreen, map)
                    ),
                    JalvenorSlots.emptySlot, composer, ((dirty2 shr 21) and 0xe) or 0xdb0
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                // The replay gets mapState rather than cameraState, and modifierArg together with
                // default, so defaults resolve again on the next run.
                scope.updateBlock = OverviewMapRestart(
                    map, itemCount, onClose, onPresentationArg, presentedArg, mapState, fullScreen, modifierArg,
                    nameLookup, changed, default
                )
            }
        }

        @JvmStatic
        fun guardReflection(tag: String?, predicate: () -> Boolean): Boolean {
            // The predicate's result is returned as is. Only ClassNotFoundException and
            // NoSuchMethodException are caught, logged and turned into false. Any other exception
            // propagates.
            return try {
                val result = predicate()
                // A false result is logged under tag only when a tag is given. A true result logs
                // nothing.
                if (!result && tag != null) {
                    Log.e("ReflectionGuard", tag)
                }
                result
            } catch (e: ClassNotFoundException) {
                // A null tag still logs, with an empty suffix. Example: a predicate that throws
                // ClassNotFoundException with tag null logs "ClassNotFound: " and returns false.
                Log.e("ReflectionGuard", "ClassNotFound: " + (tag ?: ""))
                false
            } catch (e: NoSuchMethodException) {
                Log.e("ReflectionGuard", "NoSuchMethod: " + (tag ?: ""))
                false
            }
        }

        /**
         * Wraps OverviewPopupContent in MapPopup, with onClose as the popup's dismiss callback and
         * fresh PopupProps.
         */
        @JvmStatic
        fun OverviewMapPopup(
            map: XpJalvenorOverviewMap?,
            itemCount: Int,
            onClose: () -> Unit,
            cameraState: MapDisplayOptions,
            presented: Boolean,
            localizedName: ((String?) -> String?)?,
            composer: Composer,
            changed: Int,
            default: Int
        ) {
            composer.startRestartGroup(1568051744)
            var dirty = if ((changed and 0xe) == 0) (if (composer.changed(map)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composer.changedInt(itemCount)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composer.changedInstance(onClose)) 256 else 128)
            }
            if ((changed and 0x1c00) == 0) {
                dirty = dirty or (if (composer.changed(cameraState)) 2048 else 1024)
            }
            if ((changed and 0xe000) == 0) {
                dirty = dirty or (if (composer.changedBoolean(presented)) 16384 else 8192)
            }
            val defaultLookup = default and 0x20
            var nameLookup = localizedName
            if (defaultLookup != 0) {
                dirty = dirty or 0x30000
            } else if ((changed and 0x70000) == 0) {
                dirty = dirty or (if (composer.changedInstance(localizedName)) 131072 else 65536)
            }
            // 0x5b6db covers bit 0 and six slots, one per argument from map to localizedName, and
            // 74898 is 2 in each of those slots.
            if ((dirty and 0x5b6db) == 74898 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                if (defaultLookup != 0) {
                    // Only localizedName has a default here. Bit 0x20 in default selects
                    // DefaultNameLookups.popup.
                    nameLookup = DefaultNameLookups.popup
                }
                // A fresh PopupProps() is passed with default 0, so MapPopup uses it as given.
                // ((dirty shr 6) and 0xe) moves onClose's slot, bits 7–9, into MapPopup's
                // onDismiss slot.
                MapPopup(
                    onClose, PopupProps(),
                    ComposableBlocks.remember(63670775, composer, OverviewPopupContent(map, itemCount, onClose, cameraState, presented, nameLookup)),
                    composer, ((dirty shr 6) and 0xe) or 0x1b0, 0
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = OverviewPopupRestart(map, itemCount, onClose, cameraState, presented, nameLookup, changed, default)
            }
        }

        /**
         * Wraps SegmentMapContent in a full-size, test-tagged column. Ten slots live in dirty2,
         * and localizedName is tracked separately in dirty1.
         */
        @JvmStatic
        fun SegmentMap(
            day: XpCanvasDay,
            segment: XpRbSegment?,
            onClose: () -> Unit,
            onNavigate: (Any?) -> Any?,
            mapState: MapDisplayOptions?,
            presented: Boolean,
            roadMap: XpJalvenorMap?,
            onPresentation: (() -> Unit)?,
            fullScreen: Boolean,
            localizedName: ((String?) -> String?)?,
            composer: Composer,
            changed: Int,
            default: Int
        ) {
            composer.startRestartGroup(2124531356)
            // Slot 2 is forced to 2 by the or 0x80 on the next line, as in DayDismissDialog, so
            // onClose starts at 0x1c00.
            val dirty = if ((changed and 0xe) == 0) (if (composer.changed(day)) 4 else 2) or changed else changed
            var dirty2 = (if ((changed and 0x70) == 0) dirty or (if (composer.changed(segment)) 32 else 16) else dirty) or 0x80
            if ((changed and 0x1c00) == 0) {
                dirty2 = dirty2 or (if (composer.changedInstance(onClose)) 2048 else 1024)
            }
            if ((changed and 0xe000) == 0) {
                dirty2 = dirty2 or (if (composer.changedInstance(onNavigate)) 16384 else 8192)
            }
            if ((changed and 0x70000) == 0) {
                dirty2 = dirty2 or (if (composer.changed(mapState)) 131072 else 65536)
            }
            val defaultPresented = default and 0x40
            var presentedArg = presented
            if (defaultPresented != 0) {
                dirty2 = dirty2 or 0x180000
            } else if ((changed and 0x380000) == 0) {
                dirty2 = dirty2 or (if (composer.changedBoolean(presented)) 1048576 else 524288)
            }
            val defaultMap = default and 0x80
            var mapArg = roadMap
            if (defaultMap != 0) {
                dirty2 = dirty2 or 0xc00000
            } else if ((changed and 0x1c00000) == 0) {
                dirty2 = dirty2 or (if (composer.changed(roadMap)) 8388608 else 4194304)
            }
            val defaultPresentation = default and 0x100
            var onPresentationArg = onPresentation
            if (defaultPresentation != 0) {
                dirty2 = dirty2 or 0x6000000
            } else if ((changed and 0xe000000) == 0) {
                dirty2 = dirty2 or (if (composer.changedInstance(onPresentation)) 67108864 else 33554432)
            }
            val defaultFullScreen = default and 0x200
            var fullScreenArg = fullScreen
            if (defaultFullScreen != 0) {
                dirty2 = dirty2 or 0x30000000
            } else if ((changed and 0x70000000) == 0) {
                dirty2 = dirty2 or (if (composer.changedBoolean(fullScreen)) 536870912 else 268435456)
            }
            val defaultLookup = default and 0x400
            // localizedName gets its own word, dirty1, because dirty2's ten slots already reach
            // bit 30. dirty1 never reads a reported state from changed: it is 6 when defaulted and
            // otherwise asks the composer.
            val dirty1 = if (defaultLookup != 0) {
                6
            } else if (composer.changedInstance(localizedName)) {
                4
            } else {
                2
            }
            val nameLookup: ((String?) -> String?)?
            if ((dirty2 and 0x5b6db6db) == 306783378 && (dirty1 and 0xb) == 2 && composer.isSkipping()) {
                // The skip also needs dirty1 masked with 0xb to equal 2. A defaulted lookup (6)
                // gives 2 and passes, while a changed one (4) gives 0 and runs the body.
                composer.skipToGroupEnd()
                nameLookup = localizedName
            } else {
                if (defaultPresented != 0) {
                    presentedArg = false
                }
                if (defaultMap != 0) {
                    mapArg = null
                }
                if (defaultPresentation != 0) {
                    onPresentationArg = null
                }
                if (defaultFullScreen != 0) {
                    fullScreenArg = false
                }
                nameLookup = if (defaultLookup != 0) DefaultNameLookups.segment else localizedName
                // Tagged "segmentMap.column", so UI tests can locate the column by that tag.
                val modifier = TestTagKt.testTag(SizeKt.FillWholeMaxSize, "segmentMap.column")
                val fixedBits = XpCanvasDay.`$stable` or 0xe00 or (dirty2 and 0xe) or (XpRbSegment.`$stable` shl 3) or
                    (dirty2 and 0x70)
                val shifted3 = dirty2 shl 3
                // segment must be non-null whenever the body runs, and so must the lookup unless
                // it is defaulted. Both are dereferenced with !!.
                SegmentMapContent(
                    day, segment!!, modifier, onClose, onNavigate, mapState, presentedArg, mapArg, onPresentationArg,
                    fullScreenArg, nameLookup!!, composer,
                    fixedBits or (shifted3 and 0xe000) or (shifted3 and 0x70000) or 0x200000 or (shifted3 and 0x380000) or
                        (shifted3 and 0x1c00000) or (XpJalvenorMap.`$stable` shl 24) or (shifted3 and 0xe000000) or
                        (shifted3 and 0x70000000),
                    ((dirty2 shr 27) and 0xe) or ((dirty1 shl 3) and 0x70), 0
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = SegmentMapRestart(
                    day, segment, onClose, onNavigate, mapState, presentedArg, mapArg, onPresentationArg,
                    fullScreenArg, nameLookup, changed, default
                )
            }
        }

        /**
         * Lays out one segment's map through ThreeSlotScaffold, with endpoint markers A and B, a
         * single route and a key that changes once road points appear.
         */
        @JvmStatic
        fun SegmentMapContent(
            day: XpCanvasDay,
            segment: XpRbSegment,
            modifier: UiModifier?,
            onClose: (() -> Unit)?,
            onNavigate: ((Any?) -> Any?)?,
            mapState: MapDisplayOptions?,
            presented: Boolean,
            roadMap: XpJalvenorMap?,
            onPresentation: (() -> Unit)?,
            fullScreen: Boolean,
            localizedName: (String?) -> String?,
            composer: Composer,
            changed: Int,
            changed1: Int,
            default: Int
        ) {
            var mapArg = roadMap
            // SegmentMapContent has no skip test of its own, so its body runs on every call.
            // Skipping is decided in callers such as SegmentMap.
            composer.startRestartGroup(1049030918)
            // SegmentMap passes 0 as default, so on that path onPresentation and fullScreen arrive
            // as given.
            val onPresentationArg = if ((default and 0x200) != 0) null else onPresentation
            val fullScreenArg = if ((default and 0x400) != 0) false else fullScreen
            composer.startReplaceGroup(-1982268418)
            val cameraState: MapDisplayOptions
            if (mapState == null) {
                composer.startReplaceGroup(-1982268403)
                var remembered = composer.rememberedValue()
                if (remembered === ComposerEmpty.EMPTY) {
                    remembered = MapDisplayOptions(null)
                    composer.updateRememberedValue(remembered)
                }
                cameraState = remembered as MapDisplayOptions
                composer.end(false)
            } else {
                cameraState = mapState
            }
            composer.end(false)
            // getOrNull means an out-of-range stop index gives a blank name and no marker, not an
            // exception.
            val fromStop: XpRbStop? = day.stops.getOrNull(segment.fromStop)
            val toStop: XpRbStop? = day.stops.getOrNull(segment.toStop)
            val empty = ""
            // Names are resolved even for stops without a map point, so the header slot can show a
            // name for an endpoint that has no marker.
            val fromName = localizedName(fromStop?.occurrenceId) ?: fromStop?.name ?: ""
            val toName = localizedName(toStop?.occurrenceId) ?: toStop?.name ?: ""
            // The endpoints are labelled "A" for fromStop and "B" for toStop. A stop without a map
            // point is left off the map.
            val endpoints = listOf(Pair(segment.fromStop, "A"), Pair(segment.toStop, "B"))
            val markers = ArrayList<MapMarker>()
            for (endpoint in endpoints) {
                val index = (endpoint.first as Number).toInt()
                val label = endpoint.second as String
                val stop: XpRbStop? = day.stops.getOrNull(index)
                val marker = if (stop != null) {
                    val mapPoint: XpGeo? = stop.mapPoint.takeIf { it.has }
                    if (mapPoint != null) {
                        val name = localizedName(stop.occurrenceId) ?: stop.name ?: ""
                        // Unlike the overview markers, these use the stop index itself as the
                        // marker index, so A and B carry segment.fromStop and segment.toStop.
                        MapMarker(index, label, name, mapPoint.lat, mapPoint.lng)
                    } else {
                        null
                    }
                } else {
                    null
                }
                if (marker != null) {
                    markers.add(marker)
                }
            }
            var points: List<XpMapPoint>?
            if (roadMap != null) {
                // Road points are used only when roadMap belongs to this day and this segment.
                // Otherwise the route gets an empty point list.
                if (roadMap.dayId != day.dayId || roadMap.segmentKey != segment.segmentKey) {
                    mapArg = null
                }
                points = mapArg?.points
            } else {
                points = null
            }
            val noSegments = emptyList<Nothing>()
            if (points == null) {
                points = noSegments
            }
            // The ":road" suffix gives the key a different value once road points are present.
            val roadSuffix = if (points.isEmpty()) "" else ":road"
            val dayKey: Any = day.dayId ?: day.index
            val segmentKey = segment.segmentKey ?: (segment.fromStop.toString() + ":" + segment.toStop)
            // The key falls back to day.index and to "from:to" when ids are missing. Example:
            // dayId "d1", no segmentKey, stops 0→2, with road points gives "segment:d1:0:2:road".
            val key = "segment:" + dayKey + ":" + segmentKey + roadSuffix
            // Unlike the map key, the route key has no from:to fallback, so a segment without
            // segmentKey gets a route keyed by the empty string.
            val routeKey = segment.segmentKey ?: empty
            // Exactly one RouteSegment is built, even when points is empty.
            val segments = listOf(RouteSegment(routeKey, points))
            val mapData = MapData(key, markers, noSegments, segments)
            // The header slot receives both resolved names and mapData. The actions slot receives
            // the two stops, onNavigate and toName.
            ThreeSlotScaffold(
                modifier,
                ComposableBlocks.remember(424172131, composer, MapDataSlot(mapData, cameraState, 1)),
                ComposableBlocks.remember(
                    -461258705, composer,
                    SegmentHeaderSlot(fromName, toName, onClose, onPresentationArg, fullScreenArg, presented, mapData)
                ),
                ComposableBlocks.remember(-1796632434, composer, ActionsSlot(fromStop, toStop, onNavigate, toName, 4)),
                composer, ((changed shr 9) and 0xe) or 0xdb0
            )
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = SegmentMapContentRestart(
                    day, segment, modifier, onClose, onNavigate, mapState, presented, roadMap, onPresentationArg,
                    fullScreenArg, localizedName, changed, changed1, default
                )
            }
        }

        /**
         * Shows a segment's map in a modal bottom sheet. The sheet content block receives every
         * argument plus the resolved camera options.
         */
        @JvmStatic
        fun SegmentMapSheet(
            day: XpCanvasDay,
            segment: XpRbSegment?,
            onDismiss: () -> Unit,
            onNavigate: (Any?) -> Any?,
            mapState: MapDisplayOptions?,
            presented: Boolean,
            roadMap: XpJalvenorMap?,
            localizedName: ((String?) -> String?)?,
            composer: Composer,
            changed: Int,
            default: Int
        ) {
            var cameraState = mapState
            composer.startRestartGroup(1863005225)
            val dirty = if ((changed and 0xe) == 0) (if (composer.changed(day)) 4 else 2) or changed else changed
            var dirty2 = (if ((changed and 0x70) == 0) dirty or (if (composer.changed(segment)) 32 else 16) else dirty) or 0x80
            if ((changed and 0x1c00) == 0) {
                dirty2 = dirty2 or (if (composer.changedInstance(onDismiss)) 2048 else 1024)
            }
            if ((changed and 0xe000) == 0) {
                dirty2 = dirty2 or (if (composer.changedInstance(onNavigate)) 16384 else 8192)
            }
            if ((changed and 0x70000) == 0) {
                dirty2 = dirty2 or (if (composer.changed(mapState)) 131072 else 65536)
            }
            val defaultPresented = default and 0x40
            var presentedArg = presented
            if (defaultPresented != 0) {
                dirty2 = dirty2 or 0x180000
            } else if ((changed and 0x380000) == 0) {
                dirty2 = dirty2 or (if (composer.changedBoolean(presented)) 1048576 else 524288)
            }
            val defaultMap = default and 0x80
            var mapArg = roadMap
            if (defaultMap != 0) {
                dirty2 = dirty2 or 0xc00000
            } else if ((changed and 0x1c00000) == 0) {
                dirty2 = dirty2 or (if (composer.changed(roadMap)) 8388608 else 4194304)
            }
            // Default bits 0x40, 0x80 and 0x100 mark presented, roadMap and localizedName as
            // omitted. Each set bit writes 6 into its slot.
            val defaultLookup = default and 0x100
            var nameLookup = localizedName
            if (defaultLookup != 0) {
                dirty2 = dirty2 or 0x6000000
            } else if ((changed and 0xe000000) == 0) {
                dirty2 = dirty2 or (if (composer.changedInstance(localizedName)) 67108864 else 33554432)
            }
            // 38347922 is 2 repeated in nine slots. The or 0x80 above fixes the third slot at 2.
            if ((dirty2 and 0xb6db6db) == 38347922 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                if (defaultPresented != 0) {
                    presentedArg = false
                }
                if (defaultMap != 0) {
                    mapArg = null
                }
                if (defaultLookup != 0) {
                    nameLookup = DefaultNameLookups.segmentSheet
                }
                composer.startReplaceGroup(1369934462)
                if (mapState == null) {
                    composer.startReplaceGroup(1369934477)
                    var remembered = composer.rememberedValue()
                    if (remembered === ComposerEmpty.EMPTY) {
                        remembered = MapDisplayOptions(null)
                        composer.updateRememberedValue(remembered)
                    }
                    cameraState = remembered as MapDisplayOptions
                    composer.end(false)
                }
                composer.end(false)
                // ((dirty2 shr 9) and 0xe) moves onDismiss's slot, bits 10–12, into the sheet's
                // first slot, the one for its onDismiss argument.
                BottomSheets.modalBottomSheet(
                    onDismiss, null, BottomSheets.rememberSheetState(null, composer, 6, 2), Float.NaN, null,
                    0L, 0L, 0.0f, 0L, null, SheetSlots.segmentHandle, null,
                    ComposableBlocks.remember(
                        -1646465812, composer,
                        MapSheetSlot(day, segment, onDismiss, onNavigate, cameraState, presentedArg, mapArg, nameLookup)
                    ),
                    composer, ((dirty2 shr 9) and 0xe) or 0x30000c00, 2546
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                // The replay gets mapState, so a null mapState falls back to the remembered
                // options again.
                scope.updateBlock = SegmentSheetRestart(
                    day, segment, onDismiss, onNavigate, mapState, presentedArg, mapArg, nameLookup, changed, default
                )
            }
        }

        /**
         * Emits one layout node with SimpleBoxPolicy as its measure policy, the materialized
         * modifier and the given content.
         */
        @JvmStatic
        fun SimpleBox(modifier: UiModifier?, content: ComposableBlock?, composer: Composer, changed: Int) {
            composer.startRestartGroup(-2105228848)
            // Only the modifier is compared. The content is passed with a fixed changed word of 6.
            if ((((if (composer.changed(modifier)) 4 else 2) or changed) and 0x13) == 18 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                // The node steps run in a fixed order: start the node, create or reuse it, set the
                // measure policy, the local map, the key hash and the modifier, then run the
                // content.
                val policy = SimpleBoxPolicy.INSTANCE
                val hash = composer.compoundKeyHash
                val locals = composer.currentLocalMap()
                // The modifier is materialized before startNode, so the node receives the
                // materialized form through setModifier.
                val materialized = ModifierMaterializer.materialize(composer, modifier)
                val factory = NodeSetters.constructor
                composer.startNode()
                // inserting is true when this position is composed for the first time, so a node
                // is created. On later passes, the node already there is reused.
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                ComposeRuntime.updateNode(composer, policy, NodeSetters.setMeasurePolicy)
                ComposeRuntime.updateNode(composer, locals, NodeSetters.setLocalMap)
                val setHash = NodeSetters.setKeyHash
                // The key hash is written only on insert or when the remembered value differs from
                // compoundKeyHash, so an unchanged position does not rewrite it.
                if (composer.inserting || composer.rememberedValue() != hash) {
                    ComposeOps.setCompositeKeyHash(hash, composer, hash, setHash)
                }
                ComposeRuntime.updateNode(composer, materialized, NodeSetters.setModifier)
                // content runs with a fixed changed word of 6, and this is the last node step
                // after startNode.
                ComposeOps.invokeContentAndEnd(6, composer, content, true)
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = SimpleBoxRestart(modifier, content, changed)
            }
        }

        /**
         * Emits one layout node with PopupLayoutPolicy, in the same step order as SimpleBox, but
         * content's changed word comes from dirty.
         */
        @JvmStatic
        fun PopupBox(modifier: UiModifier?, content: ComposableBlock?, composer: Composer, changed: Int) {
            composer.startRestartGroup(-1177876616)
            // Only two slots: modifier under mask 6 and content under 0x30. The skip mask 0x13
            // adds bit 0, and 18 is 2 in both slots.
            var dirty = if ((changed and 6) == 0) (if (composer.changed(modifier)) 4 else 2) or changed else changed
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.changedInstance(content)) 32 else 16)
            }
            if ((dirty and 0x13) == 18 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                val policy = PopupLayoutPolicy.INSTANCE
                val hash = composer.compoundKeyHash
                val locals = composer.currentLocalMap()
                val materialized = ModifierMaterializer.materialize(composer, modifier)
                val factory = NodeSetters.constructor
                // This reduces to (dirty shr 3) and 0xe once shifted back on the next call: the
                // content slot's state becomes the content's own changed word. Example: with dirty
                // = 0x22 (content changed), the content receives 4.
                val nodeChanged = (((((dirty shl 3) and 0x70) or (((dirty shr 3) and 0xe) or 0x180)) shl 6) and 0x380) or 6
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                ComposeRuntime.updateNode(composer, policy, NodeSetters.setMeasurePolicy)
                ComposeRuntime.updateNode(composer, locals, NodeSetters.setLocalMap)
                val setHash = NodeSetters.setKeyHash
                if (composer.inserting || composer.rememberedValue() != hash) {
                    ComposeOps.setCompositeKeyHash(hash, composer, hash, setHash)
                }
                ComposeRuntime.updateNode(composer, materialized, NodeSetters.setModifier)
                ComposeOps.invokeContentAndEnd((nodeChanged shr 6) and 0xe, composer, content, true)
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = PopupBoxRestart(changed, 18, modifier, content)
            }
        }

        /**
         * Mirrors sizeBitsFor: the constraint's bit count picks the other dimension's budget, and
         * each result is one below that budget's threshold, so sizeBitsFor of the result gives
         * exactly the paired count. Example: sizeBitsFor(0x3FFFE) is 18.
         */
        @JvmStatic
        fun maxConstraintFor(constraint: Int): Int {
            // Largest value the other dimension may take once this one is known. Bit counts pair
            // up to a total of 31: 13↔18, 15↔16, 16↔15, 18↔13. Example: a constraint of 5000
            // allows the other side up to 0x3FFFE (262142). A constraint of 0x3FFFF or more cannot
            // be represented at all.
            return when {
                constraint < 0x1FFF -> 0x3FFFE
                constraint < 0x7FFF -> 0xFFFE
                constraint < 0xFFFF -> 0x7FFE
                constraint < 0x3FFFF -> 0x1FFE
                else -> throw IllegalArgumentException("Can't represent a size of $constraint in Constraints")
            }
        }

        /**
         * Example: "hello" with the caret at 5 gives selectionStart and selectionEnd 5,
         * partialEndOffset 5 and flags 1.
         */
        @JvmStatic
        fun toExtractedTextCopy(value: TextFieldValue): ExtractedText {
            // Builds the same full-text snapshot as toExtractedText.
            val result = ExtractedText()
            val text = value.annotated.text
            result.text = text
            result.startOffset = 0
            result.partialEndOffset = text.length
            result.partialStartOffset = -1
            val selection = value.selection
            result.selectionStart = PackedRangeUtils.min(selection)
            result.selectionEnd = PackedRangeUtils.max(selection)
            result.flags = if (!value.annotated.text.contains('\n')) 1 else 0
            return result
        }

        @JvmStatic
        fun sizeBitsFor(size: Int): Int {
            // Bits needed for a size. Each threshold is one below a power of two. Examples: 8190 →
            // 13, 8191 → 15, 40000 → 16, 262142 → 18. Anything larger gives 255, which no pairing
            // can fit into 31 bits.
            return when {
                size < 0x1FFF -> 13
                size < 0x7FFF -> 15
                size < 0xFFFF -> 16
                size < 0x3FFFF -> 18
                else -> 255
            }
        }

        @JvmStatic
        fun <T : Any> castProxy(type: Class<T>, handler: InvocationHandler?): T? {
            // A null handler gives null, not a proxy. type must be an interface, as Proxy
            // requires.
            if (handler == null) {
                return null
            }
            // The proxy is defined in JalvenorHelpers' class loader, so type must be visible from
            // that loader. type.cast then narrows the result to T.
            return type.cast(
                Proxy.newProxyInstance(
                    JalvenorHelpers::class.java.classLoader,
                    arrayOf<Class<*>>(type),
                    handler
                )
            )
        }

        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            // Unlike checkIndexBounds, index == size throws here.
            if (index < 0 || index >= size) {
                // Example: with size 3, indices 0 to 2 pass and 3 throws. With size 0, every index
                // throws.
                throw IndexOutOfBoundsException("index: $index, size: $size")
            }
        }
    }
}
