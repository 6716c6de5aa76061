/*
 * Sets the shared flag to true, then suspends while the view model creates the invite poster.
 */
package app.collab

import androidx.compose.runtime.MutableState

class EnableStateCoroutine(val viewModel: CollabViewModel, val flag: MutableState<Boolean?>) {

    suspend operator fun invoke() {
        flag.value = true
        viewModel.createInvitePoster()
    }
}
