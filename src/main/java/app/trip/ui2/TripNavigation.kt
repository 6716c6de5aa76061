/*
 * Hosts the trips screen and its navigation. TripsScreen owns the nav controller, shell view
 * model, list mode and pending notice. It derives the current route and the expanded-width flag,
 * and shows a spinner until the screen model reports loading. Once past that check, it attaches
 * the trip host to the lifecycle and points the consent bridge at the current session. It then
 * provides the bridge, trip host and screen model as composition locals to the content.
 * TripsBottomBar and navigateToRoute serve the tab bar.
 */
package app.trip.ui2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.shell.LocalShellBridge
import app.zalvera.ArticleFeedViewModel as ShellViewModel
import app.trip.host.LocalTripHost
import app.trip.mode.TripListMode
import app.bridge.ConsentManager
import app.notice.JalvenorNotice
import com.ixtanor.core.shared.XpNativeRegistrationContext

@Composable
fun TripsScreen(
	refreshState: State<*>,
	onExit: () -> Unit,
	screenModel: PlanViewModel,
	bridge: ConsentManager,
	registrationContext: XpNativeRegistrationContext,
	provideTripHost: Boolean,
	isStandalone: Boolean,
) {
	val navController = rememberNavController()
	val shellViewModel: ShellViewModel = hiltViewModel()
	val listMode = remember { mutableStateOf(TripListMode.Initial) }
	val pendingState = remember { mutableStateOf<JalvenorNotice?>(null) }
	val backStackEntry by navController.currentBackStackEntryAsState()
	// Null until the nav graph has a destination on its back stack.
	val currentRoute = backStackEntry?.destination?.route
	// Widths of 840dp or more count as expanded; 839dp does not.
	val expanded = LocalConfiguration.current.screenWidthDp >= 840

	// While loading.value is false, only a centered spinner is shown and the return skips every
	// effect and provider below.
	if (!screenModel.loading.value) {
		Box(
			modifier = Modifier.fillMaxSize(),
			contentAlignment = Alignment.Center
		) {
			CircularProgressIndicator()
		}
		return
	}

	// Remembered without keys, so the session state read on first composition is kept for the
	// screen's lifetime.
	val tripHost = remember { screenModel.sessionState }
	val lifecycleOwner = LocalLifecycleOwner.current
	// Keyed on the lifecycle owner, so the host is detached and attached again if the owner
	// changes.
	DisposableEffect(lifecycleOwner) {
		attachTripHost(tripHost, lifecycleOwner)
	}
	// Runs after every successful composition, so the bridge always reads the current screen
	// model's session.
	SideEffect {
		// With no session the generation reads as 0L and the account id as null.
		bridge.generationProvider = { screenModel.getSession()?.generation ?: 0L }
		bridge.currentAccountId = { screenModel.getSession()?.userId }
	}

	CompositionLocalProvider(
		LocalShellBridge provides bridge,
		LocalTripHost provides if (provideTripHost) tripHost else null,
		LocalScreenModel provides screenModel,
	) {
		TripsScreenContent2(
			screenModel,
			lifecycleOwner,
			currentRoute,
			refreshState,
			isStandalone,
			onExit,
			navController,
			listMode,
			expanded,
			shellViewModel,
			registrationContext,
			pendingState,
		)
		// The website update prompt: the feed is checked and its dialog shown over the shell.
		WebsiteUpdatePrompt()
	}
}

@Composable
fun TripsBottomBar(
	currentRoute: String,
	actions: TripsTabActions,
) {
	// Both labels are resolved here in composable scope and passed down as plain strings.
	val primaryLabel = stringResource(2131624839)
	val secondaryLabel = stringResource(2131624352)
	NavigationBar(
		containerColor = MaterialTheme.colorScheme.surface
	) {
		TripsBottomBarItems(currentRoute, primaryLabel, actions, secondaryLabel)
	}
}

// Reselecting the start destination pops back to it; other routes are opened as top-level destinations.
fun navigateToRoute(navController: NavHostController, route: String) {
	// findStartDestination follows nested graphs down to the actual start destination.
	val start = navController.graph.findStartDestination()
	if (route == start.route) {
		// The start entry stays on the stack while everything above it is popped with its state
		// saved.
		navController.popBackStack(start.id, inclusive = false, saveState = true)
		return
	}
	navController.navigate(route) {
		// Example: from a route opened this way, opening another one pops back to the start and
		// saves the popped stack. launchSingleTop then avoids a duplicate of the target, and
		// restoreState brings back that route's earlier saved stack.
		popUpTo(start.id) {
			saveState = true
		}
		launchSingleTop = true
		restoreState = true
	}
}
