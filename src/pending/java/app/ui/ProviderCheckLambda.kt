/*
 * Compares the state's provider with the a.a of the H0.K_2 layout result it holds, giving false
 * when no result is stored. Kinds 0 and 1 return false for a null state and otherwise delegate to
 * a kind-2 instance. Kind 2 needs a non-null state.
 */
package app.ui

import kotlin.jvm.internal.Lambda

class ProviderCheckLambda(
    val state: TripUiState?,
    val kind: Int
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val state = this.state
                if (state != null) ProviderCheckLambda(state, 2).invoke() as Boolean else false
            }
            1 -> {
                val state = this.state
                if (state != null) ProviderCheckLambda(state, 2).invoke() as Boolean else false
            }
            else -> {
                val state = this.state!!
                val provider = state.provider
                val layoutResult = state.layoutResult.value as H0.K_2?
                provider == layoutResult?.a?.a
            }
        }
    }
}
