package font

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

/**
 * A request to resolve a Typeface.
 *
 * @property fontFamily A preferred font family.
 * @property fontWeight A weight of the font.
 * @property fontStyle An italic style of the font.
 * @property fontSynthesis A synthesis style of the font.
 */
internal data class TypefaceRequest(
    val fontFamily: FontFamily?,
    val fontWeight: FontWeight,
    val fontStyle: Int,
    val fontSynthesis: Int,
    val resourceLoaderCacheKey: Any?,
) {
    /**
     * Unknown style or synthesis codes print as "Invalid" instead of failing. The generated
     * data-class equality still compares all five properties, including the cache key.
     */
    override fun toString(): String {
        return "TypefaceRequest(" +
            "fontFamily=$fontFamily, " +
            "fontWeight=$fontWeight, " +
            "fontStyle=${when (fontStyle) {
                0 -> "Normal"
                1 -> "Italic"
                else -> "Invalid"
            }}, " +
            "fontSynthesis=${when (fontSynthesis) {
                0 -> "None"
                1 -> "All"
                2 -> "Weight"
                3 -> "Style"
                else -> "Invalid"
            }}, " +
            "resourceLoaderCacheKey=$resourceLoaderCacheKey" +
            ")"
    }
}
