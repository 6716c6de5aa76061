/*
 * Renders the bodies of three bottom sheets as ColumnScope extensions: one for per-person paid
 * amounts, one for how an expense is split, and one for editing a roster of participants. The
 * caller owns the MutableState holders, and the sheets replace their maps and sets with new copies
 * so recomposition picks up each edit. Work that suspends runs in the caller's CoroutineScope,
 * with completion callbacks such as onDone or hideSheet invoked after it in the same coroutine.
 * The roster sheet reads its state through RosterEditor getters, gates nearly every control on
 * isLoading and isSaving, and blocks saving while remote changes are pending or validation fails.
 */
package app.expense.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.expense.format.personDisplayName
import app.ui.common.ProgressButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sheet for entering how much each person paid. Amounts are kept as raw text keyed by personId,
 * and parsing is left to editor.applyAmounts.
 */
@Composable
internal fun ColumnScope.PayerAmountsSheetContent(
    payerAmounts: MutableState<Map<String, String>>,
    submitting: MutableState<Boolean>,
    scope: CoroutineScope,
    form: ExpenseDraftModel,
    editor: ExpenseDraftModel,
    onDone: () -> Unit,
) {
    Column(Modifier.padding(horizontal = 16.dp)) {
        Text(stringResource(2131624215), style = MaterialTheme.typography.titleMedium)
        Text(
            stringResource(2131624214),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // The model's error message sits above the amount rows, so it stays in view when there are
        // many persons.
        val error = form.errorMessage
        if (error != null) {
            Text(error, color = MaterialTheme.colorScheme.error)
        }
        // A person with a null personId is keyed under the empty string, so all such persons read
        // and write the same map entry.
        form.visiblePersons().forEach { person ->
            val personId = person.personId ?: ""
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(personDisplayName(form, personId), Modifier.weight(1f))
                // The field shows the raw text stored for this person, or empty with a "0"
                // placeholder if none is stored. Each keystroke builds a new map with this entry
                // replaced, for example {} becomes {"p1" to "12.5"}, because assigning a fresh map
                // is what MutableState notices. The decimal keyboard is only a hint, and no input
                // is filtered here.
                OutlinedTextField(
                    value = payerAmounts.value[personId] ?: "",
                    onValueChange = { amount -> payerAmounts.value = payerAmounts.value + (personId to amount) },
                    modifier = Modifier.width(120.dp).testTag("expense.payer.$personId"),
                    enabled = !submitting.value,
                    placeholder = { Text("0") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
            }
        }
        Button(
            onClick = {
                scope.launch {
                    // submitting is raised before the suspend call and lowered after it, so the
                    // fields and the button stay disabled while applyAmounts runs. onDone fires
                    // only after the flag is cleared.
                    submitting.value = true
                    // Only persons whose field was edited have keys in the map, so applyAmounts
                    // receives no entry at all for untouched rows.
                    editor.applyAmounts(payerAmounts.value)
                    submitting.value = false
                    onDone()
                }
            },
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp).testTag("expense.payers.done"),
            enabled = !submitting.value,
        ) {
            Icon(Icons.Default.Done, contentDescription = null)
        }
    }
}

/**
 * Lets the user split an expense either by ticking participants or by typing a per-person amount;
 * splitByAmount selects the mode. shareAmounts and selectedPeople both survive mode switches,
 * because each mode only hides the other's controls.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.ShareAmountsSheetContent(
    splitByAmount: MutableState<Boolean>,
    shareAmounts: MutableState<Map<String, String>>,
    selectedPeople: MutableState<Set<String>>,
    scope: CoroutineScope,
    form: ExpenseDraftModel,
    onDone: () -> Unit,
) {
    Column(Modifier.padding(horizontal = 16.dp)) {
        Text(stringResource(2131624238), style = MaterialTheme.typography.titleMedium)
        // The two buttons bind to opposite values of splitByAmount, so exactly one is always
        // selected: index 0 (Share icon) means selection mode and index 1 (Edit icon) means amount
        // mode.
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth().testTag("expense.split.mode")) {
            SegmentedButton(
                selected = !splitByAmount.value,
                onClick = { splitByAmount.value = false },
                shape = SegmentedButtonDefaults.itemShape(index = 0, count = 2),
            ) {
                Icon(Icons.Default.Share, contentDescription = null)
            }
            SegmentedButton(
                selected = splitByAmount.value,
                onClick = { splitByAmount.value = true },
                shape = SegmentedButtonDefaults.itemShape(index = 1, count = 2),
            ) {
                Icon(Icons.Default.Edit, contentDescription = null)
            }
        }
        form.visiblePersons().forEach { person ->
            val personId = person.personId ?: ""
            if (splitByAmount.value) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(personDisplayName(form, personId), Modifier.weight(1f))
                    // Amount entry works like the payer sheet: the raw text is stored per
                    // personId, and a new map is assigned on every change.
                    OutlinedTextField(
                        value = shareAmounts.value[personId] ?: "",
                        onValueChange = { amount -> shareAmounts.value = shareAmounts.value + (personId to amount) },
                        modifier = Modifier.width(120.dp).testTag("expense.share.$personId"),
                        placeholder = { Text("0") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    )
                }
            } else {
                // The whole row is the click target and toggles membership by assigning a new set
                // with personId added or removed. For example, tapping "p2" in {"p1","p2"} gives
                // {"p1"}.
                TextButton(
                    onClick = {
                        selectedPeople.value = if (personId in selectedPeople.value) {
                            selectedPeople.value - personId
                        } else {
                            selectedPeople.value + personId
                        }
                    },
                    modifier = Modifier.fillMaxWidth().testTag("expense.share.$personId"),
                ) {
                    // Passing onCheckedChange = null makes the checkbox display-only, so a tap is
                    // handled once by the enclosing button rather than twice.
                    Checkbox(checked = personId in selectedPeople.value, onCheckedChange = null)
                    Text(personDisplayName(form, personId))
                }
            }
        }
        Button(
            onClick = {
                scope.launch {
                    // The state of both modes is passed along with splitByAmount, and
                    // SaveMoneyRowsCoroutine receives onDone so it can close the sheet from inside
                    // the coroutine.
                    SaveMoneyRowsCoroutine(form, onDone, splitByAmount, shareAmounts, selectedPeople)
                }
            },
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp).testTag("expense.shares.done"),
        ) {
            Icon(Icons.Default.Done, contentDescription = null)
        }
    }
}

/**
 * A scrollable roster form. The inset and IME paddings come after verticalScroll, so they pad the
 * scrolled content and let the last fields scroll clear of the keyboard and navigation bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.PartyFormSheetContent(
    subtitle: String?,
    form: RosterEditor,
    scope: CoroutineScope,
    save: suspend () -> Unit,
    hideSheet: suspend () -> Unit,
    cancel: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .navigationBarsPadding()
            .imePadding()
            .padding(bottom = 16.dp)
            .testTag("party.form"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(2131624210), style = MaterialTheme.typography.titleMedium)
        if (subtitle != null) {
            Text(
                subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // This note is shown for as long as form.isLoading() is true.
        if (form.isLoading()) {
            Text(
                stringResource(2131624205),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
            listOf(0, 1).forEach { mode ->
                SegmentedButton(
                    selected = (form.getMode() == 1) == (mode == 1),
                    onClick = { form.selectMode(mode) },
                    shape = SegmentedButtonDefaults.itemShape(index = mode, count = 2),
                    enabled = !form.isLoading() && !form.isSaving(),
                ) {
                    Text(stringResource(if (mode == 1) 2131624212 else 2131624211))
                }
            }
        }
        Text(
            stringResource(2131624209),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(2131624216), Modifier.weight(1f))
            // The minus button passes 0 and the plus button passes 1 to PartyCountStepper, and the
            // returned value is the click handler. The enabled checks keep UI-driven changes
            // within 1..50: minus is disabled at 1, and plus is disabled at 50.
            IconButton(
                onClick = PartyCountStepper(form, 0),
                modifier = Modifier.testTag("party.count.minus"),
                enabled = !form.isLoading() && !form.isSaving() && form.getParticipantCount() > 1,
            ) {
                Text("-")
            }
            Text(form.getParticipantCount().toString(), Modifier.testTag("party.count"))
            IconButton(
                onClick = PartyCountStepper(form, 1),
                modifier = Modifier.testTag("party.count.plus"),
                enabled = !form.isLoading() && !form.isSaving() && form.getParticipantCount() < 50,
            ) {
                Icon(Icons.Default.Add, contentDescription = null)
            }
        }
        // Summary of the latest roster known for this form. It appears only once latestRoster
        // holds a value.
        val latestRoster = form.latestRoster.value
        if (latestRoster != null) {
            val modeLabel = stringResource(if (latestRoster.mode == 1) 2131624212 else 2131624211)
            // Only active participants are counted. The count is passed twice to
            // pluralStringResource, once to choose the plural form and once as the format
            // argument, so 3 active out of 4 reads as 3.
            val activeCount = latestRoster.participants.count { it.active }
            Text(
                stringResource(2131624232, modeLabel, pluralStringResource(2131492871, activeCount, activeCount)),
                Modifier.testTag("party.latest"),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The field label is the 1-based position in the list, for example index 0 shows "1". Test
        // tags use member.key rather than the index.
        form.getParticipants().forEachIndexed { index, member ->
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                OutlinedTextField(
                    value = member.name,
                    onValueChange = PartyUpdateAction(form, member, 0),
                    modifier = Modifier.fillMaxWidth().testTag("party.name." + member.key),
                    enabled = !form.isLoading() && !form.isSaving(),
                    label = { Text((index + 1).toString()) },
                    singleLine = true,
                )
                // Server-side state of this member, shown when it differs from the local edit
                val remote = form.latestRoster.value?.participants?.firstOrNull {
                    it.participantId == member.participantId
                }
                // The remote line appears only when the matched remote entry differs in name,
                // active flag or sort order. sortOrder is shown plus one, so 0 displays as 1, and
                // a null remote name shows as empty.
                if (remote != null && (remote.displayName != member.name ||
                        remote.active != member.active || remote.sortOrder != member.sortOrder)
                ) {
                    val status = stringResource(if (remote.active) 2131624133 else 2131624167)
                    Text(
                        stringResource(2131624217, remote.displayName ?: "", status, remote.sortOrder + 1),
                        Modifier.testTag("party.latest." + member.key),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The owner gets no active checkbox, so this sheet offers no way to toggle the
                // owner's active flag.
                if (!member.isOwner) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        val activeLabel = if (member.active) {
                            stringResource(2131624133)
                        } else {
                            stringResource(2131624184)
                        }
                        Text(activeLabel, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                        // Checkbox changes go through PartyUpdateAction with code 1, while the
                        // name field above uses code 0.
                        Checkbox(
                            checked = member.active,
                            onCheckedChange = PartyUpdateAction(form, member, 1),
                            modifier = Modifier.testTag("party.active." + member.key),
                            enabled = !form.isLoading() && !form.isSaving(),
                        )
                    }
                }
            }
        }
        Text(
            stringResource(2131624169),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // A message from the editor takes precedence over the local validation error, so at most
        // one of them is shown.
        val error = form.errorMessage.value ?: form.getValidationError()
        if (error != null) {
            Text(
                error,
                Modifier.testTag("party.error"),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Reload is offered only when remote changes are flagged. Save stays disabled while that
        // flag is set, so the user has to reload before saving.
        if (form.hasRemoteChanges.value) {
            TextButton(
                onClick = { scope.launch { form.loadRoster() } },
                modifier = Modifier.fillMaxWidth().testTag("party.reload"),
                enabled = !form.isSaving() && !form.isLoading(),
            ) {
                Icon(Icons.Default.Refresh, contentDescription = null)
            }
        }
        // save and hideSheet run in sequence in one coroutine, so the sheet hides only after save
        // returns. If save throws, the exception propagates and hideSheet is skipped.
        ProgressButton(
            onClick = {
                scope.launch {
                    save()
                    hideSheet()
                }
            },
            modifier = Modifier.fillMaxWidth().testTag("party.save"),
            enabled = !form.isLoading() && !form.isSaving() && !form.hasRemoteChanges.value &&
                form.getValidationError() == null,
        ) {
            // The icon gives way to a spinner for the whole time isSaving() is true.
            if (form.isSaving()) {
                CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
            } else {
                Icon(Icons.Default.Done, contentDescription = null)
            }
        }
        // Cancel hides the sheet first and then calls cancel. Only an ongoing save disables it;
        // loading does not.
        TextButton(
            onClick = {
                scope.launch {
                    hideSheet()
                    cancel()
                }
            },
            modifier = Modifier.fillMaxWidth().testTag("party.cancel"),
            enabled = !form.isSaving(),
        ) {
            Icon(Icons.Default.Close, contentDescription = null)
        }
    }
}
