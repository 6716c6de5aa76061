package app.ui

/**
 * Recomposition callback that re-invokes the section header with updated changed flags.
 */
class ComposeStateLambda(
  val flags: Z.q_2,
  val types: Int,
  val text: Int,
) : Function2<N.p_2, Int, Unit> {
  override fun invoke(p1: N.p_2, p2: Int) {
    // Bit 0 is set on the changed flags before they are passed on.
    ScreenComposablesKt.renderSectionHeader(N.d_2.d0(types or 1), text, p1, flags)
  }
}
