package app.auth.challenge

import app.coroutines.TaskScope
import app.launch.Suspensions

/** Suspending step that hands [source] and [result] on; the call never returns normally. */
class SuspendStep(
    @JvmField val source: StepOwner,
    @JvmField val result: StepInput,
) : suspend (TaskScope) -> Unit {
    /**
     * The scope argument is unused; only the two stored fields reach runUntilCancelled.
     */
    override suspend fun invoke(scope: TaskScope) {
        Suspensions.runUntilCancelled(source, result)
    }
}
