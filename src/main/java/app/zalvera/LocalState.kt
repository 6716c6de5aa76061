/*
 * Value snapshot of one page's feed state. Articles and resources are untyped, as List<*> and
 * Map<*, *>, so readers must cast entries.
 */
package app.zalvera

import com.ixtanor.core.shared.XpArticleList
import com.ixtanor.core.shared.XpArticleReading

internal data class LocalState(
    val identity: String,
    val status: String,
    val tab: String,
    val articles: List<*>,
    val article: XpArticleReading?,
    val resources: Map<*, *>,
    val next: XpArticleList?,
    val sequence: Long,
    val page: String,
    val readOnly: Boolean
)
