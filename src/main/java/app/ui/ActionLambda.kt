package app.ui

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableState
import app.jalvenor.CanvasDetailViewModel
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpEdit
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.CoroutineStart

/**
 * The four slots hold different things for each tag, and the casts in each branch fix their types.
 * A tag paired with the wrong arguments throws ClassCastException when invoked.
 */
@OptIn(ExperimentalMaterial3Api::class)
class ActionLambda(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val tag: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        when (tag) {
            9 -> {
                (second as MutableState<Any?>).value = null
                val days = (first as XpCanvas?)?.days
                if (days != null) {
                    // singleOrNull skips the edit when no day matches, or when more than one does.
                    val day = days.singleOrNull { it.dayId == third as String? }
                    if (day != null) {
                        val edit = XpEdit(11)
                        edit.dayIndex = day.index
                        (fourth as CanvasDetailViewModel).submit(edit)
                    }
                }
                return Unit
            }
            10 -> {
                (first as MutableState<Any?>).value = null
                (second as MutableState<Any?>).value = null
                (third as MutableState<Boolean>).value = false
                (fourth as MutableState<Boolean>).value = true
                return Unit
            }
            11 -> {
                val showDatePicker = fourth as MutableState<Boolean>
                showDatePicker.value = false
                val selectedDate = (first as DatePickerState).selectedDateMillis ?: return Unit
                // Picker millis are read in UTC and rendered as ISO yyyy-MM-dd, e.g. 0 gives
                // "1970-01-01". An unchanged date submits no edit.
                val plainDate = Instant.ofEpochMilli(selectedDate).atZone(ZoneId.of("UTC")).toLocalDate().toString()
                if (plainDate == second as String?) return Unit
                val edit = XpEdit(4)
                edit.stringValue = plainDate
                (third as CanvasDetailViewModel).submitEdit(edit, null, CoroutineStart.DEFAULT, null, null)
                return Unit
            }
            else -> throw IllegalStateException("tag $tag is in the pending part of this class")
        }
    }
}
