/*
 * Composes an avatar-and-name row by passing title, subtitle, caption and size straight to
 * renderAvatarWithName.
 */
package app.collab

import androidx.compose.runtime.Composable
import app.ledger.ui2.renderAvatarWithName

class InfoRowComposable(val title: String, val subtitle: String, val caption: String, val size: Float, val changed: Int, val defaultFlags: Int) {

    @Composable
    operator fun invoke() {
        renderAvatarWithName(
            title,
            subtitle,
            caption,
            size,
        )
    }
}
