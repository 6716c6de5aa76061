/*
 * Independent helpers kept together in one companion object: rounded-rectangle and clipping
 * helpers for Compose graphics, stream copying, surrounding text for an EditorInfo, continuation
 * wrappers, pinnable-item and lazy-grid support, pointer-gesture loops, a wait for a started
 * lifecycle, a byte-string trie encoder, cache header merging and a lookup of a system emoji font
 * provider. The only shared state is mainThreadCheckEnabled, which must be set before
 * checkMainThread is first called. A few methods build on others here: readAllBytes on copyStream,
 * setInitialSurroundingText on setSurroundingText, combineHeaders on isEndToEnd, forEachGesture on
 * waitForAllPointersUp, and buildTrie on itself for each child node.
 */
package app.canvas

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.layout.IntervalList
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.LocalPinnableContainer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.core.provider.FontRequest
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavGraphNavigator
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.DialogNavigator

import app.jalvenor.LifecycleEffect
import app.jalvenor.RecognitionState
import app.jalvenor.SettingsOpener
import app.jalvenor.VoiceRecorderController

import com.ixtanor.core.shared.CoreErrorCategory

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Collections
import java.util.Objects

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine

import app.net.Headers
import okio.Buffer
import okio.ByteString

// The library helpers R8 merged into TripUiUtils. The trip-create screen's parts (TripCreationEffects,
// VoiceTripCreationScreen, TripCreationError, TripCreationWaiting) and the destination dialog
// TripCreationScreen are in src/main/java/app/canvas/TripUiUtils.kt.
public abstract class TripUiUtils {

    public abstract fun applyFirstFlag(value: Boolean)

    public abstract fun applySecondFlag(value: Boolean)

