/*
 * Reads the window's folding features and screen size inside Compose and turns folds into pane
 * layout data. rememberFoldingFeatures starts with an empty list and fills it from a
 * StateCollectCoroutine producer. isTablet classifies the screen by its smallest window dimension
 * in dp. toFoldBounds maps fold rectangles from window pixels into dp measured from a layout's own
 * window origin. FoldAwareLayout records its window bounds on every positioning pass and hands the
 * features, density, saved pane state and both panes to MapPaneContent inside a
 * BoxWithConstraints.
 */
package app.jalvenor

import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.Display
import android.view.WindowManager
import android.app.Activity
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect as ComposeRect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.window.layout.FoldingFeature

@Composable
fun rememberFoldingFeatures(): List<FoldingFeature> {
    val activity = LocalContext.current as? Activity
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The producer is keyed on activity and lifecycle, so a change to either restarts collection;
    // the list stays empty until the first emission, and stays empty for good when the context is
    // not an Activity, because StateCollectCoroutine then returns at once.
    return produceState(emptyList(), activity, lifecycle, StateCollectCoroutine(activity, lifecycle)).value
}

@Composable
fun isTablet(): Boolean {
    val context = LocalContext.current as? Activity
    val density = LocalDensity.current.density
    val configuration = LocalConfiguration.current
    val orientation = configuration.orientation
    // Recomputed only when the activity, density or orientation changes; any other configuration
    // change reuses the cached answer.
    return remember(context, density, orientation) {
        val activity = context
        var tabletCheck = false
        if (activity != null) {
            // API 30 and later read the maximum window metrics, while older versions fall back to
            // the display's real size in pixels.
            val bounds = if (Build.VERSION.SDK_INT >= 30) {
                val shadowWindowMetrics = activity.getSystemService(WindowManager::class.java)!!.maximumWindowMetrics
                shadowWindowMetrics.bounds
            } else {
                val display: Display = (activity.getSystemService("window") as WindowManager).defaultDisplay
                val size = Point()
                val shadowDisplay = display
                shadowDisplay.getRealSize(size)
                Rect(0, 0, size.x, size.y)
            }
            // Example: a 1600x2560 px window at density 2.5 gives 1600 / 2.5 = 640 dp, which
            // counts as a tablet; at density 3.0 it gives about 533 dp, which does not.
            val minDimension = Math.min(bounds.width(), bounds.height())
            tabletCheck = minDimension / density >= 600.0f
        } else if (configuration.smallestScreenWidthDp >= 600) {
            tabletCheck = true
        }
        tabletCheck
    }
}

fun toFoldBounds(features: List<FoldingFeature>, windowBounds: ComposeRect, density: Float): ArrayList<MapFoldBounds> {
    // Only flat or half-opened folds are considered
    val result = ArrayList<FoldingFeature>()
    for (feature in features) {
        if (feature.state == FoldingFeature.State.FLAT || feature.state == FoldingFeature.State.HALF_OPENED) {
            result.add(feature)
        }
    }
    // Sized to the filtered folds, so it holds one entry per kept feature, in the input order.
    val arrayList = ArrayList<MapFoldBounds>(result.size)
    for (feature in result) {
        // Example: a fold at left 1000 px inside a layout whose window left is 200 px, at density
        // 2, maps to left (1000 - 200) / 2 = 400 dp.
        val bounds = feature.bounds
        // Fold bounds relative to the window bounds, divided by the density
        val foldRect = ComposeRect(
            (bounds.left - windowBounds.left) / density,
            (bounds.top - windowBounds.top) / density,
            (bounds.right - windowBounds.left) / density,
            (bounds.bottom - windowBounds.top) / density,
        )
        val isVertical = feature.orientation == FoldingFeature.Orientation.VERTICAL
        // A half-opened fold, or one that fully occludes, counts as separating even when the
        // feature itself reports isSeparating as false.
        val isSeparating = feature.isSeparating ||
            feature.occlusionType == FoldingFeature.OcclusionType.FULL ||
            feature.state == FoldingFeature.State.HALF_OPENED
        val isOccluding = feature.occlusionType == FoldingFeature.OcclusionType.FULL
        arrayList.add(MapFoldBounds(foldRect, isVertical, isSeparating, isOccluding))
    }
    return arrayList
}

/**
 * Reads null when nothing provides a value; because the local is static, providing a new value
 * recomposes the whole subtree under the provider.
 */
val LocalFoldingFeatures: ProvidableCompositionLocal<Any?> = staticCompositionLocalOf { null }

@Composable
fun FoldAwareLayout(
    splitEnabled: Boolean,
    foldingFeatures: List<FoldingFeature>,
    modifier: Modifier,
    isLargeScreen: Boolean = isTablet(),
    stateKey: Any?,
    config: ScreenLayout? = null,
    separator: (Boolean, Boolean) -> Unit = FoldLayoutSingletons.defaultSeparator,
    divider: (@Composable (Boolean, Boolean) -> Unit)? = null,
    firstPane: @Composable () -> Unit,
    secondPane: @Composable (Boolean, (() -> Unit)?, Boolean) -> Unit,
) {
    val density = LocalDensity.current.density
    // The pane flag survives configuration changes and saved-state restore, and resets to its
    // initial value whenever stateKey changes.
    val paneState = rememberSaveable(stateKey, init = FoldLayoutDefaults.paneStateInit)
    // Holds Rect.Zero until the first onGloballyPositioned callback, so anything reading it before
    // layout sees an origin of zero.
    val windowBounds = remember { mutableStateOf(ComposeRect.Zero) }
    // Track the layout's bounds in the window so folds can be mapped into it
    BoxWithConstraints(modifier = modifier.onGloballyPositioned { windowBounds.value = it.boundsInWindow() }) {
        // windowBounds is passed as the state holder rather than its current value, so later
        // position updates still reach MapPaneContent.
        MapPaneContent(foldingFeatures, density, splitEnabled, isLargeScreen, config, separator, paneState, secondPane, windowBounds, firstPane, divider).invoke(this)
    }
}

/** What [FoldAwareLayout] starts from: the map pane not widened over the window. */
object FoldLayoutDefaults {
    /**
     * Each call creates a fresh state object, so separate layouts never share one flag.
     */
    val paneStateInit: () -> MutableState<Boolean> = { mutableStateOf(false) }
}

/** [FoldAwareLayout]'s default split callback, which does nothing. */
object FoldLayoutSingletons {
    /**
     * Ignores both flags.
     */
    val defaultSeparator: (Boolean, Boolean) -> Unit = { _, _ -> }
}
