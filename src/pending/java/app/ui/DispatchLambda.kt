/*
 * Dispatches one single-argument callback over many behaviours chosen by kind, and each branch
 * casts owner, arg and arg2 to the types it needs. The branches cover these areas: text field
 * value tracking and drawing, keyboard editing commands, link styling, sheet settling, layout
 * placement, canvas renaming and day input, route selection, map obscuring and announcements, list
 * building for account, feedback and trip screens, image loading and avatar upload, saveable key
 * registration, and lifecycle-bound event registration. Kinds 13, 18, 24 and the fallback return a
 * value the caller relies on, either a DisposeAction or a label; the others return Unit. The
 * secondary constructors place their parameters into the slots each branch reads, and the private
 * helpers hold the longer branches.
 */
@file:Suppress("UNCHECKED_CAST")

package app.ui

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewModelScope
import app.account.AccountActionItem
import app.account.AccountListContent
import app.account.AccountViewModel
import app.account.AttachmentItem
import app.account.ErrorBanner
import app.account.ErrorMessage
import app.account.FeedbackComposables
import app.account.FeedbackModel
import app.account.FeedbackSection
import app.account.LoadFeedbackImagesCoroutine
import app.account.ProfileEditState
import app.account.ProfileLambda
import app.account.UploadAvatarTask
import app.bridge.EventHost
import app.expense.ui.LedgerViewModel
import app.expense.ui.ReceiptImageLoader
import app.expense.ui.ReceiptSaveCoroutine
import app.expense.ui.openExpenseEditor
import app.map.MapAnnouncement
import app.map.MapController
import app.map.PlaceNames
import app.jalvenor.ItemKeySelector
import app.jalvenor.NavigationLaunchSelection
import app.jalvenor.OverlayAnchor
import app.jalvenor.OverlayState
import app.jalvenor.RenameCanvasCall
import app.jalvenor.JalvenorViewModel
import app.jalvenor.RouteChoice
import app.jalvenor.SharedEventObserver
import app.jalvenor.submitDayInput
import app.zalvera.JalvenorLogger
import app.trip.ui2.AuthGate
import app.trip.ui2.DisposeAction
import app.trip.ui2.TripComposables
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpLedgerExpense
import com.ixtanor.core.shared.XpTripItem
import java.io.File
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * Single-argument lambda shared by several call sites; [kind] selects which behaviour runs,
 * the three captured values are kept in [owner], [arg] and [arg2].
 */
