package app.canvas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

class PullToRefreshContent(
    private val indicatorOffset: Float,
    private val refreshing: Boolean,
    private val viewModel: CanvasListViewModel,
    private val state: Modifier,
    private val content: (String) -> Unit,
    private val flags: Int,
) {
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        run {
            val bottom = 20f
            // The left and right padding both equal indicatorOffset read as dp, the top is 0 and
            // the bottom a fixed 20dp; for example, an offset of 16f gives 16dp sides.
            val contentPadding = PaddingValues(indicatorOffset.dp, 0.dp, indicatorOffset.dp, bottom.dp)
            // Rows sit 10dp apart while refreshing and 12dp apart otherwise.
            val verticalArrangement = Arrangement.spacedBy(if (refreshing) 10.dp else 12.dp)
            val modifier = Modifier.fillMaxSize().testTag("trips.list")
            // The refreshing flag goes on as TripsListContent's isEditable argument, and the state
            // modifier as its row modifier.
            LazyColumn(
                modifier,
                contentPadding = contentPadding,
                verticalArrangement = verticalArrangement,
                content = TripsListContent(viewModel, state, refreshing, content, flags),
            )
        }
    }
}
