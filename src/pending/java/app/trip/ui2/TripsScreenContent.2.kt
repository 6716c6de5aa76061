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
 * The notice part of the roadbooks login sheet in TripsScreenContent.invoke; the rest of the sheet
 * stands in TripsScreenContent.kt. Not in the build: nothing in the login code (JalvenorLoginSheet,
 * LoginViewModel, emailLogin) reports a notice (its failures show inline as login.error), so
 * JalvenorLoginSheet takes no onNotice and JalvenorNotice/JalvenorNoticeDialog exist nowhere.
 */
class TripsScreenContent {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Box(modifier = Modifier.fillMaxSize()) {
            if (route == "roadbooks" && viewModel.pendingShare != null && !viewModel.isTrips()) {
                JalvenorLoginSheet(
                    { notice -> jalvenorState.value = notice },
                )
                val notice = jalvenorState.value
                if (notice != null) {
                    // This handler is registered after the sheet's, so back closes the notice
                    // first.
                    BackHandler { jalvenorState.value = null }
                    JalvenorNoticeDialog(notice, { jalvenorState.value = null })
                }
            }
        }
    }
}
