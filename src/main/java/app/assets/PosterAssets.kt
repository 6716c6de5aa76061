package app.assets

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Typeface
import java.util.Locale

/** What the route poster draws with: its logo, the header template, the typeface and the texts. */
class PosterAssets(
    val logo: Bitmap,
    val template: Bitmap,
    val typeface: Typeface,
    private val resources: Resources,
) {
    val locale: Locale get() = resources.configuration.locales[0]

    fun string(id: Int, vararg args: Any): String = resources.getString(id, *args)
}
