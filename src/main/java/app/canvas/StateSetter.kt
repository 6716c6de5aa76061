package app.canvas

class StateSetter(
    private val viewModel: CanvasListViewModel,
    private val value: TripsUiState,
    private val kind: Int,
) : () -> Unit {
    /**
     * Both kinds make the same assignment, so kind has no effect on the result.
     */
    override fun invoke() {
        when (kind) {
            0 -> {
                viewModel.filter.value = value
            }

            else -> {
                viewModel.filter.value = value
            }
        }
    }
}
