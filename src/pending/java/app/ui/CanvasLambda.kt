/*
 * Holds the single-argument callbacks, chosen by kind, each reading its four captured values by
 * cast. The kinds cover starting a text input session, detecting in draw passes that a view became
 * visible, filling lazy lists (filtered canvas items, or days), labelling a ledger money row,
 * stepping animations frame by frame, applying a scroll-like delta, installing a node handler, and
 * a final navigation-style call. Several kinds share mutable one-shot flags through BooleanArray
 * and Ref objects, which keep their values across calls. Any kind without its own branch runs the
 * last one.
 */
package app.ui

import A.D_2
import A.F
import A.i0_2
import A.i_2
import A.q_2
import A.u0_2
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import canvas.CanvasComposables
import canvas.CanvasViewModel
import canvas.ListKeyLambda
import com.ixtanor.core.shared.LedgerFormat
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpCanvasListItem
import com.ixtanor.core.shared.XpEdit
import com.ixtanor.core.shared.XpLedgerExpense
import com.ixtanor.core.shared.XpMoneyRow
import com.ixtanor.core.shared.XpSession
import com.ixtanor.core.shared.XpTripItem
import days.DayHandler
import days.DaysState
import kotlin.jvm.internal.Ref
import ledger.LedgerModel
import screens.CanvasListItemContent
import screens.DayActions
import screens.DayItemContent
import screens.OpenSessionTask
import screens.SessionHost
import screens.ShownState
import screens.VisibleClock
import screens.VisibleTask

