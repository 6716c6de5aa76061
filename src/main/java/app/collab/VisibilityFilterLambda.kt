/*
 * Decides whether a bottom sheet may move to a new value. While idle, every change is allowed.
 * While an action is in progress, only hiding is refused. Both kinds behave the same.
 */
package app.collab

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue

@OptIn(ExperimentalMaterial3Api::class)
class VisibilityFilterLambda(val viewModel: CollabViewModel, val kind: Int) : Function1<SheetValue, Boolean> {

    override fun invoke(sheetValue: SheetValue): Boolean =
        when (kind) {
            0 -> viewModel.isActionInProgress().not() || sheetValue != SheetValue.Hidden
            else -> viewModel.isActionInProgress().not() || sheetValue != SheetValue.Hidden
        }
}
