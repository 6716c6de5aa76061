/*
 * Builds the canvas screen's top app bar and reads the device's writable calendars for the
 * reminder sync. The caller's actions come first, then buttons gated by the view model: links,
 * reminders with calendar sync, and the layout menu. The layout menu's open state and every
 * callback come from the caller. Only the calendar list is held here, and picking a calendar
 * clears it before handing the calendar id to onSyncReminders.
 */
package app.jalvenor

import android.content.Context
import android.provider.CalendarContract
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.ViewColumn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

/**
 * The canvas screen's top bar: the title slot, a back button that takes the screen's close path,
 * the reminder sheet, the reminders' sync into a calendar of the device, the links of a roadbook and, while a detail is focused, the menu that picks its layout (split only
 * where the screen splits).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CanvasTopBar(
    viewModel: CanvasDetailViewModel,
    titleBar: @Composable () -> Unit,
    isSplit: Boolean,
    layoutMenuExpanded: MutableState<Boolean>,
    onBack: () -> Unit,
    onLayoutModeSelected: (ScreenLayout) -> Unit,
    onShowLinks: () -> Unit,
    onShowReminders: () -> Unit,
    onSyncReminders: (String) -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The title slot is the caller's composable, passed straight through, usually the editable
    // canvas title.
    TopAppBar(
        title = titleBar,
        navigationIcon = {
            IconButton(onClick = onBack, modifier = Modifier.testTag("canvas.back")) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.trip_links_return))
            }
        },
        actions = {
            actions()
            if (viewModel.isJalvenorCanvas() && !viewModel.isPublicCanvas()) {
                // Links show only for a jalvenor canvas that is not public.
                IconButton(onClick = onShowLinks, modifier = Modifier.testTag("canvas.links")) {
                    Icon(Icons.Filled.Link, contentDescription = stringResource(R.string.jalvenor_action_links))
                }
            }
            // The reminder sheet: the trip's booking targets and their sale reminders.
            if (viewModel.currentCanvas() != null) {
                IconButton(onClick = onShowReminders, modifier = Modifier.testTag("canvas.reminders")) {
                    Icon(Icons.Filled.Notifications, contentDescription = stringResource(R.string.reminder_open))
                }
                // The device's calendars to sync the trip's reminders into, listed when tapped.
                val context = LocalContext.current
                // Null means the calendar menu is closed, and any list, even an empty one, opens
                // it. The state is remembered inside this branch, so it is dropped whenever
                // currentCanvas() turns null.
                val calendars = remember { mutableStateOf<List<Pair<String, String>>?>(null) }
                Box {
                    // The calendars are queried on the main thread at each tap, so calendars added
                    // since the last tap appear. If the read fails, the menu opens with no items.
                    IconButton(onClick = { calendars.value = deviceCalendars(context) }, modifier = Modifier.testTag("canvas.reminders.sync")) {
                        Icon(Icons.Filled.DateRange, contentDescription = stringResource(R.string.reminder_sync))
                    }
                    // Dismissing resets the list to null, which closes the menu.
                    DropdownMenu(expanded = calendars.value != null, onDismissRequest = { calendars.value = null }) {
                        // Each item clears the list before calling onSyncReminders with that
                        // calendar's id.
                        calendars.value.orEmpty().forEach { (id, name) ->
                            DropdownMenuItem(
                                text = { Text(name) },
                                onClick = {
                                    calendars.value = null
                                    onSyncReminders(id)
                                },
                                modifier = Modifier.testTag("canvas.calendar.$id"),
                            )
                        }
                    }
                }
            }
            if (viewModel.canExpand) {
                Box {
                    // This button only opens the menu. Picking an item calls onLayoutModeSelected
                    // without clearing layoutMenuExpanded, so only that callback or a dismiss
                    // closes it.
                    IconButton(onClick = { layoutMenuExpanded.value = true }, modifier = Modifier.testTag("canvas.layout")) {
                        Icon(Icons.Filled.ViewColumn, contentDescription = null)
                    }
                    DropdownMenu(expanded = layoutMenuExpanded.value, onDismissRequest = { layoutMenuExpanded.value = false }) {
                        // Modes keep their enum order, and when the screen does not split only
                        // FULL remains. The SPLIT mode gets the split label, and any other mode
                        // gets the full label.
                        ScreenLayout.values().filter { isSplit || it == ScreenLayout.FULL }.forEach { mode ->
                            DropdownMenuItem(text = { Text(stringResource(if (mode == ScreenLayout.SPLIT) R.string.canvas_layout_split else R.string.canvas_layout_full)) }, onClick = { onLayoutModeSelected(mode) })
                        }
                    }
                }
            }
        },
    )
}

/** The device's calendars the app may add events to, as id and name; none when the calendar can't be read. */
fun deviceCalendars(context: Context): List<Pair<String, String>> = runCatching {
    // The query keeps calendars whose access level is at least contributor, so events can be added
    // to them. Column 0 is the id and column 1 the display name, and use closes the cursor. A null
    // cursor, or any exception such as a missing calendar permission, ends as an empty list.
    context.contentResolver.query(
        CalendarContract.Calendars.CONTENT_URI,
        arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME),
        "${CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL} >= ?",
        arrayOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR.toString()),
        null,
    )?.use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.getString(0) to cursor.getString(1) else null }.toList() }
}.getOrNull().orEmpty()