/** Single-argument callbacks, selected by [kind]. */
@Suppress("UNCHECKED_CAST")
class CanvasLambda(
    val ownerState: Any?,
    val holder: Any?,
    val view: Any?,
    val owner: Any?,
    val kind: Int,
) : kotlin.jvm.internal.Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Builds kind 1. shown[0] records whether the visible task has already been posted for this
     * view.
     */
    constructor(shown: BooleanArray, visibility: H0.r_2, view: View, lifecycleState: N.b0_2) :
        this(shown, visibility, view, lifecycleState, 1)

    override fun invoke(p1: Any?): Any? = when (kind) {
        // Kinds 6 are in src/main/java.
        0 -> {
            val state = ownerState as u0_2
            // Starts a text input session when the field can take input.
            if (state.b()) {
                // The callbacks are built with this ref while it is still empty, and its element
                // is filled only after the session exists.
                val sessionRef = Ref.ObjectRef<Any?>()
                val callbacks = q_2(state.d, state.t, sessionRef, 2)
                val service = holder as N0.A_2
                val platformService = service.a
                platformService.c(view as N0.z_2, owner as N0.m_2, callbacks, state.u)
                // The new session is stored in three places: service.b, the ref, and state.e.
                val session = N0.G(service, platformService)
                service.b.set(session)
                sessionRef.element = session
                state.e = session
            }
            // F() is returned whether or not a session was started.
            F()
        }
        1 -> {
            val drawScope = p1 as y0.I_2
            drawScope.a()
            val shown = ownerState as BooleanArray
            // Once shown[0] is set, later draws skip every check, so the task is posted at most
            // once.
            if (!shown[0]) {
                val visibility = holder as H0.r_2
                if ((visibility.a as N.i0_2).getValue() as Boolean) {
                    val target = view as View
                    // Fires once, when the view is actually visible and the lifecycle is resumed.
                    if (target.isAttachedToWindow && target.isShown && target.windowVisibility == 0 &&
                        ((owner as N.b0_2).getValue() as Lifecycle.State).isAtLeast(Lifecycle.State.RESUMED)
                    ) {
                        shown[0] = true
                        // The clock is read at the moment of showing. The task goes to the view's
                        // message queue instead of running inside the draw.
                        val startTime = (VisibleClock.INSTANCE.invoke() as Number).toLong()
                        target.post(VisibleTask(visibility, startTime))
                    }
                }
            }
            Unit
        }
        2 -> {
            val drawScope = p1 as y0.I_2
            drawScope.a()
            // Posts at most once, and only while ShownState.shown is false. A view not yet
            // attached leaves posted[0] unset, so a later draw tries again.
            if (!(ownerState as ShownState).shown) {
                val posted = holder as BooleanArray
                if (!posted[0]) {
                    val target = view as View
                    if (target.isAttachedToWindow) {
                        posted[0] = true
                        target.post(I.t_2(3, owner as N.b0_2))
                    }
                }
            }
            Unit
        }
        3 -> {
            val session = p1 as XpSession
            val host = ownerState as SessionHost
            val context = host.sessionContext()
            val task = OpenSessionTask(context, view as x1.A_2, owner as x1.l_2, session, host, null)
            // The task is built with the host's context and handed to I3.F.s, with holder as its
            // first argument.
            I3.F.s(holder as N3.d_2, null, null, task, 3)
            Unit
        }
        4 -> {
            val transcript = p1 as String
            // The transcript is dropped unless ownerState and holder are true and Z3.d_2.q(view)
            // is false.
            if ((ownerState as N.b0_2).getValue() as Boolean && (holder as N.b0_2).getValue() as Boolean &&
                !Z3.d_2.q(view as N.b0_2)
            ) {
                val normalized = transcript.trim()
                // Blank input is ignored after trimming. For example, "   " trims to an empty
                // string and the text is left unchanged.
                if (normalized.length > 0) {
                    val textState = owner as N.b0_2
                    val currentText = (textState.getValue() as N0.z_2).a.a
                    // Appends the transcript on a new line unless the text is empty or already ends with one.
                    val suffix = if (currentText.length > 0 && !currentText.endsWith("\n")) "\n" + normalized else normalized
                    // For example, current text "milk" and transcript " eggs " give the suffix
                    // "\neggs". Empty text, or text ending in a newline, gets "eggs" alone.
                    val nextText = i0_2.o(currentText, suffix)
                    val cursorIndex = nextText.length
                    // Start and end both equal the new length, so the selection is a collapsed
                    // cursor at the end of the text.
                    val selection = B3.a_2.p(cursorIndex, cursorIndex)
                    textState.setValue(N0.z_2(4, selection, nextText))
                }
            }
            Unit
        }
        5 -> {
            val scope = p1 as u.g_2
            val model = ownerState as CanvasViewModel
            val items = model.items.getValue() as List<*>
            val filtered = ArrayList<Any?>()
            for (item in items) {
                val title = (item as XpCanvasListItem).title ?: ""
                // Matching ignores case. A null title counts as empty, so it matches only an empty
                // query, and an empty query keeps every item.
                if (title.contains((holder as N.b0_2).getValue() as String, true)) {
                    filtered.add(item)
                }
            }
            // The empty-list content is added only when loading is false and no item matched, so
            // nothing extra appears while loading.
            if (!(model.loading.getValue() as Boolean) && filtered.isEmpty()) {
                u.g_2.E(scope, null, CanvasComposables.emptyListContent, 3)
            }
            val size = filtered.size
            // Keys and content types are built from the filtered list, so they line up with size
            // and not with the full item list.
            val keys = i_2(2, filtered)
            val contentTypes = i_2(3, filtered)
            val content = CanvasListItemContent(filtered, view as Set<*>, owner as N.b0_2)
            scope.F(size, keys, contentTypes, V.a_2(content, true, -632812321))
            Unit
        }
        7 -> {
            val row = p1 as XpMoneyRow
            val personId = row.personId
            val fallbackName = view as String
            (ownerState as LedgerModel).personName(personId, holder as String, fallbackName) + " " +
                LedgerFormat.money(row.cents, (owner as XpLedgerExpense).currency)
        }
        8 -> {
            val scope = p1 as u.g_2
            val state = ownerState as DaysState
            val days = state.days
            val size = days.size
            // Unlike kind 5, this lists every day without filtering. ListKeyLambda kinds 10 and 11
            // supply the keys and content types.
            val keys = ListKeyLambda(days, 10)
            val contentTypes = ListKeyLambda(days, 11)
            val content = DayItemContent(days, state, holder as DayActions, view as DayHandler, owner as Resources, 2)
            scope.F(size, keys, contentTypes, V.a_2(content, true, -632812321))
            Unit
        }
        9 -> {
            val animationScope = p1 as n.k_2
            val animatable = ownerState as n.c_2
            n.d_2.r(animationScope, animatable.c)
            val currentValue = animationScope.e
            val clamped = n.c_2.a(animatable, currentValue.getValue())
            // The callback runs in both branches. Only the differing case also calls
            // animationScope.a() and sets owner's BooleanRef to true.
            val callback = view as ((Any?) -> Any?)?
            if (clamped != currentValue.getValue()) {
                // The value hit a bound: store the clamped value and stop the animation.
                animatable.c.e.setValue(clamped)
                (holder as n.m_2).e.setValue(clamped)
                callback?.invoke(animatable)
                animationScope.a()
                (owner as Ref.BooleanRef).element = true
            } else {
                callback?.invoke(animatable)
            }
            Unit
        }
        10 -> {
            val frameTime = (p1 as Number).toLong()
            val timeOverride = (ownerState as N.b0_2).getValue() as N.W0_2?
            val playTimeSource = if (timeOverride != null) (timeOverride.getValue() as Number).toLong() else frameTime
            val transition = holder as n.K_2
            val animations = transition.a
            val coroutineScope = owner as I3.B_2
            val durationScale = view as Ref.FloatRef
            // Restarts all animations when first run or when the duration scale changed.
            if (transition.c == Long.MIN_VALUE || durationScale.element != n.d_2.m(coroutineScope.k())) {
                transition.c = frameTime
                val count = animations.f
                if (count > 0) {
                    val content = animations.d
                    for (index in 0 until count) {
                        (content[index] as n.H).j = true
                    }
                }
                durationScale.element = n.d_2.m(coroutineScope.k())
            }
            val scale = durationScale.element
            // A scale of 0 skips the division below, so elapsed time is never divided by zero.
            if (scale == 0.0f) {
                // Animations are disabled: jump to the target values.
                val count = animations.f
                if (count > 0) {
                    val content = animations.d
                    for (index in 0 until count) {
                        val animation = content[index] as n.H
                        animation.g.setValue(animation.h.c)
                        animation.j = true
                    }
                }
            } else {
                // Play time is the time since the transition start divided by the scale. For
                // example, 1000 elapsed at scale 2.0 gives 500.
                val playTime = ((playTimeSource - transition.c) / scale).toLong()
                val count = animations.f
                var allFinished = true
                if (count > 0) {
                    val content = animations.d
                    for (index in 0 until count) {
                        val animation = content[index] as n.H
                        if (!animation.i) {
                            animation.l.b.setValue(false)
                            if (animation.j) {
                                // An animation flagged with j takes the current play time as its
                                // own start, so its elapsed time begins at 0.
                                animation.j = false
                                animation.k = playTime
                            }
                            val elapsed = playTime - animation.k
                            animation.g.setValue(animation.h.b(elapsed))
                            // i records whether the animation has finished at this elapsed time.
                            // Finished animations are not stepped on later frames.
                            animation.i = animation.h.f(elapsed)
                        }
                        if (!animation.i) {
                            allFinished = false
                        }
                    }
                }
                // transition.d is true while any animation is unfinished and false once all have
                // finished.
                transition.d.setValue(!allFinished)
            }
            Unit
        }
        11 -> {
            val animationScope = p1 as n.k_2
            val current = (animationScope.e.getValue() as Number).toFloat()
            val previous = ownerState as Ref.FloatRef
            // Only the change since the last frame is applied. For example, a previous value of 10
            // and a current value of 25 give a delta of 15.
            val delta = current - previous.element
            val consumed = (holder as q.w0_2).a(delta)
            previous.element = (animationScope.e.getValue() as Number).toFloat()
            // The velocity computed for this frame is written into view's FloatRef for the caller.
            val velocity = ((animationScope.a.b as (Any?) -> Any?).invoke(animationScope.f) as Number).toFloat()
            (view as Ref.FloatRef).element = velocity
            // Stops when the scroll could not consume the whole step.
            if (Math.abs(delta - consumed) > 0.5f) {
                // For example, a delta of 15 with 14 consumed leaves 1, which is above 0.5, so the
                // scope is stopped.
                animationScope.a()
            }
            owner as q.o_2
            Unit
        }
        12 -> {
            val handler = C1.h_2(holder as w.x_2, view as w0.f0_2, owner as w.V_2, 24)
            val node = ownerState as w.J_2
            // node.c is set to the new handler before D_2(11, node) is built and returned.
            node.c = handler
            D_2(11, node)
        }
        else -> {
            val entry = p1 as x1.l_2
            (ownerState as Ref.BooleanRef).element = true
            (holder as x1.A_2).a(view as x1.v_2, owner as Bundle?, entry, n3.s_2.d)
            Unit
        }
    }
}
