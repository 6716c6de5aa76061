/*
 * Defines light and dark Material 3 color schemes and composables that draw with them. Switch
 * chooses a scheme from one boolean, installs it through MaterialTheme and publishes the same
 * boolean in LocalColors. Button, buttonColors and gradientBackground read
 * MaterialTheme.colorScheme, so they take whichever scheme the nearest enclosing Switch installed.
 * Button and gradientBackground paint the same primary-to-gradientEnd linear gradient, and the
 * non-active colors here use transparent containers with white content so that gradient shows
 * through.
 */
package app.ui3

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButtonColors
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/**
 * Most light surface and container roles are plain white, and the secondary and tertiary
 * containers repeat primaryContainer and onPrimaryContainer.
 */
val LightColors = lightColorScheme(
    primary = ColorUtils.primary,
    onPrimary = ColorUtils.onPrimary,
    primaryContainer = ColorUtils.primaryContainer,
    onPrimaryContainer = ColorUtils.onPrimaryContainer,
    inversePrimary = Color(0xFFA5B4FC),
    secondary = ColorUtils.secondary,
    onSecondary = Color.White,
    secondaryContainer = ColorUtils.primaryContainer,
    onSecondaryContainer = ColorUtils.onPrimaryContainer,
    tertiary = ColorUtils.tertiary,
    onTertiary = Color.White,
    tertiaryContainer = ColorUtils.primaryContainer,
    onTertiaryContainer = ColorUtils.onBackground,
    background = ColorUtils.background,
    onBackground = ColorUtils.onBackground,
    surface = Color.White,
    onSurface = ColorUtils.onBackground,
    surfaceVariant = ColorUtils.surfaceVariant,
    onSurfaceVariant = ColorUtils.onSurfaceVariant,
    surfaceTint = ColorUtils.primary,
    inverseSurface = ColorUtils.onBackground,
    inverseOnSurface = ColorUtils.surfaceVariant,
    error = Color(0xFFB91C1C),
    onError = Color.White,
    errorContainer = Color(0xFFFEE2E2),
    onErrorContainer = Color(0xFF7F1D1D),
    outline = ColorUtils.outline,
    outlineVariant = ColorUtils.outline,
    scrim = ColorUtils.darkBackground.copy(alpha = 0.4f),
    surfaceBright = Color.White,
    surfaceContainer = ColorUtils.surfaceContainer,
    surfaceContainerHigh = Color.White,
    surfaceContainerHighest = Color.White,
    surfaceContainerLow = Color.White,
    surfaceContainerLowest = ColorUtils.surfaceContainerLowest,
    surfaceDim = Color.White,
)

/**
 * Reuses ColorUtils light tokens in swapped roles: onBackground becomes surface,
 * surfaceContainerHigh and surfaceContainerLowest, and surfaceVariant becomes the "on" color for
 * background and surface.
 */
val DarkColors = darkColorScheme(
    primary = Color(0xFFA5B4FC),
    onPrimary = ColorUtils.darkBackground,
    primaryContainer = ColorUtils.tertiary,
    onPrimaryContainer = Color(0xFFE0E7FF),
    inversePrimary = ColorUtils.primary,
    secondary = ColorUtils.darkSecondary,
    onSecondary = ColorUtils.darkBackground,
    secondaryContainer = ColorUtils.darkSurfaceVariant,
    onSecondaryContainer = ColorUtils.surfaceVariant,
    tertiary = Color(0xFFC7D2FE),
    onTertiary = ColorUtils.darkBackground,
    tertiaryContainer = ColorUtils.darkSurfaceVariant,
    onTertiaryContainer = ColorUtils.surfaceVariant,
    background = ColorUtils.darkBackground,
    onBackground = ColorUtils.surfaceVariant,
    surface = ColorUtils.onBackground,
    onSurface = ColorUtils.surfaceVariant,
    surfaceVariant = ColorUtils.darkSurfaceVariant,
    onSurfaceVariant = ColorUtils.darkSecondary,
    surfaceTint = Color(0xFFA5B4FC),
    inverseSurface = ColorUtils.surfaceVariant,
    inverseOnSurface = ColorUtils.onBackground,
    error = Color(0xFFFCA5A5),
    onError = Color(0xFF7F1D1D),
    errorContainer = Color(0xFF991B1B),
    onErrorContainer = Color(0xFFFEE2E2),
    outline = ColorUtils.secondary,
    outlineVariant = ColorUtils.darkSurfaceVariant,
    scrim = Color.Black.copy(alpha = 0.6f),
    surfaceBright = ColorUtils.darkSurfaceVariant,
    surfaceContainer = ColorUtils.darkBackground,
    surfaceContainerHigh = ColorUtils.onBackground,
    surfaceContainerHighest = ColorUtils.darkSurfaceVariant,
    surfaceContainerLow = ColorUtils.secondary,
    surfaceContainerLowest = ColorUtils.onBackground,
    surfaceDim = ColorUtils.darkBackground,
)

