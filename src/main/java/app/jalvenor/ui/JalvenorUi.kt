/*
 * The roadbooks tab's web host: RoadbooksHost builds and keeps the reader's web host, tracks its
 * loading and error flags, and stacks the local-travel sheet, a progress indicator or an error
 * column over the host view. The rest of the jalvenor screens' functions are in the pending
 * JalvenorUi.2.kt.
 */
package app.jalvenor.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.R
import app.core.StateAccessor
import app.expense.ui.ArticleLambda
import app.trip.ui2.CanvasContentLambda
import app.trip.ui2.PlanViewModel
import app.trip.ui2.SessionStateLambda
import app.trip.ui2.languageLocal
import app.webview.ArticleWebController
import app.webview.GrantManager
import app.webview.JalvenorAssetLoader
import app.webview.ReadingViewport
import app.webview.ScrollChangeListener
import app.webview.SessionIdentity
import app.zalvera.ArticleFeedViewModel
import app.zalvera.JalvenorNavigationAction
import app.zalvera.JalvenorTask
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpArticleTravelTarget
import kotlin.jvm.internal.Ref

// True when the server says the caller lost access to the resource or it no longer exists.
fun isAccessLost(error: CoreException): Boolean {
    // The status check matches only when httpStatus is one of the four listed codes. A null status
    // never matches, so such an error counts only through its category. For example, an unrelated
    // category with status 500 gives false, while any category with status 410 gives true.
    return error.category == CoreErrorCategory.READ_DENIED ||
        error.category == CoreErrorCategory.NOT_FOUND_OR_GONE ||
        error.category == CoreErrorCategory.STALE_GENERATION ||
        listOf<Int?>(401, 403, 404, 410).contains(error.httpStatus)
}

/**
 * Hosts the jalvenor web content. It builds an ArticleWebController host and wires it to the
 * model, session and callbacks, then stacks a local-travel sheet, a loading indicator and an
 * error column with a retry button on top of the host view.
 */
@Composable
fun RoadbooksHost(
    session: PlanViewModel,
    model: ArticleFeedViewModel,
    initialPath: String?,
    onClose: (() -> Unit)?,
) {
        val activity = findActivity(LocalContext.current)
        // An Activity from c.g_2.a is preferred. Without one, the plain composition Context is
        // used for the host.
        val hostContext: Context = activity ?: LocalContext.current
        val language = languageLocal.current
        val darkMode = isSystemInDarkTheme()
        val lifecycle = LocalLifecycleOwner.current.lifecycle
        val latestClose = rememberUpdatedState(onClose)
        // loadingState starts as true and errorState as false. Both are handed to the host's
        // result callback and read again further down.
        val loadingState = remember { mutableStateOf(true) }
        val errorState = remember { mutableStateOf(false) }
        // webHandles is built once from the first session and is not rebuilt when
        // session changes.
        val webHandles = remember { GrantManager(SessionStateLambda(session, 10)) }
        // A changed path, context or lifecycle therefore builds a new host, while other argument
        // changes keep the existing one.
        val host = remember(hostContext, lifecycle, initialPath) {
            // The host is handed back to its own callbacks through this reference once created.
            val hostRef = Ref.ObjectRef<ArticleWebController>()
            ArticleWebController(
                hostContext, webHandles, lifecycle,
                ArticleLambda(model, webHandles, session, hostContext, hostRef, initialPath, latestClose),
                { nonce -> session.forgetNonce(nonce) },
                model::navigated,
                { url -> runCatching { hostContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }.isSuccess },
                { loading, error -> loadingState.value = loading; errorState.value = error },
                JalvenorAssetLoader(hostContext, StateAccessor(hostRef as Ref.ObjectRef<Any?>, 1), model),
                { language },
                darkMode
            ).also { hostRef.element = it }
        }
        // This effect receives the host and darkMode as they are on this pass.
        SideEffect { host.clientContext.applyTheme(host.webView, darkMode) }
        // The key pairs the session's user with the current generation, or with 0 when there is
        // no session. The effect below restarts on each new key.
        val generationKey = SessionIdentity(session.getUserName().orEmpty(), session.getSession()?.generation ?: 0L)
        // A one-element array created once and kept across passes. The effect receives it together
        // with the new key, so it has both the stored array and the new key.
        val lastGeneration = remember { arrayOf(generationKey) }
        LaunchedEffect(generationKey) {
            JalvenorNavigationAction(lastGeneration, generationKey, session, host, initialPath, latestClose)()
        }
        // The request effect is keyed on host, so it runs again only when a new host is built.
        DisposableEffect(host) {
            host.navigate(url = "${webHandles.baseUri}/739/roadbooks-local.html")
            // The reader session is set up only on a live controller whose policy reports
            // the app-assets origin. Otherwise navigation still happens but no session is
            // installed.
            if (session.getUserName() != null && !host.released && host.policy.isAppAssetsOrigin()) {
                // Leftover pending state is cleared before the new lifecycle and session
                // are installed, so nothing from an earlier page leaks in.
                host.pendingState = null
                host.pendingResult = null
                host.needsRefresh = false
                host.pendingId = null
                host.grantProvider = SessionStateLambda(session, 9)
                host.webView.setOnScrollChangeListener(ScrollChangeListener(host))
                // Posting runs loadReader after the current message on the WebView's
                // thread, once the scroll listener is in place.
                host.webView.post {
                    host.loadReader()
                    // Set after loadReader, whose reset drops them: the place to go back to.
                    host.pendingSession = model.readingViewport
                    // The active and pending sessions refer to the same viewport.
                    host.activeSession = host.pendingSession
                }
            }
            onDispose { model.readingViewport = releaseHost(host) }
        }
        // The flag is true when a path is set, the feed shows an article or its directory.
        BackHandler(initialPath != null || model.isCommunityMode || model.directoryActive.value, { JalvenorTask(initialPath, host, latestClose, 0)() })
        Box(Modifier.fillMaxSize().testTag("roadbooks.host")) {
            // The host view fills the box and is placed first. The sheet, indicator and error
            // column added after it are drawn over it.
            AndroidView({ host.webView.also { view ->
                (view.parent as? android.view.ViewGroup)?.removeView(view)
                host.layoutListener = view.viewTreeObserver
                view.viewTreeObserver.addOnPreDrawListener(host.scrollListener)
            } }, Modifier.fillMaxSize())
            val localTravel = model.detail
            if (localTravel != null) {
                LocalTravelSheet(model)
            }
            if (loadingState.value) {
                CircularProgressIndicator(Modifier.align(Alignment.Center))
            }
            // The error column fills the box with a center-aligned column spaced 12.0f apart. It holds
            // a message and a button that loads the reader again.
            if (errorState.value) {
                Column(
                    Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).testTag("roadbooks.error"),
                    Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                    Alignment.CenterHorizontally,
                ) {
                    Text(stringResource(R.string.roadbook_load_failed))
                    Button({ host.loadReader() }) { Text(stringResource(R.string.action_retry)) }
                }
            }
        }
}

