/*
 * The trip-create route: a request text field and a create button. The view model runs the
 * creation task; once it reports the new trip's id, onCreated opens it. The text field is locked
 * while a creation runs or exists, and an error of the last attempt shows under it.
 */
package app.trip.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.canvas.TripCreateViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun tripCreateScreen(
    viewModel: TripCreateViewModel,
    onBack: () -> Any,
    onCreated: (String) -> Unit,
) {
    val currentOnCreated = rememberUpdatedState(onCreated)
    LaunchedEffect(viewModel.createdTripId.value) {
        val tripId = viewModel.createdTripId.value
        // An empty id means no trip has been created yet.
        if (tripId.isNotEmpty()) {
            currentOnCreated.value(tripId)
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.trip_create)) },
                navigationIcon = {
                    IconButton(onClick = { onBack() }, modifier = Modifier.testTag("trip.create.back")) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(Modifier.padding(innerPadding).padding(20.dp)) {
            Text(stringResource(2131624689), style = MaterialTheme.typography.titleLarge)
            Text(
                stringResource(2131624681),
                Modifier.padding(vertical = 12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            OutlinedTextField(
                value = viewModel.message,
                onValueChange = viewModel::updateMessage,
                modifier = Modifier.fillMaxWidth().testTag("trip.create.text"),
                enabled = !viewModel.isLoading && viewModel.creation == null,
                placeholder = { Text(stringResource(R.string.trip_create_input_hint)) },
                minLines = 6,
            )
            if (viewModel.isLoading) {
                Text(stringResource(R.string.trip_create_progress), Modifier.padding(top = 12.dp))
            }
            val error = viewModel.errorState.value
            if (error != null) {
                Text(
                    error.displayMessage ?: stringResource(R.string.trip_create_failed),
                    Modifier.padding(top = 12.dp).testTag("trip.create.error"),
                    color = MaterialTheme.colorScheme.error,
                )
            }
            // Generate is disabled while loading and once the current creation has finished (state 4).
            val creation = viewModel.creation
            Button(
                onClick = { viewModel.generate() },
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp).height(48.dp).testTag("trip.create.generate"),
                enabled = !viewModel.isLoading && (creation == null || creation.state != 4),
            ) {
                Text(stringResource(R.string.trip_create))
            }
        }
    }
}
