/*
 * Builds the feedback form over a FeedbackModel that the view model keeps, creating and storing
 * one on first use. The message and contact fields send their edits through the
 * FeedbackInputLambda handlers made for that model. The image picker hands the chosen URIs to
 * LoadFeedbackImagesCoroutine. The submit button runs state.submit(). Every control is enabled or
 * hidden from the model's flags, so the screen reflects whatever the model says after each change.
 */
package app.feedback.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.account.FeedbackInputLambda
import app.account.FeedbackModel
import app.account.FeedbackScreenLambda
import app.account.FeedbackViewModel
import app.account.LoadFeedbackImagesCoroutine
import app.trip.ui2.NavigationAction
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * The feedback screen: a message, up to three images, an optional contact (not asked of a user whose account has an
 * e-mail, [userEmail]) and the submit button, over the FeedbackModel kept in [viewModel].
 */
@Composable
fun WebsitePanel(
    userEmail: Boolean,
    navigation: NavigationAction,
    viewModel: FeedbackViewModel,
) {
    // The model lives as long as the view model, so a draft survives recomposition and rotation.
    val state = viewModel.state ?: FeedbackModel(viewModel.client, userEmail).also { viewModel.state = it }
    // This scope is tied to the composition, so image loads and submits launched here are
    // cancelled once the panel leaves it.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // GetMultipleContents returns the list of content URIs the user chose. The list is empty when
    // the user backs out of the picker.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        // An empty pick adds nothing.
        if (uris.isNotEmpty()) scope.launch(start = CoroutineStart.UNDISPATCHED, block = LoadFeedbackImagesCoroutine(state, context, uris))
    }
    // The top bar is whatever FeedbackScreenLambda builds from the navigation action.
    Scaffold(topBar = FeedbackScreenLambda(navigation)) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(stringResource(R.string.feedback_intro), style = MaterialTheme.typography.bodyMedium)
            OutlinedTextField(
                value = state.message,
                onValueChange = FeedbackInputLambda.invoke(state),
                modifier = Modifier.fillMaxWidth().testTag("feedback.message"),
                minLines = 4,
            )
            // With an account e-mail the contact field is not composed at all, so state.contact
            // keeps its current value unseen.
            if (!userEmail) {
                OutlinedTextField(
                    value = state.contact,
                    onValueChange = FeedbackInputLambda.contactInput(state),
                    modifier = Modifier.fillMaxWidth().testTag("feedback.contact"),
                    singleLine = true,
                )
            }
            // Images picked from the gallery, at most three of up to 5 MB each (FeedbackModel's limits).
            Text(stringResource(R.string.feedback_image_limit, 3, 5), style = MaterialTheme.typography.bodySmall)
            for (image in state.images) {
                // A picked image with no filename still gets its own line, which is empty.
                Text(image.filename.orEmpty(), Modifier.testTag("feedback.image"), style = MaterialTheme.typography.bodySmall)
            }
            // Only the error's fallback string resource is shown here, not any message from the
            // core.
            state.imageError?.let { Text(stringResource(it.fallback), color = MaterialTheme.colorScheme.error) }
            // Adding images is blocked while a load or a submit runs, and after the feedback has
            // been submitted.
            OutlinedButton(
                onClick = { picker.launch("image/*") },
                modifier = Modifier.testTag("feedback.addImage"),
                enabled = !state.imagesLoading && !state.isSubmitting && !state.isSubmitted,
            ) { Text(stringResource(R.string.feedback_add_image)) }
            Text(stringResource(R.string.feedback_privacy_note), style = MaterialTheme.typography.bodySmall)
            // The property is copied to a local so the null check below can smart-cast it.
            val error = state.submitError
            if (error != null) {
                // The fallback line comes first and the core's message follows on a new line. With
                // a null coreMessage only the fallback line is shown.
                Text(
                    listOfNotNull(stringResource(error.fallback), error.coreMessage).joinToString("\n"),
                    color = MaterialTheme.colorScheme.error,
                )
            }
            if (state.isSubmitted) {
                Text(stringResource(R.string.feedback_submitted), modifier = Modifier.testTag("feedback.submitted"))
            }
            // The model alone decides when submitting is allowed, through canSubmit.
            Button(
                onClick = { scope.launch { state.submit() } },
                modifier = Modifier.fillMaxWidth().testTag("feedback.submit"),
                enabled = state.canSubmit,
            ) { Text(stringResource(R.string.feedback_submit)) }
        }
    }
}
