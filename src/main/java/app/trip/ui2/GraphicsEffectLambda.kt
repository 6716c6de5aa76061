package app.trip.ui2

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import text.paragraph.SplashState

// When hidden, the layer is invisible as soon as the offset leaves zero; otherwise it fades out over the first 0.08.
internal fun fadingLayer(hidden: Boolean, state: SplashState): GraphicsLayerScope.() -> Unit = {
    alpha = if (hidden) {
        // Hidden is all-or-nothing: any nonzero offset gives alpha 0.
        if (state.progress() != 0.0f) 0.0f else 1.0f
    } else {
        (1.0f - state.progress() / 0.08f).coerceIn(0.0f, 1.0f)
    }
}

internal fun reportVisibility(
    visible: Boolean,
    onVisibilityChanged: State<(Boolean) -> Unit>,
): DisposableEffectScope.() -> DisposableEffectResult = {
    onVisibilityChanged.value(visible)
    onDispose {
        // Reports false on dispose so the listener is not left believing the content is visible.
        onVisibilityChanged.value(false)
    }
}
