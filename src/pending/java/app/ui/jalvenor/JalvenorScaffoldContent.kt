/*
 * Feeds JalvenorStepLayout from the step state: steps 4 and up turn on a progress flag and a
 * "current:total" label, and lower steps leave both off. The canvas body is passed as a lambda, so
 * JalvenorCanvasContent runs wherever the layout invokes it. Every state holder and callback
 * object is forwarded unchanged, so writes made in the body land in the caller's own holders.
 */
package app.ui.jalvenor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.Modifier
import app.jalvenor.JalvenorStepLayout
import app.trip.ui2.LoginTokenAction
import app.trip.ui2.CanvasSelectAction
import app.trip.ui2.JalvenorRepository
import app.trip.ui2.UrlHandler
import java.util.Locale

/**
 * Wraps the canvas body in JalvenorStepLayout. The same content lambda serves as the body's side
 * panel and as the layout's sidePanel.
 */
@Composable
internal fun JalvenorScaffoldContent(
    items: List<TripItem>,
    content: @Composable (Boolean, Any?, Boolean) -> Unit,
    padding: PaddingValues,
    currentStep: MutableIntState,
    totalSteps: MutableIntState,
    showFooter: Boolean,
    viewModel: JalvenorViewModel,
    onStepChange: MutableState<*>,
    onDayChange: MutableState<*>,
    onDayClick: MutableState<*>,
    onRetry: MutableState<*>,
    locale: Locale,
    repository: JalvenorRepository,
    isSharing: Boolean,
    shareCallbacks: CanvasSelectAction,
    navigator: LoginTokenAction,
    urlHandler: UrlHandler
) {
    // From step 4 on, progress is shown with a "current:total" label.
    val showProgress = currentStep.intValue >= 4
    // Padding comes after fillMaxSize, so the layout fills its space and then insets its content
    // by the supplied padding values.
    val modifier = Modifier.fillMaxSize().padding(padding)
    // For example, step 5 with totalSteps 8 gives "5:8", while step 3 gives null. This matches
    // showProgress being false below 4.
    val subtitle = if (currentStep.intValue >= 4) "${currentStep.intValue}:${totalSteps.intValue}" else null

    // Because currentStep.intValue is read above, a step change recomputes showProgress and the
    // label before this call runs.
    JalvenorStepLayout(
        showProgress = showProgress,
        items = items,
        modifier = modifier,
        progressLabel = subtitle,
        body = {
            JalvenorCanvasContent(
                showFooter = showFooter,
                viewModel = viewModel,
                currentStep = currentStep,
                onStepChange = onStepChange,
                onDayChange = onDayChange,
                totalSteps = totalSteps,
                onDayClick = onDayClick,
                onRetry = onRetry,
                locale = locale,
                repository = repository,
                isSharing = isSharing,
                shareCallbacks = shareCallbacks,
                navigator = navigator,
                urlHandler = urlHandler,
                headerContent = content
            )
        },
        sidePanel = content
    )
}