    public companion object {
        /** Whether [checkMainThread] enforces the main thread; must be set before the first check. */
        @JvmField
        public var mainThreadCheckEnabled: Boolean? = null

        // True only when all eight radius components, x and y of every corner, equal topLeft.x, so
        // every corner is circular with one shared radius. For example, four corners of (4, 4)
        // give true, while a single corner of (4, 6) or of (3, 3) gives false.
        @JvmStatic
        public fun isSimple(roundRect: RoundRect): Boolean {
            val topLeft = roundRect.topLeftCornerRadius
            val topRight = roundRect.topRightCornerRadius
            val bottomRight = roundRect.bottomRightCornerRadius
            val bottomLeft = roundRect.bottomLeftCornerRadius
            return topLeft.x == topLeft.y &&
                topLeft.x == topRight.x && topLeft.x == topRight.y &&
                topLeft.x == bottomRight.x && topLeft.x == bottomRight.y &&
                topLeft.x == bottomLeft.x && topLeft.x == bottomLeft.y
        }

        // The initial capacity is the larger of 8192 and available(), so an unknown or small
        // estimate still starts with an 8 KB buffer. Bytes are read until end of stream through
        // copyStream; the stream is not closed here.
        @JvmStatic
        @Throws(IOException::class)
        public fun readAllBytes(stream: InputStream): ByteArray {
            val output = ByteArrayOutputStream(max(8192, stream.available()))
            copyStream(stream, output)
            return output.toByteArray()
        }

        // On API 30 and above the platform method stores the text. Below that, the text and
        // selection go into extras through setSurroundingText, with null text and offsets 0 and 0
        // when the selection lies outside the text or the input is a password type. The selection
        // is first ordered so that start is not above end: selStart 10 with selEnd 4 gives start 4
        // and end 10.
        @JvmStatic
        public fun setInitialSurroundingText(info: EditorInfo, text: CharSequence) {
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= 30) {
                info.setInitialSurroundingText(text)
                return
            }
            if (sdkInt >= 30) {
                info.setInitialSurroundingText(text)
                return
            }
            val selStart = info.initialSelStart
            val selEnd = info.initialSelEnd
            val start = if (selStart > selEnd) selEnd else selStart
            val end = if (selStart <= selEnd) selEnd else selStart
            val length = text.length
            // A negative start or an end past the text cannot be placed, so only null text with
            // zero offsets is stored.
            if (start < 0 || end > length) {
                setSurroundingText(info, null, 0, 0)
                return
            }
            // Text, web and number password inputs never expose their content.
            val inputClass = info.inputType and 0xfff
            if (inputClass == 129 || inputClass == 225 || inputClass == 18) {
                setSurroundingText(info, null, 0, 0)
                return
            }
            // Text of 2048 characters or fewer is stored whole, with the selection offsets
            // unchanged.
            if (length <= 2048) {
                setSurroundingText(info, text, start, end)
                return
            }
            // Trim the text around the selection to at most 2048 characters.
            val selectionLength = end - start
            // A selection longer than 1024 characters is left out of the kept text, and the parts
            // before and after it are joined around a collapsed cursor instead.
            val keptSelectionLength = if (selectionLength > 1024) 0 else selectionLength
            val textAfterLength = text.length - end
            val budget = 2048 - keptSelectionLength
            // The part before the selection may claim up to 80% of the budget, the part after gets
            // what remains, and the part before then takes anything the part after did not use.
            // For example, 5000 characters with the cursor at 3000: budget 2048, before share
            // min(3000, 1638) = 1638, after = min(2000, 410) = 410, before = min(3000, 1638) =
            // 1638, beforeStart 1362, so 2048 characters are kept with the cursor at 1638.
            var afterLength = min(textAfterLength, budget - min(start, (budget * 0.8).toInt()))
            var beforeLength = min(start, budget - afterLength)
            var beforeStart = start - beforeLength
            // A low surrogate as the first kept character means its high half was cut off, so it
            // is dropped to keep no half pair.
            if (Character.isLowSurrogate(text[beforeStart])) {
                beforeStart++
                beforeLength--
            }
            // Likewise a high surrogate as the last kept character has lost its low half, so it is
            // dropped from the end.
            if (Character.isHighSurrogate(text[end + afterLength - 1])) {
                afterLength--
            }
            // The stored selection runs from beforeLength to beforeLength plus the kept selection;
            // when the selection was left out both offsets are equal.
            val newSelectionEnd = beforeLength + keptSelectionLength
            val newLength = newSelectionEnd + afterLength
            // A kept selection allows one contiguous slice; a dropped one needs the before and
            // after parts joined with TextUtils.concat.
            val surroundingText = if (keptSelectionLength != selectionLength) {
                TextUtils.concat(
                    text.subSequence(beforeStart, beforeStart + beforeLength),
                    text.subSequence(end, afterLength + end)
                )
            } else {
                text.subSequence(beforeStart, newLength + beforeStart)
            }
            setSurroundingText(info, surroundingText, beforeLength, newSelectionEnd)
        }

