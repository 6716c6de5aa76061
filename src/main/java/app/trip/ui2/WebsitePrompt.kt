/*
 * Holds a website version prompt's suggestion kind, with both flags false by default.
 */
package app.trip.ui2

import app.update.WebsiteVersion

data class WebsitePrompt(
    val version: WebsiteVersion,
    val kind: SuggestionKind,
    val automatic: Boolean = false,
    val shown: Boolean = false,
)
