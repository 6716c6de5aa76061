/*
 * Packs several single-argument callbacks into one class. The mode field is fixed at construction
 * and picks the branch on every call. The two Any? fields are cast to whatever that branch needs,
 * so a mode paired with the wrong field types fails with ClassCastException. Mode 2 steps a
 * frame-driven animation and passes each frame's change on to onChoose. Mode 1 places a placeable,
 * and the fallback branch clamps and accumulates a scroll amount.
 */
package app.ui

import kotlin.jvm.internal.Ref
import kotlin.math.roundToLong

/**
 * Single-argument callbacks sharing one class: [mode] selects the behaviour,
 * the other fields hold the captured values.
 */
class FloatActionLambda(
  val playbackVolume: Float,
  val onActiveChanged: Any?,
  val onChoose: Any?,
  val mode: Int,
) : Function1<Any?, Any?> {
  /**
   * Mode 2: state is stored in onActiveChanged, and onChoose receives each frame's delta.
   */
  constructor(state: q.c1_2, playbackVolume: Float, onChoose: Function1<*, *>) : this(playbackVolume, state, onChoose, 2)

  /**
   * Mode 1: the placeable is stored in onActiveChanged and the holder in onChoose.
   */
  constructor(placeable: w0.X_2, progressHolder: J.o5, playbackVolume: Float) : this(playbackVolume, placeable, progressHolder, 1)

  @Suppress("UNCHECKED_CAST")
  override fun invoke(p1: Any?): Any? =
    when (mode) {
      0 -> {
        val graphicsEffectScope = p1 as y0.I_2
        graphicsEffectScope.a()
        val path = onActiveChanged as g0.h_2
        val brush = onChoose as g0.o_2
        val drawContext = graphicsEffectScope.d.e
        // The value read here is handed back in the finally block, so that closing call runs even
        // if drawing throws.
        val previousSize = drawContext.w()
        drawContext.r().h()
        try {
          val transform = drawContext.e as b2.a_2
          transform.N(playbackVolume, 0f)
          transform.K(45f, 0L)
          i0.d_2.X(graphicsEffectScope, path, 0f, brush, 46)
        } finally {
          m.c_2.m(drawContext, previousSize)
        }
        Unit
      }
      1 -> {
        val activityResult = p1 as w0.W_2
        val progress0 = (onChoose as J.o5).t
        // With no held value the position falls back to playbackVolume. Either way toInt()
        // truncates, so 12.7 becomes 12.
        var spec = if (progress0 != null) (progress0.d() as Number).toFloat() else playbackVolume
        w0.W_2.f(activityResult, onActiveChanged as w0.X_2, spec.toInt(), 0)
        Unit
      }
      2 -> {
        val taskResult = p1 as Number
        val frameTimeNanos = taskResult.toLong()
        val state = onActiveChanged as q.c1_2
        // Long.MIN_VALUE marks that no frame has been seen yet. Recording this frame's time makes
        // the first elapsed time zero.
        if (state.b == Long.MIN_VALUE) {
          state.b = frameTimeNanos
        }
        val startValue = state.e
        val initial = n.n_2(startValue)
        val speed = playbackVolume
        val targetVector = q.c1_2.f
        // A zero speed jumps to the end of the animation; otherwise play time is scaled by the speed.
        val playTime: Long =
          if (speed == 0f) {
            state.a.b(n.n_2(startValue), targetVector, state.c)
          } else {
            ((frameTimeNanos - state.b) / speed).toDouble().roundToLong()
          }
        val value = (state.a.i(playTime, initial, targetVector, state.c) as n.n_2).a
        state.c = state.a.f(playTime, initial, targetVector, state.c) as n.n_2
        // Storing this frame's time makes the next playTime measure only the gap since this frame.
        // For example, 16,000,000 ns at speed 2 gives 8,000,000.
        state.b = frameTimeNanos
        // This is the old value minus the new one, so a value going from 10 to 4 hands 6 to
        // onChoose.
        val delta = state.e - value
        state.e = value
        (onChoose as Function1<Any?, Any?>).invoke(delta)
        Unit
      }
      else -> {
        (p1 as n.k_2).let {
          val consumedDelta = playbackVolume
          // Keeps the value on the side of consumedDelta's sign. With 50, a value of 70 becomes
          // 50; with -50, a value of -70 becomes -50; a zero consumedDelta always yields 0.
          val clampedProjection =
            if (consumedDelta > 0f) (it.e.value as Number).toFloat().coerceAtMost(consumedDelta)
            else if (consumedDelta < 0f) (it.e.value as Number).toFloat().coerceAtLeast(consumedDelta)
            else 0f
          val consumed = onActiveChanged as Ref.FloatRef
          // Only the part not yet accumulated in consumed is offered, so successive calls add up
          // to clampedProjection.
          val moonTransform = clampedProjection - consumed.element
          // Stop the animation once scrolling no longer consumes the full delta or the bound is reached.
          if (moonTransform != (onChoose as q.c0_2).a(moonTransform) || clampedProjection != (it.e.value as Number).toFloat()) {
            it.a()
          }
          consumed.element += moonTransform
        }
        Unit
      }
    }
}
