/*
 * Draws the parking card inside a column. The card has a header row with an icon tile, a title, a
 * status line and an optional trailing control. When a point is saved, location details follow,
 * then optional note, progress, error, settings, action and share sections. The class holds only
 * constructor values and shared MutableState objects. Content reads them on each composition and
 * passes the same state objects on to ParkingCardCapture, MenuContent, ParkingActionsContent and
 * PlaceShareContent, so any value written there is read back here. Whether parkingPoint is null
 * and whether showActions is set decide which header controls and sections appear.
 */
package app.jalvenor

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalParking
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Place
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import app.jalvenor.ui.CompactButton
import app.jalvenor.ui.LocatingIndicator
import app.jalvenor.ui.parkingShareReference
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpParkingPoint
import com.ixtanor.core.shared.XpParkingState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Every property is read straight from Content on each composition. The MutableState parameters
 * are passed on as the same objects, not copied, so this card and the children it builds observe
 * one shared value for each.
 */
class ParkingCardContent(
    val parkingPoint: XpParkingPoint?,
    val showNote: Boolean,
    val showActions: Boolean,
    val compact: Boolean,
    val context: Context,
    val expanded: MutableState<Job?>,
    val preferences: SharedPreferences,
    val navigator: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    val stateOne: MutableState<ActionType?>,
    val stateTwo: MutableState<Int?>,
    val stateThree: MutableState<Boolean>,
    val lifecycleOwner: Lifecycle,
    val locationSource: CoroutineScope,
    val apiClient: CoreClientApi,
    val sessionId: String,
    val stateFour: MutableState<Boolean>,
    val stateFive: MutableState<XpParkingState?>,
    val stateSix: MutableState<Boolean>,
    val stateSeven: MutableState<Boolean>,
    val stateEight: MutableState<NavPoint?>,
    val stateNine: MutableState<PlaceShareReference?>,
    val stateTen: MutableState<String>,
) {
    /**
     * OptIn is needed because FlowRow, used in the actions section, belongs to the experimental
     * layout API.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun Content(scope: ColumnScope) {
        val fill = Modifier.padding(12.dp)
        Column(modifier = fill, verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Fixed 44 dp tile. The 10 dp padding on the icon inside it leaves 44 - 2 × 10 =
                // 24 dp for the glyph.
                Surface(
                    modifier = Modifier.size(44.dp),
                    shape = RoundedCornerShape(10.dp),
                    color = MaterialTheme.colorScheme.primaryContainer,
                    contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                ) {
                    Icon(Icons.Filled.LocalParking, contentDescription = null, modifier = Modifier.padding(10.dp))
                }
                // weight(1f) gives the text column all the row width left after the icon tile and
                // any trailing button. Long text therefore wraps instead of pushing the button out
                // of the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    val heading = stringResource(
                        if (this@ParkingCardContent.parkingPoint == null) R.string.parking_notice_label else R.string.parking_activity_name
                    )
                    Text(
                        text = heading,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // The status line has three cases. No point and no actions shows the not-set
                    // text. A saved point shows the saved time. No point while actions are shown
                    // shows nothing here, because the actions section adds its own line of text
                    // below.
                    if (this@ParkingCardContent.parkingPoint == null && !this@ParkingCardContent.showActions) {
                        val notSetText = stringResource(R.string.parking_not_set)
                        Text(
                            text = notSetText,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    } else if (this@ParkingCardContent.parkingPoint != null) {
                        val point = this@ParkingCardContent.parkingPoint
                        val locales = this@ParkingCardContent.context.resources.configuration.locales
                        // Keyed on the capture timestamp and the locale list, so the string is
                        // rebuilt only when one of them changes, not on every recomposition.
                        val formattedTime = remember(point.capturedAt, locales) {
                            // If Instant.parse rejects capturedAt, or formatting throws,
                            // runCatching yields null. The status line then falls back to the
                            // plain saved text.
                            runCatching {
                                // Uses the device's current zone. The same instant can therefore
                                // count as today on one device and as an earlier day on another,
                                // which changes the format chosen below.
                                val zoneId = ZoneId.systemDefault()
                                val capturedAt = Instant.parse(point.capturedAt).atZone(zoneId)
                                val today = LocalDate.now(zoneId)
                                // Time only when captured today, date and time otherwise.
                                val formatter = if (capturedAt.toLocalDate() == today) {
                                    DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
                                } else {
                                    DateTimeFormatter.ofLocalizedDateTime(
                                        FormatStyle.MEDIUM,
                                        FormatStyle.SHORT
                                    )
                                }
                                // Formats with the first entry of the configuration's locale list,
                                // so the result follows the user's primary language.
                                formatter.withLocale(locales.get(0)).format(capturedAt)
                            }.getOrNull()
                        }
                        val savedText = stringResource(R.string.parking_saved)
                        // With a time, parking_saved_at_time gets the formatted time as its first
                        // argument and the saved text as its second. The resource string decides
                        // their order and wording.
                        val savedWithTime = if (formattedTime != null) {
                            stringResource(
                                R.string.parking_saved_at_time,
                                formattedTime, savedText,
                            )
                        } else {
                            savedText
                        }
                        Text(
                            text = savedWithTime,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // The record button shows only in the plain header case: no saved point, no
                // actions section, and no Job held in expanded. While expanded holds a Job, the
                // button is hidden and LocatingIndicator is shown lower down instead.
                if (this@ParkingCardContent.parkingPoint == null && !this@ParkingCardContent.showActions && this@ParkingCardContent.expanded.value == null) {
                    // The click handler is a ParkingCardCapture object, built anew on each
                    // composition from this card's own references. It works on the same state
                    // objects that this card reads. enabled is the inverse of compact, so compact
                    // cards show the button but disable it.
                    CompactButton(
                        onClick = ParkingCardCapture(
                            this@ParkingCardContent.context,
                            this@ParkingCardContent.preferences,
                            this@ParkingCardContent.navigator,
                            this@ParkingCardContent.stateOne,
                            this@ParkingCardContent.stateTwo,
                            this@ParkingCardContent.stateThree,
                            this@ParkingCardContent.lifecycleOwner,
                            this@ParkingCardContent.locationSource,
                            this@ParkingCardContent.expanded,
                            this@ParkingCardContent.apiClient,
                            this@ParkingCardContent.sessionId,
                            this@ParkingCardContent.stateFour,
                            this@ParkingCardContent.stateFive,
                            this@ParkingCardContent.stateSix,
                            this@ParkingCardContent.stateSeven,
                            this@ParkingCardContent.stateEight,
                            this@ParkingCardContent.stateNine,
                        ),
                        modifier = Modifier.testTag("rb.parking.record"),
                        enabled = !this@ParkingCardContent.compact,
                        content = { Text(stringResource(R.string.parking_record)) },
                    )
                }
                // The overflow menu appears only for a saved point outside the actions layout.
                // stateSeven is both what the button sets to true and the menu's expanded flag,
                // and dismissing the menu sets it back to false.
                if (this@ParkingCardContent.parkingPoint != null && !this@ParkingCardContent.showActions) {
                    IconButton(
                        onClick = { this@ParkingCardContent.stateSeven.value = true },
                        modifier = Modifier.testTag("rb.parking.more"),
                        enabled = !this@ParkingCardContent.compact,
                    ) {
                        Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.parking_subtitle))
                    }
                    DropdownMenu(
                        expanded = this@ParkingCardContent.stateSeven.value,
                        onDismissRequest = { this@ParkingCardContent.stateSeven.value = false },
                    ) {
                        // MenuContent receives the same stateSeven object that controls the menu,
                        // together with stateOne, the point and stateTen.
                        MenuContent(
                            this@ParkingCardContent.stateSeven,
                            this@ParkingCardContent.stateOne,
                            this@ParkingCardContent.parkingPoint,
                            this@ParkingCardContent.stateTen,
                        )
                    }
                }
            }
            // The details block depends only on parkingPoint, so it shows in both the plain and
            // the actions layout.
            if (this@ParkingCardContent.parkingPoint != null) {
                val point = this@ParkingCardContent.parkingPoint
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(
                        imageVector = Icons.Filled.Place,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        // The approximate flag on the point picks the heading. The numeric
                        // accuracy line below is shown in both cases.
                        val locationText = if (point.approximate) {
                            stringResource(R.string.parking_approximate_location)
                        } else {
                            stringResource(R.string.parking_exact_location)
                        }
                        Text(text = locationText, style = MaterialTheme.typography.titleSmall)
                        // Accuracy is rounded to whole meters before formatting. For example, 12.5
                        // becomes 13 and 12.4 becomes 12.
                        Text(stringResource(R.string.parking_accuracy, Math.round(point.accuracyMeters).toInt()), style = MaterialTheme.typography.bodySmall)
                        // A null note and a whitespace-only note are both treated as absent, so no
                        // empty text line is drawn.
                        val noteText = point.note?.takeUnless { it.isBlank() }
                        if (noteText != null) {
                            Text(
                                text = noteText,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                }
            }
            // The notice message depends only on showNote, independent of whether a point exists.
            if (this@ParkingCardContent.showNote) {
                val soonText = stringResource(R.string.parking_notice_message)
                Text(text = soonText)
            }
            // Any non-null value in expanded counts as in progress. The Job itself is not
            // inspected here.
            if (this@ParkingCardContent.expanded.value != null) {
                LocatingIndicator()
            }
            // stateTwo holds a string resource id. Null means no error line. Any non-null id is
            // shown in the theme's error color.
            val errorRes = this@ParkingCardContent.stateTwo.value
            if (errorRes != null) {
                Text(text = stringResource(errorRes), color = MaterialTheme.colorScheme.error)
            }
            // stateThree alone decides whether the open-settings button is shown. Its handler is a
            // ContextAction built from the context and the value 0.
            if (this@ParkingCardContent.stateThree.value) {
                TextButton(onClick = ContextAction(this@ParkingCardContent.context, 0)) {
                    Text(stringResource(R.string.permission_open_settings))
                }
            }
            // In the actions layout, the header's record button and overflow menu are both
            // suppressed. This section replaces them with a line of text chosen by whether a point
            // exists, above the action controls.
            if (this@ParkingCardContent.showActions) {
                Text(text = stringResource(if (this@ParkingCardContent.parkingPoint == null) 2131624389 else 2131624390))
                // FlowRow wraps the action controls onto more lines when they do not fit the card
                // width, with 8 dp between items.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Receives the shared capture and parking states, including expanded, stateTwo
                    // and stateFive, so its actions work on the same values this card displays.
                    ParkingActionsContent(
                        this@ParkingCardContent.compact,
                        this@ParkingCardContent.apiClient,
                        this@ParkingCardContent.sessionId,
                        this@ParkingCardContent.locationSource,
                        this@ParkingCardContent.stateFour,
                        this@ParkingCardContent.stateTwo,
                        this@ParkingCardContent.stateFive,
                        this@ParkingCardContent.expanded,
                        this@ParkingCardContent.stateSix,
                        this@ParkingCardContent.stateOne,
                        this@ParkingCardContent.stateSeven,
                        this@ParkingCardContent.stateEight,
                        this@ParkingCardContent.stateNine,
                    )
                }
            }
            // The share section needs a saved point. Its reference, however, is built from
            // stateFive, not from parkingPoint, so it stays null while stateFive is null even
            // though the point is shown.
            if (this@ParkingCardContent.parkingPoint != null) {
                val label = stringResource(R.string.parking_notice_label)
                val parkingState = this@ParkingCardContent.stateFive.value
                val reference = if (parkingState != null) parkingShareReference(parkingState) else null
                // The notice label is passed as the share label, together with stateEight and
                // stateNine, the same objects given to the capture handler and the actions.
                PlaceShareContent(
                    this@ParkingCardContent.compact,
                    reference,
                    this@ParkingCardContent.parkingPoint,
                    label,
                    this@ParkingCardContent.stateEight,
                    this@ParkingCardContent.stateNine,
                )
            }
        }
    }
}
