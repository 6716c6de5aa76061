/*
 * Holds fixed colours as shared constants: roles for the light scheme, a few variants prefixed
 * with dark, and gradient and default colours.
 */
package app.ui3

import androidx.compose.ui.graphics.Color

/** The app's named colors (an indigo and slate palette), shared by both color schemes. */
object ColorUtils {
    /**
     * Each hex value is 0xAARRGGBB with alpha FF, so every colour here is fully opaque.
     */
    val primary = Color(0xFF4F46E5)
    val onPrimary = Color.White
    val primaryContainer = Color(0xFFE0E7FF)
    val onPrimaryContainer = Color(0xFF312E81)
    val secondary = Color(0xFF64748B)
    val tertiary = Color(0xFF4338CA)
    val background = Color(0xFFF8FAFC)
    val onBackground = Color(0xFF0F172A)
    val surfaceVariant = Color(0xFFF1F5F9)
    val onSurfaceVariant = Color(0xFF475569)
    val outline = Color(0xFFCBD5E1)
    val surfaceContainer = Color(0xFFF1F5F9)
    val surfaceContainerLowest = Color.White
    val darkBackground = Color(0xFF020617)
    val darkSecondary = Color(0xFF94A3B8)
    val darkSurfaceVariant = Color(0xFF1E293B)
    val gradientEnd = Color(0xFF8B5CF6)
    /**
     * This holds the same value as secondary.
     */
    val defaultColor = Color(0xFF64748B)
}
