package app.trip.ui2

import account.session.NetworkSessionState
import account.session.Redactor
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.viewinterop.AndroidView
import app.account.SessionObserverCoroutine
import app.account.WebViewConstructorRef
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.login.LoginViewModel
import app.login.ui.JalvenorLoginSheet
import com.ixtanor.core.shared.XpNativeRegistrationContext
import kotlinx.coroutines.launch

/**
 * Two routes of the graph, chosen by the constructor as in DayLayout: "login" (kind 1) shows the
 * login sheet and, once signed in, opens the link that waited for the login or goes back
 * (autoCollectCoroutine); "account-host" (kind 0) is the account host (account.session).
 */
class LoginRoute {
    private val kind: Int
    private val model: PlanViewModel
    private val navController: NavHostController
    private val registrationContext: XpNativeRegistrationContext?
    private val sessionState: MutableState<*>?

    constructor(registrationContext: XpNativeRegistrationContext, model: PlanViewModel, navController: NavHostController) {
        kind = 1
        this.registrationContext = registrationContext
        this.model = model
        this.navController = navController
        this.sessionState = null
    }

    constructor(model: PlanViewModel, sessionState: MutableState<*>, navController: NavHostController, kind: Int) {
        this.kind = kind
        this.model = model
        this.sessionState = sessionState
        this.navController = navController
        this.registrationContext = null
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        when (kind) {
            0 -> {
                // The account host: the account page the shell's state names (the profile, or the
                // e-mail of a bind link) in a WebView under the host's chrome; back, or the page
                // closing, leaves the host. A change the page makes to the account reloads the
                // shell's session.
                // One page belongs to one account: the host opens anew when the shell's account changes.
                key(model.getUserName()) {
                    val hostScope = rememberCoroutineScope()
                    val host = remember {
                        NetworkSessionState(
                            model.client,
                            SessionStateLambda(model, 6),
                            hostScope,
                            { SessionObserverCoroutine(model).observe(model.client.authState()) },
                            { NavigationAction(navController, 0)() },
                        )
                    }
                    val redactor = sessionState?.value as? Redactor
                    DisposableEffect(host, redactor) {
                        redactor?.let(host::register)
                        onDispose { }
                    }
                    DisposableEffect(host) { onDispose { host.release() } }
                    Scaffold(
                        topBar = {
                            TopAppBar(
                                title = {},
                                navigationIcon = {
                                    IconButton(
                                        { NavigationAction(navController, 0)() },
                                        Modifier.testTag("account.host.back"),
                                    ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
                                },
                            )
                        },
                    ) { padding ->
                        AndroidView(
                            factory = { context -> WebViewConstructorRef.instance(context).also(host::attach) },
                            modifier = Modifier.padding(padding).fillMaxSize().testTag("account.host.page"),
                        )
                    }
                }
            }
            else -> {
                // One login view model per entry, so leaving the route drops a half-typed form.
                val viewModel = hiltViewModel<LoginViewModel>(entry)
                val loginScope = rememberCoroutineScope()
                JalvenorLoginSheet(
                    onSuccess = { session ->
                        // The shell's session is read again before the route is left.
                        loginScope.launch { autoCollectCoroutine(model.loadCanvas(), navController, entry, session, model) }
                    },
                    onCancel = { NavigationAction(navController, 5)() },
                    viewModel = viewModel,
                    registrationContext = registrationContext!!,
                )
            }
        }
    }
}
