/*
 * Draws one place's reservation details from the core's XpReservationItem, with an open-booking
 * button and a reminder button. An item that needs no booking shows a single line and stops there.
 * For other items, each optional field is shown only when the core gave it. The two buttons only
 * forward taps to the dispatcher and the launcher they were given.
 */
package app.ledger.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.bridge.ActionDispatcher
import app.reminder.LoadTargetsLauncher
import app.reminder.NotificationButton
import app.reminder.OpenInNewButton
import com.ixtanor.core.shared.ReservationRequired
import com.ixtanor.core.shared.XpReservationItem
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** "2027-04-24 00:00" for a sale start, in the phone's time zone. */
fun saleStartText(ms: Long): String =
    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()))

/**
 * One place's reservation as the core tells it: whether it needs a booking, the channel and
 * method, the sale start; "去预约" opens the booking page through [action], "开售提醒" runs [onResult].
 */
@Composable
fun renderReservationItem(item: XpReservationItem, action: ActionDispatcher, onResult: LoadTargetsLauncher) {
    // Every element is tagged with the place's poiId, so several items on one screen stay distinct
    // in tests.
    Column(Modifier.testTag("reservation." + item.poiId), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // NOT_REQUIRED stops after the note: no channel, sale start, tips or buttons.
        if (item.requiredKind == ReservationRequired.NOT_REQUIRED) {
            Text(stringResource(R.string.reservation_not_needed), style = MaterialTheme.typography.bodySmall)
            return@Column
        }
        // Null parts are dropped, so channel "Web" with method "Online" gives "Web · Online", one
        // part gives just that part, and none gives an empty line.
        Text(listOfNotNull(item.channelName, item.method).joinToString(" · "), style = MaterialTheme.typography.bodyMedium)
        // The sale start line appears only when bookableFromMs is set, using the time shown by
        // saleStartText.
        item.bookableFromMs?.let { Text(stringResource(R.string.reminder_sale_start, saleStartText(it)), Modifier.testTag("reservation.sale." + item.poiId)) }
        item.tips?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The open-booking button exists only with an h5Url, and it passes that URL to the
            // dispatcher.
            item.h5Url?.let { url -> OutlinedButton(onClick = { action(url) }, content = OpenInNewButton) }
            // The reminder button is always shown for items that need a booking.
            OutlinedButton(onClick = onResult, modifier = Modifier.testTag("reservation.remind." + item.poiId), content = NotificationButton)
        }
    }
}
