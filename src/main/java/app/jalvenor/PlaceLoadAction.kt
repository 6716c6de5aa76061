package app.jalvenor

import android.content.Context
import androidx.compose.runtime.MutableState
import app.bridge.ConsentManager
import app.bridge.WechatDisclosure
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpPlaceSharePreview
import kotlinx.coroutines.CoroutineScope

/**
 * Starts the place share install, shows the consent disclosure instead when the consent
 * manager asks for it, or reports an error when no consent request can be made.
 */
class PlaceLoadAction(
    private val consent: ConsentManager?,
    private val error: MutableState<Int?>,
    private val disclosure: MutableState<WechatDisclosure?>,
    private val selectedPointId: MutableState<XpPlaceSharePreview?>,
    private val selectedDayId: MutableState<Boolean>,
    private val showSheet: MutableState<PlaceShareReference>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val api: CoreClientApi,
    private val title: String,
    private val onInstalled: () -> Unit,
    private val onDismiss: () -> Unit,
    private val proposeReplacement: suspend () -> PlaceShareReference?,
) : () -> Unit {

    override fun invoke() {
        // A null consent manager gives a null request, so it takes the error branch below.
        val request = consent?.disclosure()
        when {
            // Checked first, so a missing manager or a failed request always reports error_consent
            // and never starts an install.
            request == null -> error.value = R.string.error_consent
            // While consent is not given, this call only shows the disclosure and does not
            // start the install.
            consent?.isNotConsented() == true -> disclosure.value = request
            else -> launchPlaceShareInstall(
                consent = consent,
                scope = scope,
                selectedPointId = selectedPointId,
                selectedDayId = selectedDayId,
                error = error,
                api = api,
                title = title,
                context = context,
                onInstalled = onInstalled,
                showSheet = showSheet,
                proposeReplacement = proposeReplacement,
                onDismiss = onDismiss,
                generation = request.generation,
            )
        }
    }
}
