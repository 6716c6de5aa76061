/*
 * Packs many small callbacks into one function object. caseIndex chooses a branch, primary and
 * secondary hold that branch's captured values, and the invoke argument is its input. The branches
 * cover language, theme and avatar picks, drawing, placement, transitions, velocity, scrolling,
 * touch and insets. Several branches return a new S0_2 built from the same objects with another
 * number, instead of Unit.
 */
package app.account

import A.S0_2
import P2.E0_2
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import com.ixtanor.core.shared.AvatarPresets
import q.B0_2
import q.c1_2
import q.y0_2
import t.w0_2
import z0.V0

/**
 * The fields carry no type checks, because each branch casts them. Pairing an index with the wrong
 * objects fails only at invoke time, with a ClassCastException.
 */
class DispatchLambda(
    @JvmField val caseIndex: Int,
    @JvmField val primary: Any?,
    @JvmField val secondary: Any?
) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        when (caseIndex) {
            // Resets the shared flag in secondary to false, then forwards the choice to the
            // picker's onSelect.
            0 -> {
        val selected = it as P2.LanguageChoice
        (secondary as N.b0_2<Boolean?>).setValue(false)
        (primary as P2.LanguagePicker).onSelect.invoke(selected)
        return Unit
    }

            1 -> {
        val choice = it as Z2.ThemeChoice
        val persisted = primary as Z2.ThemeStore?
        if (persisted != null && persisted.themeState.value != choice) {
            // apply() queues the SharedPreferences write asynchronously, and the in-memory state
            // updates without waiting for it.
            persisted.prefs.edit().putString("selection", choice.storageKey()).apply()
            persisted.themeState.value = choice
        }
        (secondary as N.b0_2<Boolean?>).setValue(false)
        return Unit
    }

            2 -> {
        val reference = it as String
        val avatarViewModel = primary as AvatarPickerViewModel
        // Picks are ignored while the view model is busy, saving or processing, and unknown
        // references are dropped. A valid preset clears any chosen image and error.
        if (!avatarViewModel.isBusy() && !avatarViewModel.isSaving && !avatarViewModel.isProcessing()) {
            if (reference in AvatarPresets.references) {
                avatarViewModel.presetState.value = reference
                avatarViewModel.imageState.value = null
                avatarViewModel.errorState.value = null
            }
        }
        (secondary as N.b0_2<Boolean?>).setValue(false)
        return Unit
    }

            3 -> {
        val modifier = (it as Z.q_2).f(secondary as Z.q_2)
        (primary as y0.G).Z(modifier)
        return Unit
    }

            4 -> {
        val state = primary as X0.v_2
        state.setPositionProvider(secondary as X0.y_2)
        state.n()
        return X0.e_2()
    }

            5 -> {
        val drawScope = it as i0.d_2
        // Draws primary's bitmap at the top-left offset held by the layout in secondary.
        i0.d_2.X(drawScope, g0.h_2(primary as Bitmap), (secondary as X2.BitmapLayout).topLeft, null, 58)
        return Unit
    }

            6 -> {
        val newParams = it as g0.U_2
        val currentParams = primary as f0.d_2
        val offsetState = secondary as N.b0_2<f0.c_2>
        // Subtracts offsetState's two components from primary's a and b. For example, a = 100, b =
        // 40 with components 30 and 10 gives t(70) and v(30).
        val imageWidth = f0.c_2.d(offsetState.value.a)
        newParams.t(currentParams.a - imageWidth)
        val imageHeight = f0.c_2.e(offsetState.value.a)
        newParams.v(currentParams.b - imageHeight)
        return Unit
    }

            7 -> {
        val selectedTag = it as String
        val viewModel = primary as X2.CanvasViewModel
        viewModel.selectTag(selectedTag, secondary as E0_2)
        return Unit
    }

            8 -> {
        val lifecycleOwner = secondary as androidx.lifecycle.O_2
        // The session takes the result of the STARTED check before onCleared is handed to the
        // owner. The returned object bundles the owner, onCleared and the session.
        val isStarted = lifecycleOwner.i().a(androidx.lifecycle.p_2.STARTED)
        val embeddedPlayerSession = primary as app.canvas.EmbeddedPlayerSession
        embeddedPlayerSession.setStarted(isStarted)
        val onCleared = B1.c_2(6, embeddedPlayerSession)
        lifecycleOwner.a(onCleared)
        return P2.r_2(lifecycleOwner, onCleared, embeddedPlayerSession, 6)
    }

            9 -> {
        val coordinates = it as w0.t_2
        val bounds = w0.c0_2.e(coordinates)
        // Both bound dimensions must be positive. A zero-size pass leaves the pending attempt for
        // a later callback.
        val hasMeasuredSize = bounds.e() > 0.0f && bounds.c() > 0.0f
        val viewModel = primary as app.canvas.CanvasListViewModel
        val pending = viewModel.pendingAttempt
        if (pending != null) {
            val attempt = pending.attempt
            if (attempt != null) {
                // An attempt that can no longer be submitted is discarded, whatever the size.
                if (!viewModel.canSubmit(pending)) {
                    viewModel.clearPending()
                } else if (hasMeasuredSize) {
                    val itemId = secondary as Long?
                    if (itemId != null && pending.canvasId == itemId) {
                        val focusedState = viewModel.focusedIdState
                        if (focusedState.value == itemId && viewModel.activeDialog() == null) {
                            // Pending and focus are cleared before the launch, so a later layout
                            // callback cannot start the same attempt twice.
                            viewModel.pendingAttempt = null
                            focusedState.value = null
                            I3.F.s(androidx.lifecycle.O_2.l(viewModel), null, null, a3.f0_2(viewModel, pending, attempt, null), 3)
                        }
                    }
                }
            }
        }
        return Unit
    }

            10 -> {
        val tracker = primary as I2.r_2?
        tracker?.c("canvas_list")
        val viewModel = secondary as app.canvas.CanvasListViewModel
        return S0_2(10, viewModel, tracker)
    }

            11 -> {
        val placementScope = it as w0.W_2
        val layerBlock = (secondary as g0.r_2).q
        // Places primary at 0,0 with the layer block from secondary. Case 12 does the same with
        // another source type.
        w0.W_2.h(placementScope, primary as w0.X_2, 0, 0, layerBlock, 4)
        return Unit
    }

            12 -> {
        val placementScope = it as w0.W_2
        val layerBlock = (secondary as g0.Y_2).B
        w0.W_2.h(placementScope, primary as w0.X_2, 0, 0, layerBlock, 4)
        return Unit
    }

            13 -> {
        val placementScope = it as w0.W_2
        val zIndex = (secondary as m.s_2).c.e()
        val placeable = primary as w0.X_2
        val origin = Z3.d_2.l(0, 0)
        w0.W_2.a(placementScope, placeable)
        placeable.e0(T0.h_2.c(origin, placeable.h), zIndex, null)
        return Unit
    }

            14 -> {
        val range = it as n.g0_2
        val result = primary as m.k_2
        // Looks up the range's start and end anchors. A missing anchor leaves its offset at 0.
        val initialState = range.b()
        val sizes = result.d
        val startAnchor = sizes.e(initialState) as N.W0_2<*>?
        var startOffset = 0L
        if (startAnchor != null) {
            startOffset = (startAnchor.value as T0.j_2).a
        }
        var endOffset = 0L
        val endAnchor = sizes.e(range.c()) as N.W0_2<*>?
        if (endAnchor != null) {
            endOffset = (endAnchor.value as T0.j_2).a
        }
        // With no calculator, or a null result, falls back to n.d_2.p.
        val calculateBounds = (secondary as m.j_2).b.value as m.O_2?
        if (calculateBounds != null) {
            val bounds = calculateBounds.a.invoke(T0.j_2(startOffset), T0.j_2(endOffset)) as n.B_2?
            if (bounds != null) {
                return bounds
            }
        }
        return n.d_2.p(7, null)
    }

            15 -> {
        val selectionLayout = primary as n.K_2
        val boundsChangeListener = selectionLayout.a
        val bounds = secondary as n.H
        // The listener gets the bounds before b becomes true.
        boundsChangeListener.b(bounds)
        selectionLayout.b.value = true
        return S0_2(11, selectionLayout, bounds)
    }

            16 -> {
        val transition = secondary as n.l0_2
        val start = I3.D_2.UNDISPATCHED
        val block = n.j0_2(transition, null)
        // Starts the block on primary's scope with the UNDISPATCHED option.
        I3.F.s(primary as N3.d_2, null, start, block, 1)
        return n.k0_2(0)
    }

            17 -> {
        val transition = primary as n.l0_2
        val child = secondary as n.l0_2
        // Cases 17 and 19 append to j and i respectively and return an S0_2 of the same pair. Case
        // 18 only builds that pair.
        transition.j.add(child)
        return S0_2(12, transition, child)
    }

            18 -> {
        val transition = primary as n.l0_2
        val entry = secondary as n.f0_2
        return S0_2(13, transition, entry)
    }

            19 -> {
        val transition = primary as n.l0_2
        val animation = secondary as n.i0_2
        transition.i.add(animation)
        return S0_2(14, transition, animation)
    }

            20 -> {
        val drawScope = it as y0.I_2
        // a() is called before drawing. Cases 20 and 21 differ only in drawing primary's a or
        // primary itself.
        drawScope.a()
        i0.d_2.K(drawScope, (primary as g0.J_2).a, secondary as g0.Z_2, 0.0f, null, 60)
        return Unit
    }

            21 -> {
        val drawScope = it as y0.I_2
        drawScope.a()
        i0.d_2.K(drawScope, primary as g0.k_2, secondary as g0.Z_2, 0.0f, null, 60)
        return Unit
    }

            22 -> {
        val callback = secondary as s.i_2
        val setter = primary as s.k_2
        setter.c(callback)
        return Unit
    }

            23 -> {
        val currentVelocity = primary as q.b_2
        currentVelocity.a.n(secondary as q.i_2)
        return Unit
    }

            24 -> {
        val pointerChange = it as s0.r_2
        val velocityTracker = primary as t0.e_2
        // The change is recorded first, so the velocity below includes it.
        Y0.a_2.d(velocityTracker, pointerChange)
        val gestureNode = secondary as q.N_2
        val maxFlingVelocity = (y0.f_2.i(gestureNode, z0.m0_2.q) as V0).d()
        val maximumVelocity = h4.b_2.o(maxFlingVelocity, maxFlingVelocity)
        // The negated comparison also rejects NaN, which fails every comparison.
        if (!(T0.o_2.b(maximumVelocity) > 0.0f) || !(T0.o_2.c(maximumVelocity) > 0.0f)) {
            Y0.a_2.x("maximumVelocity should be a positive value. You specified=" + T0.o_2.f(maximumVelocity))
            throw NullPointerException()
        }
        val maxX = T0.o_2.b(maximumVelocity)
        val xTracker = velocityTracker.a
        val velocityX = xTracker.b(maxX)
        val maxY = T0.o_2.c(maximumVelocity)
        val yTracker = velocityTracker.b
        // Each axis is bounded by its own maximum. Then both axis trackers and c are reset before
        // sending.
        val velocity = h4.b_2.o(velocityX, yTracker.b(maxY))
        n3.j_2.M(xTracker.c)
        xTracker.d = 0
        n3.j_2.M(yTracker.c)
        yTracker.d = 0
        velocityTracker.c = 0L
        val channel = gestureNode.w
        if (channel != null) {
            q.P_2.a
            // NaN components become 0, so the channel never receives NaN.
            val x = if (java.lang.Float.isNaN(T0.o_2.b(velocity))) 0.0f else T0.o_2.b(velocity)
            val y = if (!java.lang.Float.isNaN(T0.o_2.c(velocity))) T0.o_2.c(velocity) else 0.0f
            channel.f(q.w_2(h4.b_2.o(x, y)))
        }
        return Unit
    }

            25 -> {
        val position = (it as q.u_2).a
        val scrollState = secondary as q.U_2
        // Takes the vertical or horizontal part according to scrollState.B and applies it through
        // lambda.e. It then stores the new position in j and 0 in k.
        val deltaMagnitude = f0.c_2.i(1.0f, position)
        val orientation = scrollState.B
        q.P_2.a
        val deltaVector = if (orientation == q.Y_2.Vertical) f0.c_2.e(deltaMagnitude) else f0.c_2.d(deltaMagnitude)
        val lambda = (primary as K.s_2).a
        val state = lambda.n
        val newPosition = lambda.e(deltaVector)
        val boundsCheckState = state.a
        boundsCheckState.j.g(newPosition)
        boundsCheckState.k.g(0.0f)
        return Unit
    }

            26 -> {
        val delta = (it as q.u_2).a
        val swipeDirection = secondary as B0_2
        // The delta goes on the axis named by swipeDirection.d, and g is set to 1 before either
        // path.
        val velocity = if (swipeDirection.d == q.Y_2.Horizontal) f0.c_2.a(0.0f, 1, delta) else f0.c_2.a(0.0f, 2, delta)
        val delegate = (primary as y0_2).a
        delegate.g = 1
        val overscroll = delegate.b
        // Overscroll is used only when one exists and a.a() or a.c() holds. Otherwise the value
        // goes to B0_2.a.
        if (overscroll != null && (delegate.a.a() || delegate.a.c())) {
            overscroll.e(velocity, delegate.g, delegate.j)
        } else {
            B0_2.a(delegate, delegate.h, velocity, 1)
        }
        return Unit
    }

            27 -> {
        (it as Number).toLong()
        val velocityState = primary as c1_2
        // Zeroing before the callback delivers each accumulated velocity only once.
        val pendingVelocity = velocityState.e
        velocityState.e = 0.0f
        (secondary as (Float) -> Any?).invoke(pendingVelocity)
        return Unit
    }

            28 -> {
        val motionEvent = it as MotionEvent
        val action = motionEvent.actionMasked
        val touchState = secondary as s0.w_2
        // Action 0 is ACTION_DOWN. Only there is the handler's Boolean result stored on the filter
        // as Dispatching or NotDispatching, and other events are just forwarded.
        if (action == 0) {
            val handler = touchState.a
                ?: throw UninitializedPropertyAccessException("lateinit property onTouchEvent has not been initialized")
            val dispatchState = if (handler.invoke(motionEvent) as Boolean) s0.u_2.Dispatching else s0.u_2.NotDispatching
            val interopFilter = primary as C1.h_2
            interopFilter.f = dispatchState
        } else {
            val handler = touchState.a
                ?: throw UninitializedPropertyAccessException("lateinit property onTouchEvent has not been initialized")
            handler.invoke(motionEvent)
        }
        return Unit
    }

            else -> {
        val insetsHolder = primary as w0_2
        val currentRootCount = insetsHolder.t_3
        val rootView = secondary as View
        // t_3 counts registrations, and only count 0 installs the listener. Two calls install it
        // once and leave the count at 2.
        if (currentRootCount == 0) {
            i1.r_2.a
            val attachListener = insetsHolder.u
            i1.l_2.u(rootView, attachListener)
            // A view that is already attached gets an explicit insets request, since the listener
            // is added after attachment.
            if (rootView.isAttachedToWindow) {
                rootView.requestApplyInsets()
            }
            rootView.addOnAttachStateChangeListener(attachListener)
            i1.r_2.b(rootView, attachListener)
        }
        insetsHolder.t_3++
        return S0_2(15, insetsHolder, rootView)
    }
        }
    }
}
