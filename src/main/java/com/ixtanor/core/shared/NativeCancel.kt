package com.ixtanor.core.shared

/**
 * Forwards the operation id to nativeCancel unchanged.
 */
private class NativeCancel : (Long) -> Unit {
    override fun invoke(opId: Long) = NativeCore.nativeCancel(opId)
}
