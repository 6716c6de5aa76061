package app.invite

/** Where joining through an invite stands: InviteViewModel.join moves it, the invite screen reads it. */
enum class InviteJoinState {
    IDLE,
    JOINING,
    JOINED,
    PENDING,
}
