/*
 * Pairs a document binding and request id with a LocalState snapshot, a session identity, and an
 * optional observation, source and revision.
 */
package app.zalvera

import app.webview.Binding
import app.webview.SessionIdentity
import com.ixtanor.core.shared.XpArticleSource

internal data class LocalDelivery(
    val document: Binding,
    val requestId: String,
    val state: LocalState,
    val identity: SessionIdentity,
    val observation: Observation?,
    val source: XpArticleSource?,
    val revision: Long?
)
