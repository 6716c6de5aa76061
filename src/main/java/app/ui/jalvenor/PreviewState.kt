package app.ui.jalvenor

/** Load state of an invite preview (InviteViewModel.loadPreview). */
enum class PreviewState {
    LOADING,
    READY,
    EXPIRED,
    FAILED,
}
