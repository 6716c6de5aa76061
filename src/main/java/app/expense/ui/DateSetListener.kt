package app.expense.ui

import android.app.DatePickerDialog
import android.widget.DatePicker
import java.time.LocalDate

/** Hands the date set in the expense date's picker to [selection] as yyyy-MM-dd; the picker counts months from 0. */
class DateSetListener(private val selection: DateSelection) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        selection(LocalDate.of(year, month + 1, dayOfMonth).toString())
    }
}
