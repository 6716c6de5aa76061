package app.trip.ui2

import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.CoroutineScope

// Hands the activity's client API to the initializer when the effect starts.
internal fun initializeApiEffect(
    initializer: PrivacyConsentManager,
    activity: MainActivity,
): suspend CoroutineScope.() -> Unit = {
    val api: CoreClientApi = activity.client
    initializer.stopRecording(api)
}
