package app.jalvenor

import kotlinx.coroutines.Deferred

/** A memo edit (kind 1) begun but not yet committed; [job] runs its preparation. */
class PendingEdit(
    val dayIndex: Int,
    val targetId: String?,
    val baseline: String,
    val job: Deferred<*>?,
) {
    var consumed: Boolean = false
}
