/*
 * Split out of TripItemKt.kt: the first commit's lines of the trip day screen that the compiled
 * TripItemKt.kt does not carry, in their original order (the place share sheet and the menu's reorder
 * entry are joined).
 * Lines the compiled file carries renamed (JalvenorViewModel -> CanvasDetailViewModel,
 * WheelPicker -> SelectionRow, ...) are kept here in their first-commit form.
 */
package app.jalvenor

import app.page.LocalAppLocale

fun TripItemDraftStatus(viewModel: JalvenorViewModel, item: XpTripItem) {
                        .clickable { viewModel.retryDraft(view) }
                        onClick = { viewModel.forceRetryDraft(view) },

    viewModel: JalvenorViewModel,
    val pendingMemo = viewModel.memoDrafts()[memoKey]

    viewModel: JalvenorViewModel,
    val appLocale = LocalAppLocale.current
    val displaySource = viewModel.displayTextSource()
        CanvasDisplayText.read(displaySource, appLocale.localeTag())
    val canEdit = viewModel.canEdit()
                            TextButton(onClick = { showCityEditor = true }) {

            { value: String -> applyCityEdit(selectedDay, viewModel, value) },

    viewModel: JalvenorViewModel,
                    WheelPicker(
                        items = (0..23).toList(),
                        onSelected = { newHour -> onTimeChange(newHour, minute) },
                        label = { it.toString().padStart(2, '0') },
                    WheelPicker(
                        items = (0..59).toList(),
                        onSelected = { newMinute -> onTimeChange(hour, newMinute) },
                        label = { it.toString().padStart(2, '0') },
                    WheelPicker(
                        items = options,
                        onSelected = onDurationChange,
                        label = { minutes -> context.getString(R.string.trip_duration_minutes, minutes) },

    viewModel: JalvenorViewModel,

    viewModel: JalvenorViewModel,
            if (viewModel.currentCanvas()?.kind == ContentKind.TRIP && viewModel.canEdit()) {
                } else {
                    null
                )

fun applyCityEdit(day: XpCanvasDay?, viewModel: JalvenorViewModel, value: String) {

}

            }
        }

    )
}

}
