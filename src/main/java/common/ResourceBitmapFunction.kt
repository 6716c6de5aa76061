package common

import android.content.res.Resources
import java.util.Locale

/**
 * What a poster is drawn with: the [logo] bitmap, and the [resources] its strings and locale come
 * from. [kind] is the variant its callers pass (14 for a poster).
 */
class ResourceBitmapFunction(val kind: Int, val logo: Any, val resources: Resources) {
    /**
     * Compares only the language, so English in any region counts.
     */
    val isEnglish: Boolean
        get() = currentLocale().language == "en"

    fun formatString(i: Int, vararg objArr: Any?): String = resources.getString(i, *objArr)

    fun currentLocale(): Locale {
        // Falls back to SIMPLIFIED_CHINESE when the configuration reports no first locale.
        return resources.configuration.locales.get(0) ?: Locale.SIMPLIFIED_CHINESE
    }
}
