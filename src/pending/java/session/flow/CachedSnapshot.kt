/*
 * Wraps an optional image snapshot with its metadata. close and source synchronize on the
 * instance, so once it is closed, source throws IllegalStateException. A null snapshot makes
 * source throw NullPointerException.
 */
package session.flow

import imaging.ImageSnapshots
import provider.WechatHandlerProvider
import app.jalvenor.ui.JalvenorUi
import snapshot.SnapshotSource

class CachedSnapshot(
    @JvmField val imageSnapshot: SnapshotSource?,
    @JvmField val metadata: JalvenorUi,
) : WechatHandlerProvider() {
    @JvmField var closed = false

    @Synchronized
    override fun close() {
        closed = true
        imageSnapshot?.let(ImageSnapshots::closeQuietly)
    }

    override fun metadata(): JalvenorUi = metadata

    @Synchronized
    override fun source(): SnapshotSource {
        if (closed) throw IllegalStateException("closed")
        return imageSnapshot!!
    }
}
