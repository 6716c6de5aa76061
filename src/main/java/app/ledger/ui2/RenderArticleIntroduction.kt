/*
 * Shows a day's introduction text with a toggle between a three-line preview and the whole text;
 * the mode is held by the caller and only read here.
 */
package app.ledger.ui2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.R
import app.jalvenor.PreviewMode
import com.ixtanor.core.shared.XpArticleIntroduction

/**
 * A day's article introduction: its text, cut to three lines in PREVIEW and whole in FULL; the
 * toggle hands the other mode to [onEditClick].
 */
@Composable
internal fun renderArticleIntroduction(
    articleIntroduction: XpArticleIntroduction,
    previewMode: PreviewMode,
    onEditClick: (PreviewMode) -> Unit,
) {
    // Any mode other than FULL gets the three-line cut.
    val full = previewMode == PreviewMode.FULL
    // Tests find the block by "canvas.day.introduction" and its toggle by ".toggle" added to it.
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).testTag("canvas.day.introduction")) {
        // A null text shows as empty, and the ellipsis appears only when the three-line cut
        // actually drops text.
        Text(
            articleIntroduction.text ?: "",
            style = MaterialTheme.typography.bodyMedium,
            maxLines = if (full) Int.MAX_VALUE else 3,
            overflow = TextOverflow.Ellipsis,
        )
        // The toggle only reports the opposite mode, so nothing changes on screen until the caller
        // passes that mode back in; its label reads collapse in FULL and expand otherwise.
        TextButton(
            onClick = { onEditClick(if (full) PreviewMode.PREVIEW else PreviewMode.FULL) },
            modifier = Modifier.testTag("canvas.day.introduction.toggle"),
        ) { Text(stringResource(if (full) R.string.roadbook_collapse else R.string.roadbook_expand)) }
    }
}
