/*
 * Renders a collaboration's join requests in list order, one row each, showing avatar, nickname
 * and optional note with CollabJoinRequestButtons. Where those buttons go depends on the system
 * font scale: inline at the row's end up to 1.4, and on a separate right-aligned line below once
 * the scale is above it.
 */
package app.collab

import app.ledger.ui2.CollabJoinRequestButtons
import app.ledger.ui2.renderAvatarWithName
import com.ixtanor.core.shared.XpCollab
import com.ixtanor.core.shared.XpJoinRequest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text

/** Font scale above which the request actions move to a row of their own. */
private const val FONT_SCALE_ACTION_ROW_MAX = 1.4f

/**
 * Lists the join requests of a collaboration.
 */
@Composable
internal fun CollabJoinRequestList(viewModel: CollabViewModel, collab: XpCollab) {
    // An empty joinRequests list renders nothing.
    for (request in collab.joinRequests) {
        CollabRequestRow(request, viewModel)
    }
}

/**
 * One join-request row.
 */
@Composable
private fun CollabRequestRow(request: XpJoinRequest, viewModel: CollabViewModel) {
    // The comparison is strict, so a scale of 1.4 keeps the buttons inline while 1.5 moves them
    // below.
    val compactActions = LocalDensity.current.fontScale > FONT_SCALE_ACTION_ROW_MAX
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            renderAvatarWithName(request.avatar, request.nickname, "collab.request.initial." + request.userId, 36)
            // Weight 1 gives the text column all width left after the avatar and inline buttons,
            // pushing the buttons to the row's end.
            Column(modifier = Modifier.weight(1.0f)) {
                Text(text = request.nickname ?: "", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
                val note = request.note
                // A null or empty note adds no second text line, so no blank line is left under
                // the nickname.
                if (note != null && note.length > 0) {
                    val accent = MaterialTheme.colorScheme.onSurfaceVariant
                    Text(text = note, color = accent, style = MaterialTheme.typography.bodySmall)
                }
            }
            // Exactly one of this branch and the one below renders the buttons, so each request
            // shows them once.
            if (!compactActions) {
                CollabJoinRequestButtons(viewModel, request)
            }
        }
        // With large fonts the actions get a right-aligned row below the request.
        if (compactActions) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                CollabJoinRequestButtons(viewModel, request)
            }
        }
    }
}
