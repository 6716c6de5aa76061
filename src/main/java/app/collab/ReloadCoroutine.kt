/*
 * Suspends until the view model's loadCollab call returns, so it can be launched as a coroutine.
 */
package app.collab

class ReloadCoroutine(val viewModel: CollabViewModel) {

    suspend operator fun invoke() {
        viewModel.loadCollab()
    }
}