/**
 * The host's teardown: returns where the reader was (null without a valid grant) and releases the
 * WebView once.
 */
private fun releaseHost(bridgeWebController: ArticleWebController): ReadingViewport? {
    val binding = bridgeWebController.currentDocument
    var readingViewport: ReadingViewport? = null
    val webView = bridgeWebController.webView
    // Without a binding or with an invalid grant, the callback receives null.
    if (binding != null && bridgeWebController.isGrantValid(binding)) {
        readingViewport = bridgeWebController.pendingSession
        // Fall back to the current scroll position when no pending session can be reused
        if (bridgeWebController.needsRefresh || bridgeWebController.pendingState != null || readingViewport == null) {
            // Scrollable range in pixels. Example: contentHeight 2000, scale 1.5,
            // height 1000 gives 2000; scrollY 500 gives a fraction of 0.25. A range of
            // zero yields 0 instead of dividing by zero.
            val height = (webView.contentHeight * webView.scale - webView.height).coerceAtLeast(0f)
            val progress = if (height > 0f) (webView.scrollY / height).toDouble().coerceIn(0.0, 1.0) else 0.0
            readingViewport = ReadingViewport(emptyList<Int>(), 0, 0.0, progress)
        }
    }
    // The released flag makes the teardown below run only once.
    if (!bridgeWebController.released) {
        bridgeWebController.resetBridge()
        bridgeWebController.released = true
        bridgeWebController.grantProvider = null
        webView.setOnScrollChangeListener(null)
        // A ViewTreeObserver that is no longer alive throws when a listener is
        // removed from it, so a dead one is skipped.
        bridgeWebController.layoutListener?.takeIf { it.isAlive }?.removeOnPreDrawListener(bridgeWebController.scrollListener)
        bridgeWebController.layoutListener = null
        bridgeWebController.lifecycle.removeObserver(bridgeWebController.lifecycleObserver)
        // destroy comes last because the WebView cannot be used afterwards.
        webView.stopLoading()
        webView.destroy()
    }
    return readingViewport
}

/**
 * Shows a sheet for the feed's travel choice whose dismiss action calls model's
 * dismissLocalTravel: my trips made from the article, each opening that trip, and "make the
 * same trip".
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocalTravelSheet(model: ArticleFeedViewModel) {
    val choice = model.detail ?: return
    ModalBottomSheet(model::dismissLocalTravel, Modifier.testTag("roadbooks.travel")) {
        Column(Modifier.fillMaxWidth().padding(16.dp), Arrangement.spacedBy(12.dp)) {
            choice.items.indices.forEach { index ->
                CanvasContentLambda(choice.items, choice, languageLocal.current, model, null, 2).TargetRow(index)
            }
            choice.error?.let { Text(it.name) }
            Button(model::createTrip, Modifier.fillMaxWidth().testTag("roadbooks.travel.create"), !choice.creating) {
                Text(stringResource(R.string.roadbooks_make_same_trip))
            }
        }
    }
}

/**
 * The Activity check must come first, because an Activity is itself a ContextWrapper and would
 * otherwise be unwrapped past. An Activity inside two wrappers is found after two recursive steps.
 * A chain ending in a context that is neither a wrapper nor an Activity returns null.
 */
fun findActivity(context: Context): Activity? {
    if (context is Activity) {
        return context
    }
    if (context is ContextWrapper) {
        val baseContext = context.baseContext
        return findActivity(baseContext)
    }
    return null
}
