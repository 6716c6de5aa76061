package app.trip.ui2

import android.content.res.Resources
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics

// Ignores the resources and always reports the given value.
internal fun darkModeDetector(isDark: Boolean): (Resources) -> Boolean = { isDark }

/**
 * Skipping drawContent hides the content but it is still measured and placed, so it keeps its
 * space.
 */
internal fun Modifier.drawContentIf(visible: Boolean): Modifier = drawWithContent {
    if (visible) {
        drawContent()
    }
}

/**
 * Exposes the selection state to accessibility services.
 */
internal fun Modifier.selectedSemantics(isSelected: Boolean): Modifier = semantics {
    selected = isSelected
}
