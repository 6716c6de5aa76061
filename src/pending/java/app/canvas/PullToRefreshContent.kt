package app.canvas

class PullToRefreshContent(
    private val indicatorOffset: Float,
    private val refreshing: Boolean,
    private val viewModel: CanvasListViewModel,
    private val state: Z.q_2,
    private val content: (TripsEvent) -> Unit,
    private val flags: Int,
) : (t.q_2, N.p_2, Int) -> Unit {
    override fun invoke(boxScope: t.q_2, composer: N.p_2, mask: Int) {
        // 0x51 is 81, so equality with 16 needs 0x10 set and 0x01 and 0x40 clear.
        if ((mask and 0x51) == 16 && composer.B()) {
            composer.Q()
        } else {
            // The bottom value 20 is fixed, while indicatorOffset feeds both of the other padding
            // values.
            val bottom = 20f
            val contentPadding = androidx.compose.foundation.layout.c_2.c(indicatorOffset, 0.0f, indicatorOffset, bottom, 2)
            // The value passed is 10 while refreshing and 12 otherwise.
            val verticalArrangement = t.k_2.g(if (refreshing) 10f else 12f)
            val modifier = androidx.compose.ui.platform.a_2.a(androidx.compose.foundation.layout.d_2.c, "trips.list")
            Y2.u_2.d(
                modifier,
                null,
                contentPadding,
                verticalArrangement,
                null,
                null,
                false,
                TripsListContent(viewModel, state, refreshing, content, flags),
                composer,
                6,
                234,
            )
        }
    }
}
