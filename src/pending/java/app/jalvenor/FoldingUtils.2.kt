/*
 * Split out of FoldingUtils.kt: FoldAwareLayout, the fold-aware two-pane layout of the map panes.
 * Nothing calls it yet, and FoldLayoutContent, FoldLayoutConfig, FoldLayoutDefaults and
 * FoldLayoutSingletons exist nowhere (map).
 */
package app.jalvenor

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect as ComposeRect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.window.layout.FoldingFeature

@Composable
fun FoldAwareLayout(
    splitEnabled: Boolean,
    foldingFeatures: List<FoldingFeature>,
    modifier: Modifier,
    isLargeScreen: Boolean = isTablet(),
    stateKey: Any?,
    config: FoldLayoutConfig? = null,
    separator: @Composable () -> Unit = FoldLayoutSingletons.defaultSeparator,
    divider: (@Composable (Any?, Any?) -> Unit)? = null,
    firstPane: @Composable () -> Unit,
    secondPane: @Composable () -> Unit,
) {
    val density = LocalDensity.current.density
    // Survives recreation and resets whenever stateKey changes.
    val paneState = rememberSaveable(stateKey, init = FoldLayoutDefaults.paneStateInit)
    // Zero until the first layout pass. Until then folds are mapped relative to the window origin.
    val windowBounds = remember { mutableStateOf(ComposeRect.Zero) }
    // Track the layout's bounds in the window so folds can be mapped into it
    BoxWithConstraints(modifier = modifier.onGloballyPositioned { windowBounds.value = it.boundsInWindow() }) {
        FoldLayoutContent(foldingFeatures, density, splitEnabled, isLargeScreen, config, separator, paneState, secondPane, windowBounds, firstPane, divider).invoke(this)
    }
}