        // Stores the text and selection offsets in info.extras under the EditorInfoCompat keys,
        // creating the bundle when extras is null. The text is copied into a
        // SpannableStringBuilder, so later edits to the caller's text do not change what is
        // stored; null text is stored as null.
        @JvmStatic
        public fun setSurroundingText(info: EditorInfo, text: CharSequence?, selectionHead: Int, selectionEnd: Int) {
            if (info.extras == null) {
                info.extras = Bundle()
            }
            val copy = if (text != null) SpannableStringBuilder(text) else null
            info.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", copy)
            info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionHead)
            info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd)
        }

        // Wraps completion in r3.d_2 when its context is EmptyCoroutineContext and in r3.e_2 with
        // that context otherwise, then calls block with receiver and the wrapped continuation and
        // returns whatever block returns.
        @JvmStatic
        public fun invokeWithWrappedCompletion(
            block: Function2<Any?, Continuation<Any?>, Any?>,
            receiver: Any?,
            completion: Continuation<Any?>
        ): Any? {
            val context = completion.context
            val wrapped: Continuation<Any?> =
                if (context === EmptyCoroutineContext) r3.d_2(completion) else r3.e_2(completion, context)
            return block.invoke(receiver, wrapped)
        }

        // The brush is a SolidColor, so the whole stroke has one color.
        @JvmStatic
        public fun solidBorder(width: Dp, color: Color): BorderStroke {
            return BorderStroke(width, SolidColor(color))
        }

        // Keeps one w.F per key and pinnedItemList, sets its c to index on every composition and
        // provides it as LocalPinnableContainer to content. When the surrounding container
        // changes, the new one is stored in f; if d is above zero, b() is called on the container
        // stored in e, a() on the new one, and e is set to it. On disposal b() is called on the
        // item.
        @Composable
        @JvmStatic
        public fun PinnableItem(key: Any?, index: Int, pinnedItemList: w.G, content: @Composable () -> Unit) {
            val pinnableItem = remember(key, pinnedItemList) { w.F(key, pinnedItemList) }
            val parentHandleState = pinnableItem.e
            val parentState = pinnableItem.f
            pinnableItem.c.intValue = index
            // The cast requires the surrounding LocalPinnableContainer to be a w.F or null.
            val parent = LocalPinnableContainer.current as w.F?
            Snapshot.withoutReadObservation {
                if (parent !== parentState.value) {
                    parentState.value = parent
                    if (pinnableItem.d.intValue > 0) {
                        (parentHandleState.value as w.F?)?.b()
                        parent?.a()
                        parentHandleState.value = parent
                    }
                }
            }
            DisposableEffect(pinnableItem) {
                onDispose { pinnableItem.b() }
            }
            CompositionLocalProvider(LocalPinnableContainer provides pinnableItem, content = content)
        }

        // Lays out a vertically scrolling lazy grid. The columns, padding and horizontal
        // arrangement go into GridSlotsCalculator, and the result of v.e_2 on it is passed to
        // LazyGrid together with every other argument unchanged.
        @Composable
        @JvmStatic
        public fun VerticalLazyGrid(
            columns: GridCells,
            modifier: Modifier,
            state: LazyGridState = rememberLazyGridState(),
            contentPadding: PaddingValues = PaddingValues(0.dp),
            verticalArrangement: Arrangement.Vertical,
            horizontalArrangement: Arrangement.Horizontal,
            flingBehavior: FlingBehavior = ScrollableDefaults.flingBehavior(),
            userScrollEnabled: Boolean = true,
            content: LazyGridScope.() -> Unit
        ) {
            // The slot calculation is rebuilt only when columns, padding or arrangement changes.
            val slots = remember(columns, contentPadding, horizontalArrangement) {
                v.e_2(GridSlotsCalculator(contentPadding, columns, horizontalArrangement))
            }
            LazyGrid(
                modifier, state, slots, contentPadding, flingBehavior, userScrollEnabled,
                verticalArrangement, horizontalArrangement, content
            )
        }

        // Uses one radius for all four corners, copied from cornerRadius's x and y, so isSimple
        // holds for the result exactly when x equals y.
        @JvmStatic
        public fun roundRect(left: Float, top: Float, right: Float, bottom: Float, cornerRadius: CornerRadius): RoundRect {
            val radius = CornerRadius(cornerRadius.x, cornerRadius.y)
            return RoundRect(left, top, right, bottom, radius, radius, radius, radius)
        }

        /** Returns the index of the interval that contains [index]. */
        @JvmStatic
        public fun findIntervalIndex(index: Int, intervals: MutableVector<IntervalList.Interval<*>>): Int {
            // Binary search over intervals sorted by startIndex for the one whose range holds
            // index. For starts [0, 5, 9] and index 7: mid 1 has start 5 below 7, low becomes 2,
            // and 7 is below the start 9 at that position, so 1 is returned. Index 9 instead moves
            // low to 2, the loop ends and 2 is returned.
            var high = intervals.size - 1
            var low = 0
            while (low < high) {
                val mid = (high - low) / 2 + low
                val content = intervals.content
                val start = content[mid]!!.startIndex
                if (start == index) {
                    return mid
                }
                if (start >= index) {
                    high = mid - 1
                    continue
                }
                low = mid + 1
                // low is at most high here, so content[low] exists; when index lies before that
                // interval's start, mid already holds it and the search stops early.
                if (index < content[low]!!.startIndex) {
                    return mid
                }
            }
            return low
        }

        /** Splits the available size into [slotCount] cells, spreading the remainder over the first cells. */
        @JvmStatic
        public fun calculateCellSizes(availableSize: Int, slotCount: Int, spacing: Int): ArrayList<Int> {
            // The spacing between cells is taken off first, then the rest is split evenly, with
            // the first remainder cells one unit wider. For example, 101 with 3 slots and spacing
            // 8: usable 85, cell 28, remainder 1, giving [29, 28, 28]. slotCount must be positive,
            // as 0 makes the division throw.
            val usableSize = availableSize - (slotCount - 1) * spacing
            val cellSize = usableSize / slotCount
            val remainder = usableSize % slotCount
            val sizes = ArrayList<Int>(slotCount)
            for (i in 0 until slotCount) {
                sizes.add((if (i < remainder) 1 else 0) + cellSize)
            }
            return sizes
        }

        @JvmStatic
        public fun createNavController(context: Context): NavHostController {
            // Adds the navigators for nested graphs, composable destinations and dialogs to a new
            // controller; the graph navigator is given the provider itself.
            val navController = NavHostController(context)
            val provider = navController.navigatorProvider
            provider.addNavigator(ComposeNavGraphNavigator(provider))
            navController.navigatorProvider.addNavigator(ComposeNavigator())
            navController.navigatorProvider.addNavigator(DialogNavigator())
            return navController
        }

        // Returns at once when no pointer in the current event is pressed; otherwise waits through
        // Final-pass events, which reach this handler after the other passes, until none is
        // pressed.
        @JvmStatic
        public suspend fun AwaitPointerEventScope.waitForAllPointersUp() {
            var changes = currentEvent.changes
            while (changes.any { it.pressed }) {
                changes = awaitPointerEvent(PointerEventPass.Final).changes
            }
        }

        @JvmStatic
        public suspend fun forEachGesture(scope: PointerInputScope, block: suspend AwaitPointerEventScope.() -> Unit) {
            // The caller's context is captured before entering the pointer scope, so the loop
            // checks the caller's job. Each round runs block, then waits for every pointer to lift
            // before the next round; an exception from block ends the loop and propagates.
            val context = coroutineContext
            scope.awaitPointerEventScope {
                while (context.isActive) {
                    block()
                    waitForAllPointersUp()
                }
            }
        }

        /** Suspends until [lifecycle] is at least started. */
        @JvmStatic
        public suspend fun awaitStarted(lifecycle: Lifecycle) {
            // When the lifecycle is already started, returns without registering an observer.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                return
            }
            var observer: LifecycleObserver? = null
            try {
                // Every lifecycle event rechecks the state, and continuation.isActive keeps it
                // from resuming twice or after cancellation. If STARTED is never reached, the call
                // stays suspended until its coroutine is cancelled.
                suspendCancellableCoroutine<Unit> { continuation ->
                    val startObserver = LifecycleEventObserver { _, _ ->
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && continuation.isActive) {
                            continuation.resume(Unit)
                        }
                    }
                    observer = startObserver
                    lifecycle.addObserver(startObserver)
                }
            } finally {
                // The observer is removed after a resume, a cancellation or an exception alike.
                val current = observer
                if (current != null) {
                    lifecycle.removeObserver(current)
                }
            }
        }

        /**
         * Writes the trie node for [byteStrings] in [fromIndex] until [toIndex], all sharing the
         * first [byteStringOffset] bytes, into [node].
         */
        @JvmStatic
        public fun buildTrie(
            nodeOffset: Long,
            node: Buffer,
            byteStringOffset: Int,
            byteStrings: ArrayList<ByteString>,
            fromIndex: Int,
            toIndex: Int,
            indexes: ArrayList<Int>
        ) {
            // The range must be non-empty and every string at least byteStringOffset long. Strings
            // with the same byte at this offset must be adjacent, as in a sorted list, since both
            // node kinds read the first and last strings and group neighbours. The node is written
            // as 32-bit ints; nonnegative values are entries of indexes, and a negative value is
            // the negated int position of a child node counted from nodeOffset.
            require(fromIndex < toIndex) { "Failed requirement." }
            for (i in fromIndex until toIndex) {
                require(byteStrings[i].size >= byteStringOffset) { "Failed requirement." }
            }
            var from = fromIndex
            var first = byteStrings[from]
            val last = byteStrings[toIndex - 1]
            var prefixIndex = -1
            // A string that ends exactly at the offset is a prefix of the rest; its index becomes
            // this node's prefixIndex and it leaves the range. Otherwise prefixIndex stays -1.
            if (byteStringOffset == first.size) {
                prefixIndex = indexes[from]
                from++
                first = byteStrings[from]
            }
            // Where the first and last strings differ at the offset, a select node branches;
            // otherwise all strings share that byte and a scan node follows.
            if (first[byteStringOffset] != last[byteStringOffset]) {
                // Select node: one branch per distinct byte at this offset.
                var selectChoiceCount = 1
                for (i in from + 1 until toIndex) {
                    if (byteStrings[i - 1][byteStringOffset] != byteStrings[i][byteStringOffset]) {
                        selectChoiceCount++
                    }
                }
                // Children start after this node's header of 2 ints plus one byte and one
                // reference per choice, counted in ints from nodeOffset. For example, an empty
                // node at nodeOffset 0 with 3 choices places its children at int 8.
                val childNodesOffset = node.size / 4 + nodeOffset + 2 + selectChoiceCount * 2
                node.writeInt(selectChoiceCount)
                node.writeInt(prefixIndex)
                for (i in from until toIndex) {
                    val rangeByte = byteStrings[i][byteStringOffset]
                    if (i == from || rangeByte != byteStrings[i - 1][byteStringOffset]) {
                        node.writeInt(rangeByte.toInt() and 0xff)
                    }
                }
                val childNodes = Buffer()
                var rangeStart = from
                while (rangeStart < toIndex) {
                    val rangeByte = byteStrings[rangeStart][byteStringOffset]
                    var rangeEnd = toIndex
                    for (i in rangeStart + 1 until toIndex) {
                        if (rangeByte != byteStrings[i][byteStringOffset]) {
                            rangeEnd = i
                            break
                        }
                    }
                    // A branch holding one string that ends right after this byte stores that
                    // string's index inline; any other branch gets a negative reference and is
                    // built recursively one byte further on in childNodes.
                    if (rangeStart + 1 == rangeEnd && byteStringOffset + 1 == byteStrings[rangeStart].size) {
                        node.writeInt(indexes[rangeStart])
                    } else {
                        // childNodes.size / 4 counts the ints already written for earlier
                        // branches, so each reference points past its siblings.
                        node.writeInt((childNodes.size / 4 + childNodesOffset).toInt() * -1)
                        buildTrie(childNodesOffset, childNodes, byteStringOffset + 1, byteStrings, rangeStart, rangeEnd, indexes)
                    }
                    rangeStart = rangeEnd
                }
                node.writeAll(childNodes)
                return
            }
            // Scan node: bytes shared by every string in the range.
            val scanLimit = min(first.size, last.size)
            var scanByteCount = 0
            var i = byteStringOffset
            while (i < scanLimit && first[i] == last[i]) {
                scanByteCount++
                i++
            }
            // The header is 2 ints, then one int per shared byte and one final int for either an
            // index or a child reference. For example, 3 shared bytes in an empty node at
            // nodeOffset 0 put the child at int 6.
            val childNodesOffset = node.size / 4 + nodeOffset + 2 + scanByteCount + 1L
            // A negative count marks a scan node, as opposed to the positive choice count of a
            // select node.
            node.writeInt(-scanByteCount)
            node.writeInt(prefixIndex)
            val scanEnd = byteStringOffset + scanByteCount
            for (j in byteStringOffset until scanEnd) {
                node.writeInt(first[j].toInt() and 0xff)
            }
            // A single string left in the range must end exactly where the scan ends; its index is
            // then the final int.
            if (from + 1 == toIndex) {
                check(scanEnd == byteStrings[from].size) { "Check failed." }
                node.writeInt(indexes[from])
                return
            }
            val childNodes = Buffer()
            // childNodes is still empty, so this reference is simply the negated childNodesOffset.
            node.writeInt((childNodes.size / 4 + childNodesOffset).toInt() * -1)
            buildTrie(childNodesOffset, childNodes, scanEnd, byteStrings, from, toIndex, indexes)
            node.writeAll(childNodes)
        }

        // Throws IllegalStateException on any thread when mainThreadCheckEnabled was never set.
        // When it is true, a call from a thread whose looper is not the main looper, including a
        // thread with no looper, throws the result of D0.e_2 with " interactions should happen on
        // the UI thread." appended to message; when false, nothing is checked.
        @JvmStatic
        public fun checkMainThread(message: String) {
            val enabled = mainThreadCheckEnabled
                ?: throw IllegalStateException("ThreadUtils isn't correctly initialised")
            if (enabled && Looper.myLooper() != Looper.getMainLooper()) {
                throw D0.e_2(message + " interactions should happen on the UI thread.", 0)
            }
        }

        // Clips the content to shape through a graphics layer.
        @JvmStatic
        public fun withShapeClip(modifier: Modifier, shape: Shape): Modifier {
            return modifier.graphicsLayer(shape = shape, clip = true)
        }

        // Clips to the layer's bounds, using graphicsLayer's default rectangular shape.
        @JvmStatic
        public fun withBoundsClip(modifier: Modifier): Modifier {
            return modifier.graphicsLayer(clip = true)
        }

        /** Merges cached response headers with the headers of a conditional network response. */
        @JvmStatic
        public fun combineHeaders(cachedHeaders: Headers, networkHeaders: Headers): Headers {
            val result = Headers.Builder()
            // A cached header is dropped when it is a Warning whose value starts with "1". Other
            // cached fields are kept when they are Content-Length, Content-Encoding or
            // Content-Type, when they are hop-by-hop, or when the network response lacks them. For
            // example, cached "ETag: a" with network "ETag: b" leaves only "b", cached "Warning:
            // 110 x" is dropped, and cached "Warning: 299 x" survives if the network sends no
            // Warning.
            for (index in 0 until cachedHeaders.size) {
                val fieldName = cachedHeaders.name(index)
                val value = cachedHeaders.value(index)
                if ((!"Warning".equals(fieldName, ignoreCase = true) || !value.startsWith("1")) &&
                    ("Content-Length".equals(fieldName, ignoreCase = true) ||
                        "Content-Encoding".equals(fieldName, ignoreCase = true) ||
                        "Content-Type".equals(fieldName, ignoreCase = true) ||
                        !isEndToEnd(fieldName) ||
                        networkHeaders[fieldName] == null)
                ) {
                    result.addUnsafeNonAscii(fieldName, value)
                }
            }
            // The network response adds only end-to-end fields other than the three content
            // headers, so the cached body's length, encoding and type stay; its fields are
            // appended after the kept cached ones.
            for (index in 0 until networkHeaders.size) {
                val fieldName = networkHeaders.name(index)
                if (!"Content-Length".equals(fieldName, ignoreCase = true) &&
                    !"Content-Encoding".equals(fieldName, ignoreCase = true) &&
                    !"Content-Type".equals(fieldName, ignoreCase = true) &&
                    isEndToEnd(fieldName)
                ) {
                    result.addUnsafeNonAscii(fieldName, networkHeaders.value(index))
                }
            }
            return result.build()
        }

        @JvmStatic
        @Throws(IOException::class)
        public fun copyStream(input: InputStream, out: OutputStream) {
            // Copies in 8 KB chunks until read returns -1; a read of 0 bytes just loops again.
            // Neither stream is flushed or closed.
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read >= 0) {
                out.write(buffer, 0, read)
                read = input.read(buffer)
            }
        }

        /** Finds the first system-installed emoji font provider, if any. */
        @JvmStatic
        public fun findEmojiFontProvider(context: Context): o1.r_2? {
            val packageManager = context.packageManager
            Objects.requireNonNull(packageManager, "Package manager required to locate emoji font provider")
            val intent = Intent("androidx.content.action.LOAD_EMOJI_FONT")
            var providerInfo: ProviderInfo? = null
            // Content providers answering LOAD_EMOJI_FONT are checked in query order; entries
            // without providerInfo are skipped, and the first one in a system app wins.
            for (resolveInfo in packageManager.queryIntentContentProviders(intent, 0)) {
                val info = resolveInfo.providerInfo ?: continue
                val applicationInfo = info.applicationInfo
                if (applicationInfo != null &&
                    (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                ) {
                    providerInfo = info
                    break
                }
            }
            val fontRequest: FontRequest? = if (providerInfo != null) {
                try {
                    val authority = providerInfo.authority
                    val packageName = providerInfo.packageName
                    // The provider package's signatures become the FontRequest's single
                    // certificate set; a package that cannot be found is logged with Log.wtf and
                    // yields null.
                    val signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
                    val certificates = ArrayList<ByteArray>()
                    for (signature in signatures) {
                        certificates.add(signature.toByteArray())
                    }
                    FontRequest(authority, packageName, "emojicompat-emoji-font", Collections.singletonList(certificates))
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.wtf("emoji2.text.DefaultEmojiConfig", e)
                    null
                }
            } else {
                null
            }
            // Null when no system provider exists or its package lookup failed; otherwise the
            // request is passed to o1.q_2 and wrapped in o1.r_2.
            return if (fontRequest != null) o1.r_2(o1.q_2(context, fontRequest)) else null
        }

        // Uses block's own create when block is an s3.a_2; otherwise wraps it with r3.b_2 when
        // completion's context is EmptyCoroutineContext, and with r3.c_2 and that context
        // otherwise.
        @JvmStatic
        public fun createUninterceptedCoroutine(
            receiver: Continuation<Any?>,
            completion: Continuation<Any?>,
            block: Function2<Any?, Continuation<Any?>, Any?>
        ): Continuation<Any?> {
            if (block is s3.a_2) {
                return block.create(receiver, completion)
            }
            val context = completion.context
            if (context === EmptyCoroutineContext) {
                return r3.b_2(completion, receiver, block)
            }
            return r3.c_2(completion, context, block, receiver)
        }

        // Returns the n1.a_2 kept as a tag on view, creating and storing one on the first call, so
        // each later call for the same view returns that instance.
        @JvmStatic
        public fun poolingContainerListeners(view: View): n1.a_2 {
            var holder = view.getTag(2131230808) as n1.a_2?
            if (holder == null) {
                holder = n1.a_2()
                view.setTag(2131230808, holder)
            }
            return holder
        }

        // Returns the result of intercepted() when the continuation is an s3.c_2 and that result
        // is non-null; any other continuation comes back unchanged.
        @JvmStatic
        public fun interceptedContinuation(continuation: Continuation<Any?>): Continuation<Any?> {
            val impl = continuation as? s3.c_2
            if (impl != null) {
                val intercepted = impl.intercepted()
                if (intercepted != null) {
                    return intercepted
                }
            }
            return continuation
        }

        /** Whether [fieldName] is an end-to-end header rather than a hop-by-hop one. */
        @JvmStatic
        public fun isEndToEnd(fieldName: String): Boolean {
            // Names are compared without regard to case: the eight hop-by-hop names give false,
            // and every other name gives true.
            return !"Connection".equals(fieldName, ignoreCase = true) &&
                !"Keep-Alive".equals(fieldName, ignoreCase = true) &&
                !"Proxy-Authenticate".equals(fieldName, ignoreCase = true) &&
                !"Proxy-Authorization".equals(fieldName, ignoreCase = true) &&
                !"TE".equals(fieldName, ignoreCase = true) &&
                !"Trailers".equals(fieldName, ignoreCase = true) &&
                !"Transfer-Encoding".equals(fieldName, ignoreCase = true) &&
                !"Upgrade".equals(fieldName, ignoreCase = true)
        }
    }
}
