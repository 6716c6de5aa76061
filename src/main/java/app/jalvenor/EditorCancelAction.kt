package app.jalvenor

/** The memo editor's cancel: a running dictation is dropped, then the sheet closes. */
internal class EditorCancelAction(
    private val recorder: VoiceRecorderController,
    private val onClose: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        recorder.reset()
        onClose()
    }
}
