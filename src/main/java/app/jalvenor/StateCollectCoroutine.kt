/*
 * Producer for rememberFoldingFeatures. With an Activity, it hands a FoldingFeatureCollector to
 * repeatOnLifecycle, which starts the collector on each rise to STARTED and cancels it on falling
 * below. Without an Activity it returns at once and the initial value remains.
 */
package app.jalvenor

import android.app.Activity
import androidx.compose.runtime.ProduceStateScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.window.layout.FoldingFeature

class StateCollectCoroutine(val activity: Activity?, val lifecycle: Lifecycle) : suspend (ProduceStateScope<List<FoldingFeature>>) -> Unit {
    override suspend fun invoke(scope: ProduceStateScope<List<FoldingFeature>>) {
        if (activity != null) {
            // Collect folding features only while the lifecycle is at least STARTED
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED, FoldingFeatureCollector(activity, scope))
        }
    }
}
