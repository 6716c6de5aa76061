package app.jalvenor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalColorScheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layout
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.ClearAndSetSemanticsElement
import androidx.compose.ui.unit.Constraints
import kotlin.jvm.internal.Lambda

/**
 * Composable body for the map panes: it works out the pane rectangles for the current box size,
 * then emits the main pane, an optional detail pane and an optional canvas pane as sibling box
 * nodes.
 */
class MapPaneContent(
    val panes: List<PaneItem>,
    val widthDp: Float,
    val isTwoPane: Boolean,
    val isExpanded: Boolean,
    val preferredLayout: PaneLayoutMode?,
    val onPaneSelected: Function2<Any?, Any?, Unit>,
    val showDetail: MutableState<Boolean>,
    val detailContent: ComposableSlot,
    val selectedPane: MutableState<Rect2?>,
    val contentSlot: ComposableSlot,
    val onSplitChanged: Function4<Boolean, Boolean, Composer, Int, Unit>?,
) : Lambda<Unit>(3), (BoxWithConstraintsScope, Composer, Int) -> Unit {

    override fun invoke(boxScope: BoxWithConstraintsScope, composer: Composer, changed: Int) {
        // Compose skip check: nothing to do when the scope is unchanged and the composer is skipping.
        val dirty = if ((changed and 0xe) == 0) changed or (if (composer.changed(boxScope)) 4 else 2) else changed
        if ((dirty and 0x5b) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // A null selection is passed through to arrangePanes unchanged.
            val selectedRect = selectedPane.value as Rect2?
            val paneRects = MapPanes.arrangePanes(panes, selectedRect, widthDp)
            val initialLayout = LayoutHelpers.calculatePaneLayout(
                boxScope.maxWidth,
                boxScope.maxHeight,
                paneRects,
                isTwoPane,
                isExpanded,
            )
            // When the layout is not in PANES mode, the detail pane never counts as open and the
            // toggle action is not offered.
            val showsPanes = initialLayout.mode == PaneMode.PANES

            // Split mode is only offered when no pane demands the whole screen.
            val splitAvailable = if (panes.any { it.kind == PaneKind.EXCLUSIVE }) {
                false
            } else {
                // This probe passes false for two-pane and forces SPLIT, so it only asks whether
                // the box is large enough to split. The result feeds splitAvailable and does not
                // position anything.
                LayoutHelpers.calculatePaneLayout(
                    boxScope.maxWidth,
                    boxScope.maxHeight,
                    paneRects,
                    false,
                    isExpanded,
                    layoutMode = PaneLayoutMode.SPLIT,
                ).isSplit
            }

            val effectiveLayout = if (preferredLayout != null) {
                // A preferred layout is honoured only when split is possible; otherwise it falls
                // back to FULL. A null preference stays null, so the layout helper picks its
                // default.
                if (splitAvailable) preferredLayout else PaneLayoutMode.FULL
            } else {
                null
            }
            val detailOpen = showDetail.value && showsPanes
            val calculatePaneLayout = LayoutHelpers.calculatePaneLayout(
                boxScope.maxWidth,
                boxScope.maxHeight,
                paneRects,
                isTwoPane,
                isExpanded,
                detailOpen,
                effectiveLayout,
            )
            val canvasRect = calculatePaneLayout.canvasRect
            val isSplit = calculatePaneLayout.isSplit
            // True when the canvas is shown on its own without a split. This hides the detail
            // pane's semantics and can drop the detail pane entirely.
            val canvasOnly = canvasRect != null && !isSplit

            composer.startReplaceGroup(1276010513)
            val effectChanged = composer.changed(onPaneSelected) or composer.changed(splitAvailable) or composer.changed(canvasOnly)
            var effect = composer.rememberedValue()
            // The effect is rebuilt only when one of its three inputs changes. Otherwise the same
            // instance is reused across recompositions.
            if (effectChanged || effect === Composer.Empty) {
                effect = PaneStateEffect(onPaneSelected, splitAvailable, canvasOnly)
                composer.updateRememberedValue(effect)
            }
            val stateEffect = effect as () -> Unit
            composer.endReplaceGroup()
            // Runs after every successful composition, so onPaneSelected hears about
            // splitAvailable and canvasOnly only once the frame has been applied.
            ComposeRuntime.SideEffect(stateEffect, composer)

            // The outer group wraps both branches, so toggling between them does not shift the
            // slots that follow.
            composer.startReplaceGroup(1276010607)
            val toggleDetail: (() -> Unit)?
            if (showsPanes && preferredLayout == null) {
                composer.startReplaceGroup(1276010653)
                val stateChanged = composer.changed(showDetail)
                var toggle = composer.rememberedValue()
                if (stateChanged || toggle === Composer.Empty) {
                    toggle = ToggleStateAction(showDetail, 7)
                    composer.updateRememberedValue(toggle)
                }
                toggleDetail = toggle as () -> Unit
                composer.endReplaceGroup()
            } else {
                toggleDetail = null
            }
            composer.endReplaceGroup()

            // In automatic panes mode an open detail pane hides the main pane. With a preferred
            // layout, the main pane stays visible as far as the layout allows.
            val mainVisible = calculatePaneLayout.showsMain && (!showDetail.value || !showsPanes || preferredLayout != null)
            val mainTagged = sizeModifier(calculatePaneLayout.mainRect).testTag("map.pane.main")

            composer.startReplaceGroup(1276011031)
            val visibilityChanged = composer.changed(mainVisible)
            var draw = composer.rememberedValue()
            if (visibilityChanged || draw === Composer.Empty) {
                // The draw block depends only on mainVisible, so it is recreated only when
                // visibility flips.
                draw = PaneDrawBlock(mainVisible, 2)
                composer.updateRememberedValue(draw)
            }
            val drawBlock = draw as (Any?) -> Unit
            composer.endReplaceGroup()
            val drawnMain = androidx.compose.ui.draw.a_2.c(mainTagged, drawBlock)

            composer.startReplaceGroup(1276011086)
            // Rebuilt whenever the preferred layout or the computed layout changes, so measurement
            // always uses the current rectangles.
            val measureChanged = composer.changed(preferredLayout) or composer.changed(calculatePaneLayout)
            var measure = composer.rememberedValue()
            if (measureChanged || measure === Composer.Empty) {
                measure = PaneMeasureBlock(3, preferredLayout, calculatePaneLayout)
                composer.updateRememberedValue(measure)
            }
            val measureBlock = measure as MeasureScope.(Measurable, Constraints) -> MeasureResult
            composer.endReplaceGroup()
            val measuredMain = drawnMain.layout(measureBlock)

            // A hidden main pane is removed from the accessibility tree.
            val mainSemantics: Modifier = if (!mainVisible) {
                ClearAndSetSemanticsElement(PaneSemantics.main)
            } else {
                Modifier
            }
            val mainModifier = measuredMain.then(mainSemantics)

            // Main pane box node.
            val alignment = Alignment.TopStart
            val measurePolicy = maybeCachedBoxMeasurePolicy(alignment, false)
            val keyHash = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalMap
            val materialized = composer.materializeModifier(mainModifier)
            val nodeFactory = ComposeUiNode.Constructor
            // A new node is created on first insertion; later recompositions reuse the existing
            // one.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
            ComposeRuntime.set(composer, measurePolicy, setMeasurePolicy)
            val setLocals = ComposeUiNode.SetResolvedCompositionLocals
            ComposeRuntime.set(composer, localMap, setLocals)
            val setKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is stored and applied only when the node is new or the hash has
            // changed.
            if (composer.inserting || composer.rememberedValue() != keyHash) {
                composer.updateRememberedValue(keyHash)
                composer.apply(keyHash, setKeyHash)
            }
            val setModifier = ComposeUiNode.SetModifier
            ComposeRuntime.set(composer, materialized, setModifier)
            // The content is composed inside the main box node, so it must come before endNode.
            contentSlot.invoke(composer, 0)
            composer.endNode()

            composer.startReplaceGroup(1276011690)
            val shape = RectangleShape
            if (isTwoPane) {
                val detailRect = calculatePaneLayout.detailRect
                // The detail pane is skipped only when the canvas stands alone and there is no
                // detail rectangle.
                if (!canvasOnly || detailRect != null) {
                    if (detailRect == null) {
                        composer.startReplaceGroup(1276011803)
                        // With no detail rectangle, detailContent is still called, with false and
                        // null arguments, and no box node is emitted for it.
                        detailContent.invoke(false, null, false, composer, 438)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(1276011851)
                        val detailTagged = sizeModifier(detailRect)
                            .background((composer.consume(LocalColorScheme) as ColorScheme).background, shape)
                            .testTag("map.pane.detail")
                        // When the canvas stands alone, the detail pane is kept out of the
                        // accessibility tree.
                        val detailSemantics: Modifier = if (canvasOnly) {
                            ClearAndSetSemanticsElement(PaneSemantics.detail)
                        } else {
                            Modifier
                        }
                        val detailModifier = detailTagged.then(detailSemantics)

                        // Detail pane box node.
                        val detailPolicy = maybeCachedBoxMeasurePolicy(alignment, false)
                        val detailKeyHash = composer.compoundKeyHash
                        val detailLocalMap = composer.currentCompositionLocalMap
                        val detailMaterialized = composer.materializeModifier(detailModifier)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(nodeFactory)
                        } else {
                            composer.useNode()
                        }
                        ComposeRuntime.set(composer, detailPolicy, setMeasurePolicy)
                        ComposeRuntime.set(composer, detailLocalMap, setLocals)
                        if (composer.inserting || composer.rememberedValue() != detailKeyHash) {
                            composer.updateRememberedValue(detailKeyHash)
                            composer.apply(detailKeyHash, setKeyHash)
                        }
                        ComposeRuntime.set(composer, detailMaterialized, setModifier)
                        // Content inside the detail box reads the layout's detailInfo through
                        // LocalDetailPane.
                        ComposeRuntime.CompositionLocalProvider(
                            MapPanes.LocalDetailPane provides calculatePaneLayout.detailInfo,
                            ComposableSlots.rememberComposableLambda(
                                2110553841,
                                composer,
                                DetailPaneContent(detailContent, toggleDetail, showsPanes, preferredLayout, showDetail),
                            ),
                            composer,
                            56,
                        )
                        composer.endNode()
                        composer.endReplaceGroup()
                    }
                }
            }
            composer.endReplaceGroup()

            // Emitted after the main and detail panes, so it draws above them where they overlap.
            if (canvasRect != null) {
                val canvasModifier = sizeModifier(canvasRect)
                    .background((composer.consume(LocalColorScheme) as ColorScheme).background, shape)
                    .testTag("canvas.original.pane")

                // Canvas pane box node.
                val canvasPolicy = maybeCachedBoxMeasurePolicy(alignment, false)
                val canvasKeyHash = composer.compoundKeyHash
                val canvasLocalMap = composer.currentCompositionLocalMap
                val canvasMaterialized = composer.materializeModifier(canvasModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(nodeFactory)
                } else {
                    composer.useNode()
                }
                ComposeRuntime.set(composer, canvasPolicy, setMeasurePolicy)
                ComposeRuntime.set(composer, canvasLocalMap, setLocals)
                if (composer.inserting || composer.rememberedValue() != canvasKeyHash) {
                    composer.updateRememberedValue(canvasKeyHash)
                    composer.apply(canvasKeyHash, setKeyHash)
                }
                ComposeRuntime.set(composer, canvasMaterialized, setModifier)
                composer.startReplaceGroup(1276012614)
                val splitContent = onSplitChanged
                if (splitContent != null) {
                    // The callback runs inside the canvas node and receives both whether split is
                    // possible and whether it is active.
                    splitContent.invoke(splitAvailable, isSplit, composer, 0)
                }
                composer.endReplaceGroup()
                composer.endNode()
            }
        }
    }

    companion object {
        // Places a pane at the rectangle's top-left corner with the rectangle's size.
        @JvmStatic
        fun sizeModifier(rect: Rect2): Modifier {
            return androidx.compose.foundation.layout.d_2.o(
                androidx.compose.foundation.layout.c_2.h(rect.left, rect.top),
                rect.width,
                rect.height,
            )
        }
    }
}
