package app.account

import androidx.compose.runtime.Composable

/** A composable without arguments held as an object, such as a dialog button of ProfileDialogs. */
interface ComposableUnit {
    @Composable
    operator fun invoke()
}
