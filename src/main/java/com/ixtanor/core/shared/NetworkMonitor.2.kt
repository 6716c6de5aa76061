package com.ixtanor.core.shared

import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.coroutines.flow.StateFlow

/**
 * Defaults to null, so readers outside a provider get null rather than a flow.
 */
val LocalNetworkSnapshots = staticCompositionLocalOf<StateFlow<NetworkSnapshot>?> { null }
