/*
 * Places a map screen's main, detail and canvas panes inside a BoxWithConstraints. invoke passes
 * the folding features through toFoldBounds and then calls calculatePaneLayout three times. The
 * first call learns whether panes are shown, the second (in SPLIT mode) learns whether a split is
 * possible, and the third uses the chosen layout and detail flag to get the final rectangles. The
 * split flags go to onPaneSelected after composition. The toggle writes showDetail, and showDetail
 * is read to hide the main pane.
 */
package app.jalvenor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import app.ui.support.calculatePaneLayout
import androidx.window.layout.FoldingFeature

class MapPaneContent(
    val panes: List<FoldingFeature>,
    val widthDp: Float,
    val isTwoPane: Boolean,
    val isExpanded: Boolean,
    val preferredLayout: ScreenLayout?,
    val onPaneSelected: (Boolean, Boolean) -> Unit,
    val showDetail: MutableState<Boolean>,
    val detailContent: @Composable (Boolean, (() -> Unit)?, Boolean) -> Unit,
    val selectedPane: MutableState<Rect>,
    val contentSlot: @Composable () -> Unit,
    val onSplitChanged: (@Composable (Boolean, Boolean) -> Unit)?,
) {

    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        run {
            // The layout's bounds in the window map the folds into it.
            val selectedRect = selectedPane.value
            val paneRects = toFoldBounds(panes, selectedRect, widthDp)
            val initialLayout = calculatePaneLayout(
                boxScope.maxWidth.value,
                boxScope.maxHeight.value,
                paneRects,
                isTwoPane,
                isExpanded,
            )
            // This first pass gets no detail flag or preferred layout, so PANES mode depends only
            // on size, folds, isTwoPane and isExpanded.
            val showsPanes = initialLayout.mode == PresentationMode.PANES

            // Split mode is only offered when no pane demands the whole screen.
            val splitAvailable = if (panes.any { it.state == FoldingFeature.State.HALF_OPENED }) {
                false
            } else {
                // The second pass forces isTwoPane to false and asks for SPLIT; only its
                // articleSplit flag is kept.
                calculatePaneLayout(
                    boxScope.maxWidth.value,
                    boxScope.maxHeight.value,
                    paneRects,
                    false,
                    isExpanded,
                    layoutMode = ScreenLayout.SPLIT,
                ).articleSplit
            }

            // A preference is honoured only when a split is available; otherwise it falls back to
            // FULL. With no preference, the final pass gets null. Example: preferred SPLIT with a
            // HALF_OPENED fold gives FULL.
            val effectiveLayout = if (preferredLayout != null) {
                if (splitAvailable) preferredLayout else ScreenLayout.FULL
            } else {
                null
            }
            // Outside panes mode a true showDetail is ignored here.
            val detailOpen = showDetail.value && showsPanes
            val calculatePaneLayout = app.ui.support.calculatePaneLayout(
                boxScope.maxWidth.value,
                boxScope.maxHeight.value,
                paneRects,
                isTwoPane,
                isExpanded,
                detailOpen,
                effectiveLayout,
            )
            val canvasRect = calculatePaneLayout.article
            val isSplit = calculatePaneLayout.articleSplit
            val canvasOnly = canvasRect != null && !isSplit

            // The remember keys mean the lambda is rebuilt only when one of them changes.
            // SideEffect still runs it after every successful composition, so onPaneSelected can
            // receive the same pair repeatedly.
            val stateEffect = remember(onPaneSelected, splitAvailable, canvasOnly) { { onPaneSelected(splitAvailable, canvasOnly) } }
            SideEffect(stateEffect)

            val toggleDetail: (() -> Unit)?
            if (showsPanes && preferredLayout == null) {
                toggleDetail = remember(showDetail) { { showDetail.value = !showDetail.value } }
            } else {
                toggleDetail = null
            }

            // Main is hidden whenever the detail is shown in panes mode with no preferred layout,
            // even if the layout marks it visible. Example: showsPanes true, showDetail true,
            // preferredLayout null gives false.
            val mainVisible = calculatePaneLayout.mainVisible && (!showDetail.value || !showsPanes || preferredLayout != null)
            val mainTagged = sizeModifier(calculatePaneLayout.main).testTag("map.pane.main")

            // The draw block depends only on mainVisible: a hidden main pane draws nothing.
            val drawnMain = mainTagged.drawWithContent { if (mainVisible) drawContent() }

            // A hidden main pane is removed from the accessibility tree.
            val mainSemantics: Modifier = if (!mainVisible) {
                Modifier.clearAndSetSemantics {}
            } else {
                Modifier
            }
            val mainModifier = drawnMain.then(mainSemantics)

            // Main pane box node; the content is composed inside it.
            Box(mainModifier) { contentSlot() }

            val shape = RectangleShape
            if (isTwoPane) {
                val detailRect = calculatePaneLayout.map
                // The detail slot is skipped only when the canvas is unsplit and no map rectangle
                // exists.
                if (!canvasOnly || detailRect != null) {
                    if (detailRect == null) {
                        // With no rectangle the detail content is still composed, outside any box,
                        // and told it is not shown.
                        detailContent.invoke(false, null, false)
                    } else {
                        val detailTagged = sizeModifier(detailRect)
                            .background(MaterialTheme.colorScheme.background, shape)
                            .testTag("map.pane.detail")
                        // Over an unsplit canvas the detail pane still draws but leaves the
                        // accessibility tree.
                        val detailSemantics: Modifier = if (canvasOnly) {
                            Modifier.clearAndSetSemantics {}
                        } else {
                            Modifier
                        }
                        val detailModifier = detailTagged.then(detailSemantics)

                        // Detail pane box node: the detail content, told it is shown, with the
                        // toggle that widens it over the window and whether it is widened.
                        Box(detailModifier) { detailContent(true, toggleDetail, showDetail.value) }
                    }
                }
            }

            if (canvasRect != null) {
                val canvasModifier = sizeModifier(canvasRect)
                    .background(MaterialTheme.colorScheme.background, shape)
                    .testTag("canvas.original.pane")

                // Canvas pane box node.
                Box(canvasModifier) {
                    val splitContent = onSplitChanged
                    if (splitContent != null) {
                        splitContent.invoke(splitAvailable, isSplit)
                    }
                }
            }
        }
    }

    companion object {
        // Places a pane at the rectangle's top-left corner with the rectangle's size.
        @JvmStatic
        fun sizeModifier(rect: Rect): Modifier {
            // Rect values are used as dp without conversion. Example: Rect(10, 20, 110, 220) gives
            // offset 10dp, 20dp and size 100dp by 200dp.
            return Modifier.offset(rect.left.dp, rect.top.dp).size(
                rect.width.dp,
                rect.height.dp,
            )
        }
    }
}
