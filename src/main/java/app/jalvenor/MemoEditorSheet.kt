/*
 * Renders the memo sheet for one stop, switching between a scrollable reader and an editor; every
 * piece of state it uses is a holder passed in by the caller. The editing flag chooses both the
 * branch and the sheet height, and the reader's edit button sets that flag to true. In the editor,
 * text changes go into textState, the error line comes from hasError or errorRes, the voice panel
 * follows voiceState and recordingTimer, and the row of action buttons is built by
 * MemoActionButtonsContent. The close button calls presenter.reset() before clearAction.
 */
package app.jalvenor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Button
import com.ixtanor.core.shared.XpRbStop
import kotlinx.coroutines.CoroutineScope
import java.util.Locale

/**
 * Memo sheet for one stop. It is called from a ColumnScope content lambda. When
 * editing is true it shows the editor; otherwise it shows the read-only body. The caller owns
 * every state holder; this class only reads and writes them.
 */
internal class MemoEditorSheet(
    private val editing: MutableState<Boolean>,
    private val textState: MutableState<TextFieldValue>,
    private val voiceEnabled: Boolean,
    private val canEdit: Boolean,
    private val stop: XpRbStop,
    private val body: String,
    private val bodyState: MutableState<Boolean>,
    private val hasError: MutableState<Boolean>,
    private val menuOpen: MutableState<Boolean>,
    private val menuVisible: MutableState<Boolean>,
    private val presenter: VoiceRecorderController,
    private val clearAction: () -> Unit,
    private val errorRes: MutableState<Int?>,
    private val voiceState: State<RecognitionState>,
    private val recordingTimer: MutableIntState,
    private val voiceInput: CoroutineScope,
    private val refreshRequired: MutableState<Boolean>,
    private val voiceSession: MemoSaveHandler,
)
{
    /**
     * The scope parameter lets a caller write sheet(this) inside its ColumnScope lambda; the body
     * builds its own Column, so weight calls below resolve against that inner Column.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val isEditing = editing.value
        // The editor takes 96% of the available height, leaving room for the text field and
        // buttons, while the reader takes 62%; switching editing recomposes the sheet at the new
        // height.
        val conditionValue = if (isEditing) {
            0.96f
        } else {
            0.62f
        }
        // imePadding comes after the height fraction, so the keyboard inset is taken out of the
        // sheet's own height rather than pushing the sheet beyond it.
        val modifierValue = Modifier.fillMaxWidth().fillMaxHeight(conditionValue).imePadding()
        Column(modifier = modifierValue) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null stop name is replaced with an empty string, so the format argument is
                // always supplied.
                Text(
                    text = stringResource(R.string.memo_title, stop.name ?: ""),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f).testTag(if (isEditing) "memo.editor.title" else "memo.reader.title"),
                )
                // The overflow menu is built only while editing an existing, non-blank memo, since
                // otherwise there is nothing to clear.
                if (isEditing && body.isNotBlank()) {
                    Box {
                        IconButton(
                            onClick = { menuOpen.value = true },
                            enabled = canEdit && !bodyState.value && !voiceEnabled && !hasError.value,
                            modifier = Modifier.size(48.dp).testTag("memo.editor.more"),
                        ) {
                            Icon(Icons.Default.MoreVert, null)
                        }

                        // 弹出式菜单实现
                        DropdownMenu(
                            expanded = menuOpen.value,
                            onDismissRequest = {
                                menuOpen.value = false
                            },
                        ) {
                            // This item does not clear anything itself; it closes the menu and
                            // sets menuVisible, leaving the clearing to whatever code observes
                            // that holder.
                            DropdownMenuItem(
                                text = { Text("Clear input", modifier = Modifier.testTag("memo.editor.menu.clear")) },
                                onClick = {
                                    menuOpen.value = false
                                    menuVisible.value = true
                                }
                            )
                        }
                    }
                }
                // Resetting the presenter before clearAction runs lets any voice session end
                // before the sheet is dismissed; the button is disabled while bodyState is true.
                IconButton(
                    onClick = { presenter.reset(); clearAction() },
                    enabled = !bodyState.value,
                    modifier = Modifier.size(48.dp).testTag(if (isEditing) "memo.editor.close" else "memo.reader.close"),
                ) {
                    Icon(Icons.Default.Close, null)
                }
            }
            HorizontalDivider()
            if (isEditing) {
                // Each keystroke replaces textState wholesale, cursor and selection included, so
                // the caller always holds the current editor value.
                OutlinedTextField(
                    value = textState.value,
                    onValueChange = {
                        textState.value = it
                    },
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp, vertical = 8.dp).testTag("memo.editor.text"),
                    enabled = bodyState.value.not(),
                    textStyle = MaterialTheme.typography.bodyLarge,
                    placeholder = { Text(stringResource(R.string.memo_hint)) },
                )
                // hasError takes precedence: when it is true the too-long message is shown even if
                // errorRes holds another id, and when both are unset no error line is drawn.
                val errorId = if (hasError.value) R.string.memo_too_long else errorRes.value
                if (errorId != null) {
                    Text(
                        text = stringResource(errorId),
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.padding(horizontal = 16.dp).testTag("memo.editor.error"),
                    )
                }
                if (voiceEnabled) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        val state = voiceState.value
                        val label = when (state) {
                            // The timer is split into minutes and seconds, so 75 becomes 1 and 15
                            // and shows as "01:15"; %02d only sets a minimum width, so 6000 shows
                            // as "100:00". Locale.ROOT keeps the digits ASCII.
                            RecognitionState.RECORDING -> stringResource(R.string.memo_voice_recording, "%02d:%02d".format(Locale.ROOT, recordingTimer.intValue / 60, recordingTimer.intValue % 60))
                            RecognitionState.RECOGNIZING -> stringResource(R.string.memo_voice_recognizing)
                            else -> stringResource(R.string.memo_voice_ready)
                        }
                        Text(label, modifier = Modifier.testTag("memo.voice.state"))
                        // The stop button appears only while recording and toggles the recorder
                        // through the presenter.
                        if (state == RecognitionState.RECORDING) {
                            Text(stringResource(R.string.memo_voice_gesture_exit), style = MaterialTheme.typography.bodySmall)
                            Button(onClick = presenter::onToggleRecording, modifier = Modifier.heightIn(min = 48.dp).testTag("memo.voice.stop")) {
                                Icon(Icons.Default.Stop, null)
                            }
                        }
                        // Cancel is offered in every voice state, including RECOGNIZING, and
                        // resets the presenter without closing the sheet.
                        TextButton(onClick = presenter::reset, modifier = Modifier.heightIn(min = 48.dp).testTag("memo.voice.cancel")) {
                            Icon(Icons.Default.Close, null)
                        }
                    }
                }
                // MemoActionButtonsContent receives the same state holders as this sheet, and its
                // result is applied at once to this FlowRow's scope, so the buttons wrap onto new
                // lines when the width runs out.
                FlowRow(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = { MemoActionButtonsContent(
                        canEdit,
                        voiceEnabled,
                        bodyState,
                        presenter,
                        errorRes,
                        clearAction,
                        hasError,
                        textState,
                        body,
                        menuVisible,
                        voiceInput,
                        refreshRequired,
                        voiceSession,
                    )(this) },
                )
            } else {
                // weight(1f) comes before verticalScroll so the box fills the remaining height and
                // scrolls long bodies inside it; the scroll position lives only while the reader
                // branch stays in composition.
                Box(modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
                    Text(
                        text = body,
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.testTag("memo.reader.body")
                    )
                }
                // Without edit permission the reader shows no edit button, so the sheet can never
                // reach the editor from here.
                if (canEdit) {
                    Button(
                        onClick = {
                            editing.value = true
                        },
                        modifier = Modifier.fillMaxWidth().padding(16.dp).heightIn(min = 48.dp).testTag("memo.reader.edit"),
                    ) {
                        Text(stringResource(R.string.memo_edit))
                    }
                }
            }
        }
    }
}
