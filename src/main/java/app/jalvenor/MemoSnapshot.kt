package app.jalvenor

import com.ixtanor.core.shared.XpDraftView

/** A memo save that met the core's conflicting draft for the same item. */
data class MemoSnapshot(val memoKey: String, val draft: XpDraftView)
