package app.trip.ui2

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import app.canvas.CanvasListViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.lifecycle.ViewModelStoreOwner
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import app.login.LoginViewModel
import app.zalvera.ArticleFeedViewModel
import com.ixtanor.core.shared.XpNativeRegistrationContext

/**
 * Hosts the trips navigation graph. On the roadbooks route it overlays the jalvenor login sheet
 * for a pending share.
 */
class TripsScreenContent(
    val navigator: NavHostController,
    val viewModel: PlanViewModel,
    val route: String?,
    val registrationContext: XpNativeRegistrationContext,
    val lifecycleOwner: ViewModelStoreOwner,
    val tripsViewModel: ArticleFeedViewModel,
    val compact: Boolean,
    val loginState: MutableState<*>,
    val jalvenorHandler: CanvasListViewModel,
    val pendingState: MutableState<*>,
    val jalvenorState: MutableState<*>,
) {

    @Composable
    operator fun invoke(padding: PaddingValues) {
        Box(modifier = Modifier.fillMaxSize()) {
            // A null mode starts at "trips".
            NavHost(
                navigator,
                viewModel.mode.value ?: "trips",
                Modifier.padding(padding),
                builder = DayLayout(
                    lifecycleOwner,
                    viewModel,
                    tripsViewModel,
                    navigator,
                    compact,
                    loginState,
                    jalvenorHandler,
                    registrationContext,
                    pendingState,
                ),
            )
        }
    }
}
