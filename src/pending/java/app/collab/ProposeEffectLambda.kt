/*
 * Packs the captured values of two callbacks into one function object and picks the behaviour from
 * the integer tag. Tag 0 runs the proposal search; any other tag points a web bridge at a local
 * page and may attach a reading session. The same untyped fields hold different things per tag, so
 * each branch casts them to the types it needs, and a field of another type throws
 * ClassCastException. The receiver argument is ignored.
 */
package app.collab

import app.trip.ui2.PlanViewModel
import app.trip.ui2.SessionStateLambda
import app.trip.ui2.CleanupTask
import app.webview.BridgeWebController
import app.webview.GrantManager
import app.webview.ReadingViewport
import app.webview.ScrollChangeListener
import app.jalvenor.PoiSearchContinuation
import app.ledger.ui2.submitTrimmedText
import app.zalvera.ArticleFeedViewModel
import androidx.compose.runtime.MutableState
import androidx.lifecycle.ViewModel
import com.ixtanor.core.shared.XpPoiSearch
import kotlinx.coroutines.CoroutineScope

/**
 * Shared body of two callbacks: the search key action of the proposal sheet (0)
 * and the effect that wires the jalvenor web viewport (any other value).
 */
internal class ProposeEffectLambda(
    private val `$searchState`: ViewModel,
    private val `$selectedState`: Any?,
    private val `$searchingState`: Any?,
    private val `$widthState`: Any?,
    private val `$reasonState`: Any?,
    private val `$errorText`: Any?,
    private val `$searchCall`: Function<*>,
    private val `$captureReset`: Int,
) : (Any?) -> Any {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(receiver: Any?): Any {
        return when (`$captureReset`) {
            0 -> {
				// Fields map by position, not by name, onto the view model, scope, query,
				// searching flag, error, results and search parameters. For example,
				// $searchingState holds the query here and $widthState holds the searching flag.
				submitTrimmedText(
					`$searchState` as CollabViewModel,
					`$selectedState` as CoroutineScope,
					`$searchingState` as MutableState<String>,
					`$widthState` as MutableState<Boolean>,
					`$reasonState` as MutableState<CollabUiError?>,
					`$errorText` as MutableState<XpPoiSearch?>,
                    `$searchCall` as PoiSearchContinuation,
                )
				Unit
            }
            else -> {
                val bridgeRef = `$selectedState` as BridgeWebController
                val viewModel = `$searchState` as ArticleFeedViewModel
                // The bridge's viewport capture is handed to the view model before navigation
                // starts.
                viewModel.viewportCapture = bridgeRef::captureTravelViewport
                bridgeRef.navigate(url = "${(`$searchingState` as GrantManager).baseUri}/739/roadbooks-local.html")
                // In this branch $widthState carries an optional session id. When it is null, only
                // navigation and the cleanup task happen.
                val sessionId = `$widthState` as String?
                if (sessionId != null) {
                    val sessionFactory = SessionStateLambda(viewModel = `$errorText` as PlanViewModel, status = 9)
                    // Session wiring runs only on an unreleased bridge whose policy marks the
                    // origin as app assets. Pending fields are reset before the new lifecycle and
                    // sessions are installed.
                    if (!bridgeRef.released && bridgeRef.policy.isAppAssetsOrigin) {
                        bridgeRef.pendingState = null
						bridgeRef.pendingResult = null
						bridgeRef.needsRefresh = false
						bridgeRef.pendingId = null
						bridgeRef.lifecycle = sessionFactory
						bridgeRef.pendingSession = `$reasonState` as ReadingViewport
						bridgeRef.activeSession = bridgeRef.pendingSession
                        val webView = bridgeRef.webView
                        webView.setOnScrollChangeListener(ScrollChangeListener(navigator = bridgeRef))
                        // Posting defers loadReader to the view's message queue, after the scroll
                        // listener has been set.
                        webView.post { bridgeRef.loadReader() }
                    }
                }
                // The branch returns a CleanupTask holding the search callback, the bridge and the
                // view model, with tag 4.
                CleanupTask(`$searchCall` as Function1<*, *>, bridgeRef, viewModel, 4)
            }
        }
    }

}