class DispatchLambda(
    @JvmField val owner: Any?,
    @JvmField val arg: Any?,
    @JvmField val arg2: Any?,
    @JvmField val kind: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Puts the day in owner, the editing flag in arg and the view model in arg2, which is the
     * layout branch 15 casts.
     */
    constructor(viewModel: JalvenorViewModel, editing: MutableState<Boolean>, day: XpCanvasDay)
            : this(day, editing, viewModel, 15)

    /**
     * Puts the length callback in owner, the view model in arg and the key in arg2 under kind 14.
     */
    constructor(viewModel: JalvenorViewModel, key: String, onLengthChange: (Int) -> Unit)
            : this(onLengthChange, viewModel, key, 14)

    /**
     * Keeps the view model, click action and auth gate in owner, arg and arg2, matching the casts
     * in branch 20.
     */
    constructor(viewModel: AccountViewModel, onClick: () -> Unit, authGate: AuthGate)
            : this(viewModel, onClick, authGate, 20)

    /**
     * Swaps the middle parameters so the MutableState lands in arg. For kind 8, for example, arg
     * must be the text state and arg2 the view model.
     */
    constructor(owner: Any?, arg2: Any?, state: MutableState<*>, kind: Int)
            : this(owner, state, arg2, kind)

    /**
     * Puts the list, selected value and selection callback in owner, arg and arg2 for branch 10.
     */
    constructor(items: List<*>, selected: Number, onSelect: (Any?) -> Unit)
            : this(items, selected, onSelect, 10)

    /**
     * Emits the feedback screen in a fixed order. The order is: header, intro section, attachments
     * header, an add item, one item per attachment, an optional error banner, either the form or
     * the submitted notice, and finally the footer. Each block is wrapped with its own fixed
     * integer, and reordering the calls changes the order of the screen.
     */
    private fun feedbackList(p1: Any?): Any? {
        val scope = p1 as u.g_2
        u.g_2.E(scope, null, FeedbackComposables.header, 3)
        val model = owner as FeedbackModel
        val intro = FeedbackSection(model, 0)
        u.g_2.E(scope, null, V.a_2(intro, true, 1374852215), 3)
        u.g_2.E(scope, null, FeedbackComposables.attachmentsHeader, 3)
        // At most three attachments can be added.
        if (model.attachments().size < 3) {
            val addItem = ProfileLambda(11, model, arg as c.j_2)
            u.g_2.E(scope, null, V.a_2(addItem, true, 403363227), 3)
        }
        // The attachments are read again after the add-item check. For example, with two
        // attachments the add item and two attachment items are emitted, while with three only the
        // three items are emitted.
        val attachments = model.attachments()
        val size = attachments.size
        val contentType = ItemKeySelector(attachments, 9)
        val attachmentItem = AttachmentItem(0, attachments, model)
        scope.F(size, null, contentType, V.a_2(attachmentItem, true, -1091073711))
        // The error is read from its state while the list is built, so a message set later appears
        // only when this list is built again.
        val error = model.error.value as ErrorMessage?
        if (error != null) {
            val banner = ErrorBanner(14, error)
            u.g_2.E(scope, null, V.a_2(banner, true, 900350699), 3)
        }
        // Exactly one of the form and the submitted notice is emitted, depending on the submitted
        // flag.
        if (!model.submitted) {
            val form = FeedbackSection(model, 1)
            u.g_2.E(scope, null, V.a_2(form, true, -854523822), 3)
        } else {
            u.g_2.E(scope, null, FeedbackComposables.submittedNotice, 3)
        }
        // The footer receives the coroutine scope captured in arg2, while the add item above
        // receives arg.
        val footer = ProfileLambda(12, model, arg2 as CoroutineScope)
        u.g_2.E(scope, null, V.a_2(footer, true, -1066605575), 3)
        return Unit
    }

    /**
     * Adds the entry from arg2 to holder.b under the key in arg, and returns a DisposeAction built
     * from the entry, holder and key. A key already in holder.b throws IllegalArgumentException
     * before either map changes. Otherwise the key is removed from holder.a first, so after
     * registration it is in b and not in a.
     */
    private fun registerSaveableKey(p1: Any?): Any? {
        val holder = owner as W.f_2
        val key = arg
        if (holder.b.containsKey(key)) {
            throw IllegalArgumentException("Key $key was used multiple times ")
        }
        holder.a.remove(key)
        val entry = arg2 as W.e_2
        holder.b.put(key, entry)
        return DisposeAction(entry, holder, key, 3)
    }

    private fun drawAndroidView(p1: Any?): Any? {
        val canvas = (p1 as i0.d_2).f0().r()
        val holder = owner as W0.p_2
        // 8 == View.GONE
        if (holder.view.visibility != 8) {
            holder.x = true
            val viewOwner = (arg as y0.G).l
            if (viewOwner != null) {
                val nativeCanvas = g0.e_2.a(canvas)
                viewOwner.`getAndroidViewsHandler$ui_release`()!!
                (arg2 as W0.p_2).draw(nativeCanvas)
            }
            holder.x = false
        }
        return Unit
    }

    /**
     * Looks up the list stored under the key in arg and removes the waiter in arg2 from it. A
     * missing key changes nothing, and an emptied list stays in the map.
     */
    private fun removeWaiter(p1: Any?): Any? {
        val waiters = (owner as JalvenorLogger).waiters[arg as String] as MutableList<Any?>?
        if (waiters != null) {
            waiters.remove(arg2 as I3.J_2)
        }
        return Unit
    }

    /**
     * Uses the same lookup in owner's waiters map as removeWaiter, but removes a pending-result
     * object instead of a waiter.
     */
    private fun removePendingResult(p1: Any?): Any? {
        val waiters = (owner as JalvenorLogger).waiters[arg as String] as MutableList<Any?>?
        if (waiters != null) {
            waiters.remove(arg2 as I3.z0_2)
        }
        return Unit
    }

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            // Kinds 9, 14, 16, 17, 19 and 26 are in src/main/java.
            0 -> {
                // The new value is always stored in arg. The callback in owner runs only when the
                // value's string differs from the last one kept in arg2, so a value with the same
                // string updates the state without calling it.
                val value = p1 as N0.z_2
                (arg as MutableState<N0.z_2>).value = value
                val lastText = arg2 as MutableState<String?>
                // The comparison must happen before lastText is overwritten; doing it afterwards
                // would make every value look unchanged and suppress the callback.
                val unchanged = lastText.value == value.a.a
                val text = value.a
                lastText.value = text.a
                if (!unchanged) {
                    (owner as (String) -> Unit).invoke(text.a)
                }
                return Unit
            }
            1 -> {
                // Draws nothing until state.d() returns a layout result. It then highlights at
                // most one range, tried in this order: the selection when not collapsed, else the
                // deletion preview when not collapsed, else the range held by the value in arg.
                // After that it paints the text.
                val drawScope = p1 as i0.d_2
                val state = owner as A.u0_2
                val layoutResult = state.d()
                if (layoutResult != null) {
                    val canvas = drawScope.f0().r()
                    val selection = (state.x.value as H0.N_2).a
                    val deletionPreview = (state.y.value as H0.N_2).a
                    val selectionColor = state.w
                    val collapsed = H0.N_2.b(selection)
                    val textLayout = layoutResult.a
                    val offsetMapping = arg2 as N0.r_2
                    val layoutInput = textLayout.a
                    val paint = state.v
                    if (!collapsed) {
                        paint.e(selectionColor)
                        // Both ends pass through the offset mapping from arg2 before drawing. If
                        // the mapped ends are equal, nothing is drawn, so a range that maps to a
                        // single offset leaves no highlight.
                        val start = offsetMapping.e(H0.N_2.e(selection))
                        val end = offsetMapping.e(H0.N_2.d(selection))
                        if (start != end) {
                            canvas.d(textLayout.k(start, end), paint)
                        }
                    } else if (!H0.N_2.b(deletionPreview)) {
                        val styleColor = layoutInput.b.b()
                        var color: g0.y_2? = g0.y_2(styleColor)
                        // 16L marks an unspecified color.
                        if (styleColor == 16L) {
                            color = null
                        }
                        // When the style color is unspecified, g0.y_2.b is used as the base for
                        // the preview paint.
                        val baseColor = if (color != null) color.a else g0.y_2.b
                        paint.e(g0.y_2.b(g0.y_2.d(baseColor) * 0.2F, baseColor))
                        val start = offsetMapping.e(H0.N_2.e(deletionPreview))
                        val end = offsetMapping.e(H0.N_2.d(deletionPreview))
                        if (start != end) {
                            canvas.d(textLayout.k(start, end), paint)
                        }
                    } else {
                        val value = arg as N0.z_2
                        if (!H0.N_2.b(value.b)) {
                            paint.e(selectionColor)
                            val range = value.b
                            val start = offsetMapping.e(H0.N_2.e(range))
                            val end = offsetMapping.e(H0.N_2.d(range))
                            if (start != end) {
                                canvas.d(textLayout.k(start, end), paint)
                            }
                        }
                    }
                    // The finally block below pairs canvas.b() with the canvas.h() call here, so
                    // the two calls stay matched even when text drawing throws.
                    val clip = textLayout.d() && layoutInput.f != 3
                    if (clip) {
                        val size = textLayout.c
                        // The size packs two 32-bit values, with the high half used first and the
                        // low half second. For example, (200L shl 32) or 50L yields 200f and 50f.
                        val bounds = a1.g_2.c(0L, app.canvas.P_2.o((size shr 32).toInt().toFloat(), (size and 0xffffffffL).toInt().toFloat()))
                        canvas.h()
                        g0.v_2.u(canvas, bounds)
                    }
                    val style = layoutInput.b.a
                    val decoration = style.m_3
                    val brush = style.a
                    // Missing decoration, shadow and draw style fall back to fixed defaults, so
                    // the paragraph calls below never receive null for them.
                    val textDecoration = decoration ?: S0.j_2.b
                    val styleShadow = style.n
                    val shadow = styleShadow ?: g0.W_2.d
                    val styleDrawStyle = style.p
                    val drawStyle = styleDrawStyle ?: i0.g_2.a
                    try {
                        val brushValue = brush.c()
                        val noBrush = S0.l_2.a
                        val paragraph = textLayout.b
                        // With a brush value, the paragraph is drawn with the brush and brush.a(),
                        // or with 1.0F when the brush is the noBrush instance. Without one, it is
                        // drawn with brush.b() as the color, or g0.y_2.b for noBrush.
                        if (brushValue != null) {
                            H0.p_2.h(paragraph, canvas, brushValue, if (brush !== noBrush) brush.a() else 1.0F, shadow, textDecoration, drawStyle)
                        } else {
                            val color = if (brush !== noBrush) brush.b() else g0.y_2.b
                            H0.p_2.g(paragraph, canvas, color, shadow, textDecoration, drawStyle)
                        }
                    } finally {
                        if (clip) {
                            canvas.b()
                        }
                    }
                }
                return Unit
            }
            2 -> {
                val commands = p1 as List<Any?>
                // The session is read from the ref at each call, so a session set after this
                // lambda was built is still used. When no session is set, only arg receives the
                // new value.
                val session = (arg2 as Ref.ObjectRef<N0.G?>).element
                val newValue = (owner as C.x_2).t(commands)
                if (session != null) {
                    session.a(null, newValue)
                }
                (arg as A.M_2).invoke(newValue)
                return Unit
            }
            3 -> {
                val prepared = p1 as E.P_2
                // The command is chosen by the ordinal of the enum in owner, and unmatched
                // ordinals do nothing. Most branches leave everything unchanged when the text in
                // prepared.g is empty. Ordinals 28 to 41 repeat the steps of 10 to 15, 3, 2 and 4
                // to 9 respectively, then call prepared.n().
                val command = (owner as A.m0_2).ordinal
                val keyInput = arg as A.P0_2
                when (command) {
                    16 -> keyInput.b.b(false)
                    17 -> keyInput.b.l()
                    18 -> keyInput.b.d()
                    0 -> {
                        // A collapsed selection runs prepared.h(). Otherwise the cursor collapses
                        // to the start when prepared.e() is true and to the end when it is false;
                        // ordinal 1 below does the reverse. For example, a selection from 2 to 5
                        // with e() true leaves the cursor at 2.
                        prepared.e.a = null
                        if (prepared.g.a.length > 0) {
                            if (H0.N_2.b(prepared.f)) {
                                prepared.h()
                            } else if (prepared.e()) {
                                val offset = H0.N_2.e(prepared.f)
                                prepared.o(offset, offset)
                            } else {
                                val offset = H0.N_2.d(prepared.f)
                                prepared.o(offset, offset)
                            }
                        }
                    }
                    1 -> {
                        prepared.e.a = null
                        if (prepared.g.a.length > 0) {
                            if (H0.N_2.b(prepared.f)) {
                                prepared.k()
                            } else if (prepared.e()) {
                                val offset = H0.N_2.d(prepared.f)
                                prepared.o(offset, offset)
                            } else {
                                val offset = H0.N_2.e(prepared.f)
                                prepared.o(offset, offset)
                            }
                        }
                    }
                    3 -> {
                        // The same clearing and length check repeat inside each side. When
                        // prepared.d() or prepared.c() returns null, the cursor stays where it
                        // was. Ordinal 2 below swaps which of the two is used on each side of
                        // prepared.e().
                        val cache = prepared.e
                        cache.a = null
                        if (prepared.g.a.length > 0) {
                            if (prepared.e()) {
                                cache.a = null
                                if (prepared.g.a.length > 0) {
                                    val offset = prepared.d()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        prepared.o(position, position)
                                    }
                                }
                            } else {
                                cache.a = null
                                if (prepared.g.a.length > 0) {
                                    val offset = prepared.c()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        prepared.o(position, position)
                                    }
                                }
                            }
                        }
                    }
                    2 -> {
                        val cache = prepared.e
                        cache.a = null
                        if (prepared.g.a.length > 0) {
                            if (prepared.e()) {
                                cache.a = null
                                if (prepared.g.a.length > 0) {
                                    val offset = prepared.c()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        prepared.o(position, position)
                                    }
                                }
                            } else {
                                cache.a = null
                                if (prepared.g.a.length > 0) {
                                    val offset = prepared.d()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        prepared.o(position, position)
                                    }
                                }
                            }
                        }
                    }
                    5 -> prepared.j()
                    4 -> prepared.i()
                    10 -> {
                        // Moves the cursor using the layout in prepared.c and -1; ordinal 11 uses
                        // +1. A null layout leaves the cursor where it was.
                        if (prepared.g.a.length > 0) {
                            val layout = prepared.c
                            if (layout != null) {
                                val offset = prepared.f(layout, -1)
                                prepared.o(offset, offset)
                            }
                        }
                    }
                    11 -> {
                        if (prepared.g.a.length > 0) {
                            val layout = prepared.c
                            if (layout != null) {
                                val offset = prepared.f(layout, 1)
                                prepared.o(offset, offset)
                            }
                        }
                    }
                    12 -> {
                        // Uses prepared.i with -1; ordinal 13 uses +1. When it is null, nothing
                        // moves.
                        if (prepared.g.a.length > 0) {
                            val layoutProxy = prepared.i
                            if (layoutProxy != null) {
                                val offset = prepared.g(layoutProxy, -1)
                                prepared.o(offset, offset)
                            }
                        }
                    }
                    13 -> {
                        if (prepared.g.a.length > 0) {
                            val layoutProxy = prepared.i
                            if (layoutProxy != null) {
                                val offset = prepared.g(layoutProxy, 1)
                                prepared.o(offset, offset)
                            }
                        }
                    }
                    6 -> prepared.m()
                    7 -> prepared.l()
                    8 -> {
                        prepared.e.a = null
                        if (prepared.g.a.length > 0) {
                            if (prepared.e()) {
                                prepared.m()
                            } else {
                                prepared.l()
                            }
                        }
                    }
                    9 -> {
                        prepared.e.a = null
                        if (prepared.g.a.length > 0) {
                            if (prepared.e()) {
                                prepared.l()
                            } else {
                                prepared.m()
                            }
                        }
                    }
                    14 -> {
                        // Places the cursor at 0. Ordinal 15 below places it at the text length
                        // instead, so "hello" gives 5 to 5.
                        prepared.e.a = null
                        if (prepared.g.a.length > 0) {
                            prepared.o(0, 0)
                        }
                    }
                    15 -> {
                        prepared.e.a = null
                        val text = prepared.g
                        if (text.a.length > 0) {
                            val length = text.a.length
                            prepared.o(length, length)
                        }
                    }
                    19 -> {
                        // Ordinals 19 to 24 differ only in the A.m_2 constant passed to
                        // prepared.a. Each forwards the resulting commands to keyInput only when
                        // they are non-null.
                        val commands = prepared.a(A.m_2.j)
                        if (commands != null) {
                            keyInput.a(commands)
                        }
                    }
                    20 -> {
                        val commands = prepared.a(A.m_2.k)
                        if (commands != null) {
                            keyInput.a(commands)
                        }
                    }
                    21 -> {
                        val commands = prepared.a(A.m_2.l)
                        if (commands != null) {
                            keyInput.a(commands)
                        }
                    }
                    22 -> {
                        val commands = prepared.a(A.m_2.m)
                        if (commands != null) {
                            keyInput.a(commands)
                        }
                    }
                    23 -> {
                        val commands = prepared.a(A.m_2.n)
                        if (commands != null) {
                            keyInput.a(commands)
                        }
                    }
                    24 -> {
                        val commands = prepared.a(A.m_2.o)
                        if (commands != null) {
                            keyInput.a(commands)
                        }
                    }
                    43 -> {
                        // When keyInput.e is false, a newline is sent as a single command.
                        // Otherwise nothing is inserted, and keyInput.a.u is called with
                        // keyInput.l instead.
                        if (!keyInput.e) {
                            keyInput.a(Y2.o_2.w(N0.a_2(1, "\n")))
                        } else {
                            keyInput.a.u.invoke(N0.l_2(keyInput.l))
                        }
                    }
                    44 -> {
                        // Sends a tab the same way. Otherwise it clears the BooleanRef shared
                        // through arg2, which the caller can read after invoke returns.
                        if (!keyInput.e) {
                            keyInput.a(Y2.o_2.w(N0.a_2(1, "\t")))
                        } else {
                            (arg2 as Ref.BooleanRef).element = false
                        }
                    }
                    25 -> {
                        // Selects the whole text, so "hello" gives 0 to 5. Empty text leaves the
                        // selection unchanged.
                        prepared.e.a = null
                        val text = prepared.g
                        if (text.a.length > 0) {
                            prepared.o(0, text.a.length)
                        }
                    }
                    26 -> {
                        prepared.h()
                        prepared.n()
                    }
                    27 -> {
                        prepared.k()
                        prepared.n()
                    }
                    34 -> {
                        val cache = prepared.e
                        cache.a = null
                        if (prepared.g.a.length > 0) {
                            if (prepared.e()) {
                                cache.a = null
                                if (prepared.g.a.length > 0) {
                                    val offset = prepared.d()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        prepared.o(position, position)
                                    }
                                }
                            } else {
                                cache.a = null
                                if (prepared.g.a.length > 0) {
                                    val offset = prepared.c()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        prepared.o(position, position)
                                    }
                                }
                            }
                        }
                        prepared.n()
                    }
                    35 -> {
                        val cache = prepared.e
                        cache.a = null
                        if (prepared.g.a.length > 0) {
                            if (prepared.e()) {
                                cache.a = null
                                if (prepared.g.a.length > 0) {
                                    val offset = prepared.c()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        prepared.o(position, position)
                                    }
                                }
                            } else {
                                cache.a = null
                                if (prepared.g.a.length > 0) {
                                    val offset = prepared.d()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        prepared.o(position, position)
                                    }
                                }
                            }
                        }
                        prepared.n()
                    }
                    37 -> {
                        prepared.j()
                        prepared.n()
                    }
                    36 -> {
                        prepared.i()
                        prepared.n()
                    }
                    38 -> {
                        prepared.m()
                        prepared.n()
                    }
                    39 -> {
                        prepared.l()
                        prepared.n()
                    }
                    40 -> {
                        prepared.e.a = null
                        if (prepared.g.a.length > 0) {
                            if (prepared.e()) {
                                prepared.m()
                            } else {
                                prepared.l()
                            }
                        }
                        prepared.n()
                    }
                    41 -> {
                        prepared.e.a = null
                        if (prepared.g.a.length > 0) {
                            if (prepared.e()) {
                                prepared.l()
                            } else {
                                prepared.m()
                            }
                        }
                        prepared.n()
                    }
                    28 -> {
                        if (prepared.g.a.length > 0) {
                            val layout = prepared.c
                            if (layout != null) {
                                val offset = prepared.f(layout, -1)
                                prepared.o(offset, offset)
                            }
                        }
                        prepared.n()
                    }
                    29 -> {
                        if (prepared.g.a.length > 0) {
                            val layout = prepared.c
                            if (layout != null) {
                                val offset = prepared.f(layout, 1)
                                prepared.o(offset, offset)
                            }
                        }
                        prepared.n()
                    }
                    30 -> {
                        if (prepared.g.a.length > 0) {
                            val layoutProxy = prepared.i
                            if (layoutProxy != null) {
                                val offset = prepared.g(layoutProxy, -1)
                                prepared.o(offset, offset)
                            }
                        }
                        prepared.n()
                    }
                    31 -> {
                        if (prepared.g.a.length > 0) {
                            val layoutProxy = prepared.i
                            if (layoutProxy != null) {
                                val offset = prepared.g(layoutProxy, 1)
                                prepared.o(offset, offset)
                            }
                        }
                        prepared.n()
                    }
                    32 -> {
                        prepared.e.a = null
                        if (prepared.g.a.length > 0) {
                            prepared.o(0, 0)
                        }
                        prepared.n()
                    }
                    33 -> {
                        prepared.e.a = null
                        val text = prepared.g
                        if (text.a.length > 0) {
                            val length = text.a.length
                            prepared.o(length, length)
                        }
                        prepared.n()
                    }
                    42 -> {
                        prepared.e.a = null
                        if (prepared.g.a.length > 0) {
                            val range = prepared.f
                            // Keeps only the low 32 bits of the packed range. For example, (2L shl
                            // 32) or 7L yields 7, and the cursor is placed at 7.
                            val end = (range and 0xffffffffL).toInt()
                            prepared.o(end, end)
                        }
                    }
                    45 -> {
                        // Undo: record the current value, then step back one history entry.
                        val history = keyInput.h
                        // The current value is recorded first, so it becomes the head that is
                        // moved onto the redo stack below.
                        if (history != null) {
                            val range = prepared.f
                            val text = prepared.g
                            history.a(N0.z_2.a(prepared.h, text, range, 4))
                        }
                        val undoHistory = keyInput.h
                        if (undoHistory != null) {
                            var restored: N0.z_2? = null
                            val head = undoHistory.a
                            // Undo happens only when the head has a previous node, so the oldest
                            // entry is never removed. The count c drops by the length of the
                            // head's string; for example, c = 10 and "abc" gives 7. The head's
                            // value is pushed onto stack b, and the previous value is passed to
                            // keyInput.k.
                            if (head != null) {
                                val previous = head.e as C.x_2?
                                if (previous != null) {
                                    undoHistory.a = previous
                                    undoHistory.c -= (head.f as N0.z_2).a.a.length
                                    val current = head.f as N0.z_2
                                    val redoHead = undoHistory.b
                                    undoHistory.b = C.x_2(1, redoHead, current)
                                    restored = previous.f as N0.z_2
                                }
                            }
                            if (restored != null) {
                                keyInput.k.invoke(restored)
                            }
                        }
                    }
                    46 -> {
                        // Redo: move one entry from the redo stack back onto the undo stack.
                        val history = keyInput.h
                        if (history != null) {
                            var restored: N0.z_2? = null
                            // An empty redo stack does nothing. Otherwise c grows by the restored
                            // string's length, mirroring undo, so c = 7 and "abc" gives 10.
                            val redoHead = history.b
                            if (redoHead != null) {
                                history.b = redoHead.e as C.x_2?
                                val value = redoHead.f as N0.z_2
                                val undoHead = history.a
                                history.a = C.x_2(1, undoHead, value)
                                val count = history.c
                                history.c = value.a.a.length + count
                                restored = redoHead.f as N0.z_2
                            }
                            if (restored != null) {
                                keyInput.k.invoke(restored)
                            }
                        }
                    }
                    else -> {
                    }
                }
                return Unit
            }
            4 -> {
                val builder = p1 as A.F0_2
                // Builds the style in layers: the base style, then the focused style when
                // interaction bit 1 is set, hovered for bit 2 and pressed for bit 4. Each layer is
                // combined by calling c() on the one before it. For example, interaction 5 sets
                // bits 1 and 4. Only the final pressedStyle, if non-null, is added between range.b
                // and range.c.
                val range = arg as H0.e_2
                val link = range.a
                val styles = (link as H0.n_2).b()
                val baseStyle: H0.G? = if (styles != null) styles.a else null
                val interaction = (arg2 as A.w0_2).a
                var focusedStyle: H0.G? = if ((interaction.intValue and 1) != 0) link.b()?.b else null
                owner as A.n1_2
                if (baseStyle != null) {
                    focusedStyle = baseStyle.c(focusedStyle)
                }
                var hoveredStyle: H0.G? = if ((interaction.intValue and 2) != 0) link.b()?.c else null
                if (focusedStyle != null) {
                    hoveredStyle = focusedStyle.c(hoveredStyle)
                }
                var pressedStyle: H0.G? = null
                if ((4 and interaction.intValue) != 0) {
                    val pressedStyles = link.b()
                    if (pressedStyles != null) {
                        pressedStyle = pressedStyles.d
                    }
                }
                if (hoveredStyle != null) {
                    pressedStyle = hoveredStyle.c(pressedStyle)
                }
                if (pressedStyle != null) {
                    val end = range.c
                    builder.a.a(pressedStyle, range.b, end)
                }
                return Unit
            }
            5 -> {
                // Launches the settle coroutine in owner's scope. The completion handler built
                // from the sheet state and the arg2 callback runs on any completion of that job,
                // including cancellation.
                val velocity = (p1 as Number).toFloat()
                val sheetState = arg as J.v4_2
                val settle = J.M2_2(sheetState, velocity, null)
                (owner as CoroutineScope).launch(block = settle)
                    .invokeOnCompletion(J.L2_2(sheetState, arg2 as () -> Unit, 1))
                return Unit
            }
            6 -> {
                val scope = p1 as w0.W_2
                val lookahead = (owner as w0.L_2).H()
                val dragState = arg as K.B_2
                // The offset comes from the lookahead path when owner reports lookahead, and from
                // q.f() otherwise.
                val offset = if (lookahead) {
                    dragState.q.d().d(dragState.q.h.value)
                } else {
                    dragState.q.f()
                }
                val orientation = dragState.s
                // A horizontal orientation puts the offset on x, and a vertical one puts it on y.
                // For example, vertical with offset 12.6 places the item at (0, 13).
                val offsetX = if (orientation == q.Y_2.Horizontal) offset else 0.0F
                val offsetY = if (orientation != q.Y_2.Vertical) 0.0F else offset
                w0.W_2.d(scope, arg2 as w0.X_2, offsetX.roundToInt(), offsetY.roundToInt())
                return Unit
            }
            7 -> {
                val scope = p1 as w0.W_2
                // Places the item at (0, 0) only when there is no anchor or the overlay is
                // visible; otherwise it is not placed during this pass.
                if ((owner as OverlayAnchor?) == null || (arg as OverlayState).visible) {
                    w0.W_2.f(scope, arg2 as w0.X_2, 0, 0)
                }
                return Unit
            }
            8 -> {
                val input = p1 as String
                (arg as MutableState<String>).value = input
                val trimmed = input.trim()
                if (trimmed.length > 0 && trimmed != owner as String?) {
                    val viewModel = arg2 as JalvenorViewModel
                    if (viewModel.canvasId.value != null) {
                        viewModel.viewModelScope.launch(block = RenameCanvasCall(viewModel, trimmed, null))
                    }
                }
                return Unit
            }
            10 -> {
                val scope = p1 as u.g_2
                val items = owner as List<Any?>
                val size = items.size
                val contentType = ItemKeySelector(items, 0)
                // Creates one item per list entry, each getting the selected value from arg and
                // the callback from arg2.
                val itemContent = TripComposables(items, arg as Number, arg2 as (Any?) -> Unit)
                scope.F(size, null, contentType, V.a_2(itemContent, true, -1091073711))
                return Unit
            }
            11 -> {
                val choice = p1 as RouteChoice
                val from = owner as NavPoint?
                if (from != null) {
                    val to = arg2 as NavPoint
                    val selection = when (choice) {
                        RouteChoice.SEGMENT -> NavigationLaunchSelection(2, from, to)
                        RouteChoice.TO_START -> NavigationLaunchSelection(3, null, from)
                        RouteChoice.TO_END -> NavigationLaunchSelection(3, null, to)
                    }
                    (arg as MutableState<NavigationLaunchSelection>).value = selection
                }
                return Unit
            }
            12 -> {
                val bounds = arg as f0.d_2?
                val rect = if (bounds != null) {
                    // Each side is rounded with roundToInt, so 10.4 becomes 10 and 10.5 becomes
                    // 11. Null bounds mean the map is not covered.
                    Rect(bounds.a.roundToInt(), bounds.b.roundToInt(), bounds.c.roundToInt(), bounds.d.roundToInt())
                } else {
                    null
                }
                val controller = owner as MapController
                // Acts only on a changed rect while the controller is not released, so the same
                // rect on later calls does nothing.
                if (!controller.released && controller.obscuredRect != rect) {
                    // Remember the camera before the map first gets covered, to restore it later.
                    if (controller.obscuredRect == null && rect != null) {
                        val map = controller.map
                        controller.savedCamera = if (map != null) map.d.c() else null
                    }
                    // A copy of the rect is stored, so the stored value is a separate Rect from
                    // the local one compared above.
                    controller.obscuredRect = if (rect != null) Rect(rect) else null
                    val mapView = controller.mapView
                    if (mapView != null) {
                        val applyInsets = controller.applyInsetsTask
                        // Any queued insets task is removed first, so at most one is pending. When
                        // the cover goes away, the saved camera is restored instead and then
                        // cleared, so the next cover saves a fresh one.
                        mapView.removeCallbacks(applyInsets)
                        if (rect == null) {
                            val camera = controller.savedCamera
                            if (camera != null) {
                                val map = controller.map
                                if (map != null) {
                                    val update = a1.d_2.x(camera)
                                    for (listener in map.g as ArrayList<org.maplibre.android.location.a_2>) {
                                        listener.a!!
                                    }
                                    map.d.i(map, update)
                                }
                            }
                            controller.savedCamera = null
                            controller.restoreInsets()
                        } else {
                            mapView.post(applyInsets)
                        }
                    }
                }
                // The announcement is handled separately from the rect and runs even when the rect
                // did not change.
                val announcement = arg2 as MapAnnouncement
                if (!controller.released && controller.announcedState != announcement) {
                    controller.announcedState = announcement
                    val mapView = controller.mapView
                    if (mapView != null) {
                        // The place labels are joined with the given separator and formatted into
                        // the map view's content description. The announce task is then removed
                        // and reposted, so at most one is queued.
                        val names = announcement.places.joinToString("\u3001", transform = PlaceNames.toLabel)
                        mapView.contentDescription = controller.context.getString(2131624315, names)
                    }
                    val announceView = controller.mapView
                    if (announceView != null) {
                        val announce = controller.announceTask
                        announceView.removeCallbacks(announce)
                        announceView.post(announce)
                    }
                }
                return Unit
            }
            13 -> {
                // Returns a DisposeAction built from the view model and both states, and the
                // caller relies on that return value.
                return DisposeAction(owner as JalvenorViewModel, arg as MutableState<*>, arg2 as MutableState<*>, 2)
            }
            15 -> {
                val text = p1 as String
                val trimmed = text.trim()
                (arg as MutableState<Boolean>).value = false
                if (trimmed.length > 0) {
                    val viewModel = arg2 as JalvenorViewModel
                    submitDayInput(owner as XpCanvasDay, viewModel, trimmed)
                }
                return Unit
            }
            18 -> {
                val text = p1 as String
                val second = arg2 as String
                // Returns the label formatted by the view model rather than Unit.
                return (owner as LedgerViewModel).formatLabel(text, arg as String, second)
            }
            20 -> {
                val scope = p1 as u.g_2
                val viewModel = owner as AccountViewModel
                // Emits the account list, the action item with the click callback and the profile
                // item, in that order.
                val accountList = AccountListContent(viewModel, 1)
                u.g_2.E(scope, null, V.a_2(accountList, true, 1621033297), 3)
                val actionItem = AccountActionItem(arg as () -> Unit)
                u.g_2.E(scope, null, V.a_2(actionItem, true, 1517577928), 3)
                val profileItem = ProfileLambda(10, viewModel, arg2 as AuthGate)
                u.g_2.E(scope, null, V.a_2(profileItem, true, -1850634615), 3)
                return Unit
            }
            21 -> return feedbackList(p1)
            22 -> {
                val uris = p1 as List<Uri>
                // An empty list launches nothing. With CoroutineStart.UNDISPATCHED the load starts
                // on the calling thread and runs until its first suspension.
                if (!uris.isEmpty()) {
                    val load = LoadFeedbackImagesCoroutine(arg as FeedbackModel, arg2 as Context, uris, null)
                    (owner as CoroutineScope).launch(start = CoroutineStart.UNDISPATCHED, block = load)
                }
                return Unit
            }
            23 -> {
                val uri = p1 as Uri?
                if (uri != null) {
                    val upload = UploadAvatarTask(arg as ProfileEditState, arg2 as Context, uri, null)
                    (owner as CoroutineScope).launch(start = CoroutineStart.UNDISPATCHED, block = upload)
                }
                return Unit
            }
            24 -> return registerSaveableKey(p1)
            25 -> return drawAndroidView(p1)
            27 -> return removeWaiter(p1)
            28 -> return removePendingResult(p1)
            else -> {
                val bridge = arg as JalvenorLogger
                val host = arg2 as EventHost
                val observer = SharedEventObserver(1, bridge, host)
                val lifecycle = owner as Lifecycle
                // The observer is added first. If the lifecycle is already STARTED or later, the
                // host is also registered right away. The returned DisposeAction holds the
                // lifecycle, the observer and the bridge.
                lifecycle.addObserver(observer)
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    bridge.register(host)
                }
                return DisposeAction(lifecycle, observer, bridge, 5)
            }
        }
    }
}
