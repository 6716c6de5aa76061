package app.ledger.ui2

import androidx.compose.runtime.MutableState

/** True while [state] holds true (`GestureStateLambda` mode 1 holds its setter off then). */
fun isLocked(state: MutableState<Any?>): Boolean = state.value == true
