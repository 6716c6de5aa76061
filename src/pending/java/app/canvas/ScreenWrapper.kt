package app.canvas

class ScreenWrapper private constructor(
    private val kind: Int,
    private val target: Any,
    private val callback: Function<*>,
    private val flags: Int,
    private val changed: Int,
) : (N.p_2, Int) -> Unit {

    constructor(modifier: Z.q_2, content: (N.p_2, Int) -> Unit, flags: Int, changed: Int) :
        this(1, modifier, content, flags, changed)

    constructor(viewModel: CanvasListViewModel, onEvent: (TripsEvent) -> Unit, flags: Int, changed: Int) :
        this(0, viewModel, onEvent, flags, changed)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: N.p_2, mask: Int) {
        when (kind) {
            0 -> {
                // The stored changed value, with bit 0 set, passes through N.d_2.d0 before it
                // reaches CanvasListScreen; the incoming mask is not used.
                val updatedChanged = N.d_2.d0(changed or 1)
                CanvasListScreen(
                    target as CanvasListViewModel,
                    callback as (TripsEvent) -> Unit,
                    flags,
                    composer,
                    updatedChanged,
                )
            }

            else -> {
                // In this branch flags, not changed, gets bit 0 set and passes through N.d_2.d0,
                // and changed is passed on untouched as the last argument.
                val updatedChanged = N.d_2.d0(flags or 1)
                w0.c0_2.b(
                    target as Z.q_2,
                    callback as (N.p_2, Int) -> Unit,
                    composer,
                    updatedChanged,
                    changed,
                )
            }
        }
    }
}
