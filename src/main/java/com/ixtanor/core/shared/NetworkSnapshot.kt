package com.ixtanor.core.shared

/** Immutable network sample taken at [epoch]. */
data class NetworkSnapshot(
    val epoch: Long,
    val state: NetworkState,
)
