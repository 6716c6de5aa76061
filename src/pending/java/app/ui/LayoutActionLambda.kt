package app.ui

/**
 * Placement callbacks sharing one class: [kind] selects how [target] is placed.
 */
class LayoutActionLambda(val target: w0.X_2, val kind: Int) : Function1<w0.W_2, Unit> {
  override fun invoke(p1: w0.W_2) =
    when (kind) {
      9 -> {
        // In right-to-left layouts the placeable is mirrored against the parent width.
        if (p1.b() != T0.k_2.Ltr && p1.c() != 0) {
          // Example: parent width 300 and target d 100 place the target at x 200.
          val x = p1.c() - target.d
          val offset = Z3.d_2.l(x, 0)
          w0.W_2.a(p1, target)
          target.e0(T0.h_2.c(offset, target.h), 0f, null)
        } else {
          w0.W_2.a(p1, target)
          target.e0(T0.h_2.c(0L, target.h), 0f, null)
        }
      }
      12 -> w0.W_2.d(p1, target, 0, 0)
      // These kinds take the same call as kind 12.
      1, 2, 5, 6, 7 -> w0.W_2.d(p1, target, 0, 0)
      0, 3, 4, 8, 10, 11 -> w0.W_2.f(p1, target, 0, 0)
      else -> w0.W_2.g(p1, target, 0, 0)
    }
}
