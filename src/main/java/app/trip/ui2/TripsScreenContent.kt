/*
 * Composes the trips screen as a full-size Box around a NavHost, with the given padding applied
 * only to the NavHost. The NavHost's graph is built by DayLayout from the passed-in view models
 * and state. The start destination is the plan view model's mode, or "trips" when that is null. On
 * the "roadbooks" route, while a share is pending and the view model is not in trips mode, a login
 * sheet is drawn over the graph. A notice dialog driven by jalvenorState can sit on top of that
 * sheet.
 */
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
import app.login.ui.JalvenorLoginSheet
import app.notice.JalvenorNotice
import app.notice.ui.JalvenorNoticeDialog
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
    val jalvenorState: MutableState<JalvenorNotice?>,
) {

    @Composable
    operator fun invoke(padding: PaddingValues) {
        Box(modifier = Modifier.fillMaxSize()) {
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
            // roadbooks 경로에서 대기 중인 공유가 있으면 로드북 로그인 시트를 띄운다.
            if (route == "roadbooks" && viewModel.getPendingShare() != null && !viewModel.isTrips()) {
                val share = viewModel.getPendingShare()!!
                // Fails at once if the back-press dispatcher owner is not a ComponentActivity.
                val activity = checkNotNull(LocalOnBackPressedDispatcherOwner.current as? ComponentActivity)
                // A new store owner is made whenever the pending share changes, so each share gets
                // its own LoginViewModel under the "roadbooks-login" key.
                val owner = remember(share) { OwnerWithStore(activity) }
                DisposableEffect(owner) {
                    // Clearing the store on dispose drops that login view model when the sheet
                    // leaves composition or the share changes.
                    onDispose { owner.viewModelStore.clear() }
                }
                BackHandler { viewModel.cancelJalvenorLogin() }
                JalvenorLoginSheet(
                    { viewModel.completeJalvenorLogin(share) },
                    { viewModel.cancelJalvenorLogin() },
                    { notice -> jalvenorState.value = notice },
                    hiltViewModel<LoginViewModel>(owner, "roadbooks-login"),
                    registrationContext,
                )
                val notice = jalvenorState.value
                if (notice != null) {
                    // This handler is composed after the sheet's handler, so while a notice shows,
                    // back closes the notice instead of cancelling the login.
                    BackHandler { jalvenorState.value = null }
                    JalvenorNoticeDialog(notice, { jalvenorState.value = null })
                }
            }
        }
    }
}
