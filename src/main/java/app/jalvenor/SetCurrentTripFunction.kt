/*
 * Opens navigation between the route's endpoints in a map app and then calls onFinished. If the
 * core or the navigation launch fails, it clears the loading flag and sets an error message.
 */
package app.jalvenor

import android.content.Context
import androidx.compose.runtime.MutableState
import app.map.MapAppLauncher
import app.map.NavigationException
import app.map.TripQuery
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException

/**
 * Opens navigation for the route and then calls [onFinished]; on failure it stops
 * the loading state and shows an error message.
 */
internal class SetCurrentTripFunction(
    private val mapApps: MapAppLauncher,
    private val tripQuery: TripQuery,
    private val clientApi: CoreClientApi,
    private val route: TripRoute,
    private val onFinished: () -> Unit,
    private val context: Context,
    private val isLoading: MutableState<Boolean>,
    private val errorText: MutableState<String?>,
) {
    internal suspend operator fun invoke() {
        try {
            mapApps.openNavigation(tripQuery, clientApi, route.from, route.to, route.mode)
            onFinished()
        } catch (e: CoreException) {
            isLoading.value = false
            errorText.value = e.displayMessage ?: context.getString(R.string.trip_current_action_unavailable)
        } catch (e: NavigationException) {
            isLoading.value = false
            errorText.value = context.getString(R.string.trip_current_action_unavailable)
        }
    }
}
