/*
 * Creates a new Boolean MutableState starting at enabled on every call; no instance is shared
 * between calls.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class ParkingFlagProvider(private val enabled: Boolean) : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(
            value = enabled
        )
    }
}
