/*
 * Feeds a produceState holder with the activity's folding features. It runs as the producer block,
 * collecting window layout updates until that coroutine is cancelled.
 */
package app.jalvenor

import android.app.Activity
import androidx.compose.runtime.ProduceStateScope
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import kotlinx.coroutines.CoroutineScope

/** Publishes the window's folding features into [scope] each time the window layout changes. */
class FoldingFeatureCollector(
    val activity: Activity,
    val scope: ProduceStateScope<List<FoldingFeature>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Display features that are not folds are dropped, and an empty list means no fold.
        WindowInfoTracker.getOrCreate(activity).windowLayoutInfo(activity).collect { info ->
            scope.value = info.displayFeatures.filterIsInstance<FoldingFeature>()
        }
    }
}
