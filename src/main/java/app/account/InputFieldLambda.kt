/*
 * Acts as one of two input callbacks chosen by kind: kind 0 stores a nickname, and any other kind
 * decides whether the sheet may move to a new state.
 */
package app.account

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue

@OptIn(ExperimentalMaterial3Api::class)
class InputFieldLambda(
    private val state: ProfileEditState,
    private val kind: Int,
) : Function1<Any, Any> {
    override fun invoke(value: Any): Any {
        when (kind) {
            0 -> {
                // A 25-character entry is cut to its first 20 characters.
                state.nicknameState.value = (value as String).take(20)
                return Unit
            }
            else -> {
                val sheetValue = value as SheetValue
                // 保存过程中不允许把面板收起
                return !state.isSaving() || sheetValue != SheetValue.Hidden
            }
        }
    }
}
