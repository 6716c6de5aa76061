/*
 * Split out of TripItemKt.kt: the first commit's lines of the trip day screen that the compiled
 * TripItemKt.kt does not carry, in their original order. Each part waits for what it names:
 * - the place share sheet (PlaceShareBottomSheet, LocalPage and the view model's repository are
 *   missing: share).
 * Lines the compiled file carries renamed (JalvenorViewModel -> CanvasDetailViewModel,
 * WheelPicker -> SelectionRow, ...) are kept here in their first-commit form.
 */
package app.jalvenor

import app.collab.ui.PlaceShareBottomSheet
import app.page.LocalAppLocale
import app.page.LocalPage

fun TripItemDraftStatus(viewModel: JalvenorViewModel, item: XpTripItem) {
                        .clickable { viewModel.retryDraft(view) }
                        onClick = { viewModel.forceRetryDraft(view) },

    viewModel: JalvenorViewModel,
    val pendingMemo = viewModel.memoDrafts()[memoKey]

    viewModel: JalvenorViewModel,
    val pageKey = LocalPage.current?.routeKey()
    // Sharing needs a canvas that is private, readable and has a non-blank id, and a user who
    // holds a role in it.
    val collabCanvasId = canvas
        ?.takeIf { !it.isPublic && !it.readDenied && it.role != MemberRole.NONE }
        ?.canvasId
        ?.takeIf { it.isNotBlank() }
    val canShare = collabCanvasId != null
    // Keyed on canvas id and page, so an open share sheet is dropped when either one changes.
    var placeShareReference by remember(collabCanvasId, pageKey) { mutableStateOf<PlaceShareReference?>(null) }
    if (collabCanvasId != null) {
        placeShareReference?.let { reference ->
            PlaceShareBottomSheet(
                viewModel.repository,
                collabCanvasId,
                reference,
                { placeShareReference = null },
    // A null callback hides the Share entry in every row's menu.
    val openPlaceShare: ((PlaceShareReference) -> Unit)? = if (canShare) {
        { reference -> placeShareReference = reference }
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