// Whether the dark color scheme is in use; provided by Switch.
internal val LocalColors = staticCompositionLocalOf<Boolean?> { null }

/**
 * Has three looks: enabled and not active shows the gradient with white content; active fills with
 * primaryContainer and draws no gradient; disabled and not active also gets no gradient and uses
 * Material's default disabled colors.
 */
@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isActive: Boolean = false,
    shape: RoundedCornerShape = RoundedCornerShape(12),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit,
) {
    androidx.compose.material3.Button(
        onClick = onClick,
        // Enabled buttons that aren't active get the gradient background.
        modifier = if (enabled && !isActive) {
            // This background sits on the modifier passed to Material's Button, so it shows only
            // because the container colors below are transparent; passing the same shape keeps its
            // corners matched to the button's own outline.
            modifier.background(
                Brush.linearGradient(listOf(ColorUtils.primary, ColorUtils.gradientEnd)),
                shape
            )
        } else {
            modifier
        },
        enabled = enabled,
        shape = shape,
        colors = if (isActive) {
            ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer,
                contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
            )
        } else {
            // White content assumes the gradient sits behind it; a button that is neither enabled
            // nor active gets no gradient, so only Material's disabled colors decide its look.
            ButtonDefaults.buttonColors(
                containerColor = Color.Transparent,
                contentColor = Color.White,
            )
        },
        contentPadding = contentPadding,
        content = content
    )

}

/**
 * For example, Switch(true) installs DarkColors and provides true, and a nested Switch overrides
 * both for its own content.
 */
@Composable
fun Switch(isChecked: Boolean, content: @Composable () -> Unit) {
    // Because LocalColors is a static composition local, changing isChecked recomposes the whole
    // content rather than only its readers.
    CompositionLocalProvider(LocalColors provides isChecked) {
        MaterialTheme(
            colorScheme = if (isChecked) DarkColors else LightColors,
            typography = AppTypography,
            content = content
        )
    }
}

/**
 * Returns SegmentedButton colors. With active false, the selected segment is transparent with
 * white content and no visible border, ready to sit over gradientBackground. Unselected segments
 * always use surface, onSurfaceVariant and outline.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun buttonColors(active: Boolean = false): SegmentedButtonColors =
    SegmentedButtonDefaults.colors(
        activeContainerColor = if (active) MaterialTheme.colorScheme.primaryContainer else Color.Transparent,
        activeContentColor = if (active) MaterialTheme.colorScheme.onPrimaryContainer else Color.White,
        activeBorderColor = if (active) MaterialTheme.colorScheme.outline else Color.Transparent,
        inactiveContainerColor = MaterialTheme.colorScheme.surface,
        inactiveContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        inactiveBorderColor = MaterialTheme.colorScheme.outline,
    )

/**
 * Paints the same gradient as Button; with showGradient false it returns the receiver, so chaining
 * it adds nothing.
 */
@Composable
fun Modifier.gradientBackground(
    showGradient: Boolean,
    shape: Shape,
): Modifier {
    return if (showGradient) {
        background(
            Brush.linearGradient(listOf(ColorUtils.primary, ColorUtils.gradientEnd)),
            shape
        )
    } else {
        this
    }
}
