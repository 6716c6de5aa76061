package app.ledger.ui2

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.core.AppComponent
import app.trip.ui2.FlagSetterCoroutine
import app.ui.support.LabeledValueRow
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.launch

/**
 * The me screen's update row: a tap checks the version feed by hand (what it finds comes back as
 * the update prompt's dialog or toast); while the check runs the row shows its progress.
 */
@Composable
fun renderWebsiteUpdateCheck() {
    // The update coordinator, through the activity's Hilt entry point (as the update prompt reaches it).
    val activity = LocalView.current.context as ComponentActivity
    val coordinator = remember(activity) { EntryPointAccessors.fromActivity(activity, AppComponent::class.java).graph().updates.get() }
    val scope = rememberCoroutineScope()
    val checking = remember { mutableStateOf(false) }
    if (!checking.value) {
        LabeledValueRow(stringResource(2131624845), modifier = Modifier.testTag("me.update.check")) {
            scope.launch(block = FlagSetterCoroutine(coordinator, checking))
        }
        return
    }
    // The download icon, the two lines and a progress bar under them.
    Row(Modifier.padding(16.dp).testTag("me.update.checking"), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Outlined.Download, null)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(stringResource(2131624855), fontWeight = FontWeight.Medium)
            Text(stringResource(2131624850), style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(8.dp))
            LinearProgressIndicator(Modifier.fillMaxWidth())
        }
    }
}
